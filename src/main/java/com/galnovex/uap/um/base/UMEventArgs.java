/*
 * Stores event arguments in XHash's map plus a soft reference to a UMActivity. Values stay raw,
 * but get runs every String through UMParser.parseExpr with that activity. XHash's typed getters
 * all read through get, so they see evaluated results too. A bag can be built from key/value
 * pairs, from another bag or from a JSONObject, and exported back to JSON.
 */
package com.galnovex.uap.um.base;

import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.lexer.UMParser;

import java.lang.ref.SoftReference;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UMEventArgs extends XHash {
	/**
	 * Every constructor assigns this, but the referent can be cleared under memory pressure, after
	 * which getUMActivity returns null.
	 */
	private SoftReference<UMActivity> activity = null;

	public UMEventArgs(UMActivity activity){
		setUMActivity(activity);
	}

	/**
	 * Copies through values.get, so String entries arrive already evaluated rather than as their
	 * raw expressions.
	 */
	public UMEventArgs(UMEventArgs values) {
		setUMActivity(values.getUMActivity());
		for (String k : values.keySet()){
			this.put(k, values.get(k));
		}
	}

	public UMEventArgs(UMActivity activity, String...values){
		setUMActivity(activity);
		// Reads pairs at (i-1, i), so a trailing unpaired element is dropped; e.g. ("a","1","b")
		// stores only a=1.
		for (int i = 1; i < values.length; i += 2){
			this.put(values[i - 1], values[i]);
		}
	}

	public static UMEventArgs obtain(UMActivity activity){
		return new UMEventArgs(activity);
	}
	
	/**
	 * Tests presence only, so a key mapped to null passes; absence throws an Error, not an
	 * Exception.
	 */
	public void check(String key){
		if (!this.innerData.containsKey(key)){
			throw new Error("必须配置参数 - " + key);
		}
	}
	
	public UMActivity getUMActivity() {
		return this.activity.get();
	}
	
	public void remove(String key){
		this.innerData.remove(key);
	}
	
	public void setUMActivity(UMActivity activity) {
		this.activity = new SoftReference<UMActivity>(activity);
	}
	
	public void put(UMEventArgs eventData){
		if (eventData == null){
			return;
		}
		for(String key : eventData.keySet()){
			this.put(key, eventData.get(key));
		}
	}
	
	/**
	 * Returns the stored value unevaluated, unlike get.
	 */
	public Object getValue(String key){
		return this.innerData.get(key);
	}
	
	@Override
	public Object get(String key){
		if (key == null){
			return null;
		}
		
		Object value = this.innerData.get(key);
		
		if (value == null){
			return null;		
		}
		
		// Strings are evaluated again on each read with a fresh parser; other types pass through
		// unchanged.
		if (value instanceof String){
			String v = (String)value;
			return new UMParser().parseExpr(v, this.getUMActivity());
		}
		
		return value;
	}
	
	public String toString(){
		return this.innerData.toString();
	}
	
	public JSONObject getJSONObject(String key){
		Object value = this.get(key);
		
		if (value == null){
			return null;
		}
		
		if (value instanceof JSONObject){
			return (JSONObject)value;
		}
		
		// An empty evaluated string yields an empty object; text that fails to parse yields null.
		if (value.toString().equals("")){
			return new JSONObject();
		}
		
		try{
			return new JSONObject(value.toString());
		}
		catch(Exception ex){
			
		}
		
		return null;
	}
	
	public JSONArray getJSONArray(String key){
		Object value = this.get(key);
		
		if (value == null){
			return null;
		}
		
		if (value instanceof JSONArray){
			return (JSONArray)value;
		}
		
		if (value.toString().equals("")){
			return new JSONArray();
		}
		
		try{
			return new JSONArray(value.toString());
		}
		catch(Exception ex){
			
		}
		
		return null;
	}
	
	public JSONObject toJSONObject(){
		try {
			JSONObject json = new JSONObject();
			
			// Each value is exported as its evaluated string form, with null becoming ""; any
			// exception discards the partial result and an empty object is returned.
			for(String key : this.innerData.keySet()){
				json.put(key, this.getString(key, ""));
			}
			
			return json;
		} catch (Exception e) {
		}
		return new JSONObject();
	}

	public void loadParameterFromJSONObject(JSONObject params) {
		Iterator<String> iterator = params.keys();
		while(iterator.hasNext()){
			String fieldKey = iterator.next();
			String fieldValue = params.optString(fieldKey);
			put(fieldKey, fieldValue);
		}
	}
}
