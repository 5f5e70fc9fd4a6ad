/*
 * Wraps a String-keyed HashMap and reads values back as typed results. Every typed getter goes
 * through get, so a subclass that overrides get changes what they all see. A value of the exact
 * boxed type is returned as is, anything else is parsed from its toString, and a null or
 * unparsable value yields the default. The pop variants read first, then remove the key.
 */
package com.galnovex.uap.um.base;

import java.util.HashMap;
import java.util.Set;

public class XHash {
	/**
	 * Protected so subclasses work on the map directly; it accepts null values, which the getters
	 * treat like missing keys.
	 */
	protected HashMap<String, Object> innerData = new HashMap<String, Object>();
	
	public int size() {
		return this.innerData == null ? 0 : this.innerData.size();
	}
	
	public void put(String key, Object value){
		this.innerData.put(key, value);
	}
	
	public Object get(String key){
		return this.innerData.get(key);
	}
	
	public Set<String> keySet(){
		return this.innerData.keySet();
	}

	public String getString(String key){
		return getString(key, "");
	}
	
	public String getString(String key, String defaultValue){
		Object value = this.get(key);
		
		if (value == null){
			return defaultValue;
		}
		
		if (value instanceof String){
			return (String)value;
		}
		
		return value.toString();
	}
	
	public String popString(String key, String defaultValue){
		String value = this.getString(key, defaultValue);
		// The key is removed even when the value fell back to the default.
		if (this.innerData.containsKey(key)) {
			this.innerData.remove(key);
		}
		return value;
	}

	public boolean getBoolean(String key, boolean defaultValue){
		Object value = this.get(key);
		
		if (value == null){
			return defaultValue;
		}
		
		if (value instanceof Boolean){
			return (Boolean)value;
		}
		
		try{
			// parseBoolean never throws: anything but "true" in any case gives false, so e.g.
			// "yes" returns false, not the default.
			return Boolean.parseBoolean(value.toString());
		}
		catch(Exception ex){
			
		}
		
		return defaultValue;
	}
	
	public boolean popBoolean(String key, boolean defaultValue){
		boolean value = this.getBoolean(key, defaultValue);
		if (this.innerData.containsKey(key)) {
			this.innerData.remove(key);
		}
		return value;
	}
	
	public int getInt(String key, int defaultValue){
		Object value = this.get(key);
		
		if (value == null){
			return defaultValue;
		}
		
		if (value instanceof Integer){
			return (Integer)value;
		}
		
		try{
			// A Long 5 parses from "5", while "12.5" or a number beyond int range throws and
			// returns the default.
			return Integer.parseInt(value.toString());
		}
		catch(Exception ex){
			
		}
		
		return defaultValue;
	}
	
	public int popInt(String key, int defaultValue){
		int value = this.getInt(key, defaultValue);
		if (this.innerData.containsKey(key)) {
			this.innerData.remove(key);
		}
		return value; 
	}
	
	public long getLong(String key, long defaultValue){
		Object value = this.get(key);
		
		if (value == null){
			return defaultValue;
		}
		
		if (value instanceof Long){
			return (Long)value;
		}
		
		try{
			return Long.parseLong(value.toString());
		}
		catch(Exception ex){
			
		}
		
		return defaultValue;
	}
	
	public double getDouble(String key, double defaultValue){
		Object value = this.get(key);
		
		if (value == null){
			return defaultValue;
		}
		
		if (value instanceof Double){
			return (Double)value;
		}
		
		try{
			return Double.parseDouble(value.toString());
		}
		catch(Exception ex){
			
		}
		
		return defaultValue;
	}
	
	public short getShort(String key, short defaultValue){
		Object value = this.get(key);
		
		if (value == null){
			return defaultValue;
		}
		
		if (value instanceof Short){
			return (Short)value;
		}
		
		try{
			return Short.parseShort(value.toString());
		}
		catch(Exception ex){
			
		}
		
		return defaultValue;
	}
	
	public int getInt(String key){
		return this.getInt(key,0);
	}
	
	/**
	 * True even for a key mapped to null, where the getters still return the default.
	 */
	public boolean containkey(String key){
		return this.innerData.containsKey(key);
	}
}
