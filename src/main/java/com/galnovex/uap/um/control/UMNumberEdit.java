/*
 * A single-line, right-aligned numeric edit field that limits typing to digits, point and minus.
 * It checks, clamps and rounds its text when focus leaves or a value is set. Bounds, precision,
 * rounding mode and currency code arrive through setProperty and are kept in fields; maxName,
 * minName and currencyName act as flags and stay empty until the matching property is set. On
 * focus loss, setFocus compares the text with the value remembered on focus gain and rewrites it
 * if it changed; onFocusChanged then clears the text and opens a dialog when that check failed.
 * setValueBytype and its helpers apply precision and rounding with BigDecimal.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMView;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UMNumberEdit extends UMEditText implements UMControl {
	private UMEventArgs args;	
	/**
	 * These are the keys accepted by the key listener, which only the single-argument constructor
	 * installs.
	 */
	private char[] numerChars = { '1', '2', '3', '4', '5', '6', '7',
	            '8', '9', '0','.','-' }; 
	/**
	 * The pattern takes an optional leading minus, then digits, then an optional point with at
	 * least one digit after it, so "12." and "USD12" do not match.
	 */
	private static final String zhengzeValue="^-?\\d+(\\.\\d+)?$";// 数字校验规则
	private static final String[] zhengzeCurrency={"CNY","USD","EUR","HKD","GBP","JPY","KRW","CAD","AUD","CHF","SGD","MYR","IDR","NZD","VND","THB","PHP"};//货币匹配
	private String tValue = "";
	private String currencyValue="";
	private String currencyName="";
	private String maxName="";
	private String minName="";
	private int pointdigit=0;//精度
	/**
	 * This is the digit threshold for the "value" round type: when the first dropped digit is at
	 * or above it, the value rounds up.
	 */
	private int roundvalue = 5;//舍入阈值
	private String roundtype="";//舍入类型
	int halign,valign;
	private float max,min;
	private boolean hasdigit = false;//是否设置精度
	private boolean hasroundvalue=false;//是否设置舍入值
	/**
	 * The flag starts true and changes only when focus leaves with changed text, so an unchanged
	 * field keeps the last result.
	 */
	private boolean isMatcher = true;//是否匹配数字正则表达式
	
	public UMNumberEdit(Context context) {
		super(context);
		init(context);
		//只允许输入数字、小数点和负号，且小数点和负号各只能出现一次
		setKeyListener(new NumberKeyListener() {
	        @Override
	        protected char[] getAcceptedChars() {
	            return numerChars;
	        }
	        public int getInputType() {  
	            return InputType.TYPE_CLASS_NUMBER;  
	        }
	        @Override
	        public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
	        	 // The whole typed sequence is compared with "." or "-", so a second point or
	        	 // minus is dropped only when it arrives on its own.
	        	 if(dest.toString().contains(".")&&source.equals(".")){
	                 return "";
	             }else if(dest.toString().contains("-")&&source.equals("-")){
	                 return "";
	             }
	        return super.filter(source, start, end, dest, dstart, dend);
	        }
	    }
	    );
		UMActivity mActivity = (UMActivity)context;//当前activity.
	}
	public UMNumberEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public UMNumberEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	private void init(Context context){
		this.setPadding(5, 0, 5, 0);
		this.setGravity(Gravity.RIGHT);
		this.setSingleLine();//单行显示
		args = new UMEventArgs((UMActivity) context);
	}

	@Override
	public void setEvent(String key, OnEventListener listener) {
		super.setEvent(key, listener);
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}
	@Override 
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) { 
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// setFocus must run before the check below, because it sets isMatcher from the current
		// text.
		this.setFocus(gainFocus);
		//失去焦点后，输入的内容不匹配数字的正则表达式的话，就会弹出校验对话框
		if(!gainFocus&&!isMatcher){
			if(!TextUtils.isEmpty(this.getText().toString())){
				UMEventArgs args = new UMEventArgs((UMActivity) getContext());
				args.put("title", "提示");
				args.put("message", "输入格式不正确");
				args.put("okbuttontitle", "确定");
				args.put("style", "ok");
				// The text is cleared before the dialog opens, so the invalid input is not kept.
				this.setText("");
				UMView.openDialog(args);
			}
		}
	} 
	public void setFocus(boolean focus) {
		if (focus) {
			// oldValue is inherited and serves as the baseline on focus loss for telling whether
			// the text changed.
			this.oldValue = this.getText().toString();
			this.args.put("", this.oldValue);
			
		} else {
			if(!this.oldValue.equals(this.getText().toString())){
				Pattern p = Pattern.compile(zhengzeValue);
				Matcher m = p.matcher(this.getText().toString());
				String isString = null;
			    // The pattern is anchored, so find succeeds only when the whole text is a number.
			    // A currency-prefixed text leaves isString null, and the prefix test below is what
			    // can still accept it.
			    if (m.find()) {
			           isString = m.group();
			    } 
			    isMatcher = m.matches()||(!currencyName.equals("")&&getText().toString().startsWith(currencyValue));//如果数字正则表达式匹配，则返回true，否则返回false
			    if(!Common.isEmpty(isString)){
			    float num = 0;
			    try{
			    	num = Float.parseFloat(isString);
			    }catch(Exception e){}
			   // Bounds are checked before precision, so a clamped value is shown as the bound
			   // itself, not rounded. num stays 0 if parsing fails.
			   if(!minName.equals("")&&min>num){
				   if(!currencyName.equals(""))
				   setText(currencyValue+String.valueOf(min));
				   else
				   setText(String.valueOf(min));
			   }else if(!maxName.equals("")&&max<Float.parseFloat(isString)){
				   if(!currencyName.equals(""))
				   setText(currencyValue+String.valueOf(max));
				   else{
					   // With precision 0 the float's trailing ".0" is removed, so a max of 100
					   // shows as "100" rather than "100.0".
					   if(pointdigit==0)
						setText(String.valueOf(max).replaceAll("\\.0$", ""));
					   else
					    setText(String.valueOf(max));
				   }
			   }
				else if(hasdigit){
					setText((currencyName.equals("")?"":currencyValue)+setValueBytype(getText().toString()));
				}else{
			    if(!currencyName.equals("")){
			    	setText(currencyValue+isString);
			    }else{
			    	setText(isString);
			      }
				}
			}
			}
		}
	}

	@Override
	public void setProperty(String key, String value) {
		// The "value" branch reads bounds and precision when it runs, so they affect only values
		// set afterwards. A non-numeric bound throws NumberFormatException.
		if(key.equals("max")){
			max = Float.parseFloat(value);
			this.maxName=key;
		}
		else if(key.equals("min")){
			min = Float.parseFloat(value);
			this.minName=key;
		}else if (key.equals("disabled")) {
			if (value.equalsIgnoreCase("disabled")){
				this.setEnabled(false);
				this.setCursorVisible(false);
				this.setFocusable(false);
				this.setFocusableInTouchMode(false);	
			}else{
				this.setEnabled(true);
				this.setCursorVisible(true);
				this.setFocusable(true);
				this.setFocusableInTouchMode(true);	
			}
		}else if (key.equals("readonly")) {
			if(value.equalsIgnoreCase("true")){
				this.setEnabled(false);
			}else if(value.equalsIgnoreCase("false")){
				this.setEnabled(true);
			}
		}else if(key.equals("currency")){
			// Each code checked before a match clears the text, so an unknown code leaves the
			// field empty with no currency set. On a match, the plain value tValue is shown after
			// the code, and the early return skips super.setProperty.
			for(int i=0;i<this.zhengzeCurrency.length;i++){
				if(value.equals(zhengzeCurrency[i])){
					this.setText(value+this.tValue);
					this.currencyName=key;
					this.currencyValue=value;
					return;
				}else{
					this.setText("");
				}
			}
		}else{
			if(key.equalsIgnoreCase("precision")){
				hasdigit= true;
				pointdigit=Integer.parseInt(value);
			}
			if(key.equalsIgnoreCase("roundType")||key.equalsIgnoreCase("roundtype")){
				roundtype=new String(value);
			}
			if(key.equalsIgnoreCase("roundValue")||key.equalsIgnoreCase("roundvalue")){
				hasroundvalue=true;
				roundvalue=Integer.parseInt(new String(value));
			}
			//如果key是一个值，进行如下操作
		if(key.equals("value")){
		      String val =  new String(value);
				// Example: with precision 2, round type "value" and threshold 5, "3.146" becomes
				// "3.15" and "3.143" becomes "3.14" before any bound is applied.
				if(hasdigit){
					val=setValueBytype(val);
					
				}
				if(!this.currencyName.equals("")){//key是value，并且有货币标志
					this.setText(this.currencyValue+val);
					if(!this.minName.equals("")){
					   if(min<Float.parseFloat(val))
						   this.setText(this.currencyValue+val);       
				       else
				    	   this.setText(this.currencyValue+String.valueOf(min));
				       }
				       // In the currency branch the max check is skipped when a min is set and the
				       // value is not above it, so the min result stays.
				       if(!this.maxName.equals("")&&(this.minName.equals("")||min<Float.parseFloat(val))){
				    	   if(max>Float.parseFloat(val))
					   this.setText(this.currencyValue+val);
				    	   else
				       this.setText(this.currencyValue+String.valueOf(max));
				       }
				}else if(!this.minName.equals("")&&this.maxName.equals("")){
					if(min<Float.parseFloat(val))
					this.setText(val);
					else
					this.setText(String.valueOf(min));
				   }
				   else if(!this.maxName.equals("")&&this.minName.equals("")){
					   if(max>Float.parseFloat(val))
				   this.setText(val);
					   else
					   this.setText(String.valueOf(max)); 
				   }
				   else if(!this.minName.equals("")&&!this.maxName.equals("")){
					   if(min>Float.parseFloat(val))
				       this.setText(String.valueOf(min));
				       else if(max<Float.parseFloat(val))
					       this.setText(String.valueOf(max));
					   else
						   this.setText(val);
				   }
				   else{
				   this.setText(val);
				   }
				  // The cursor is moved to the end of the new text.
				  Editable etext = this.getText();  
			      if(etext instanceof Spannable) {  
			    	  Selection.setSelection((Spannable)etext, etext.length()); 
			      }
			      
			    // tValue keeps the value without the currency code so a later currency setting can
			    // prefix it. super receives the text shown, which it sets again.
			    this.tValue = val;
			    value = getText().toString();
			  } 
			    super.setProperty(key, value);
			 
			}
		
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		// Each handled key is popped from attrs, so super sees only the rest.
		if (attrs.containsKey("placeholder")) {
			String placeholder = new String(attrs.pop("placeholder"));
			this.setHint(placeholder);
		}
		if (attrs.containsKey("min")) {
			min = Float.parseFloat(new String(attrs.pop("min")));
			this.minName="min";
		}
		if (attrs.containsKey("max")) {
			max = Float.parseFloat(new String(attrs.pop("max")));
			this.maxName="max";
		}
		if (attrs.containsKey("currency")) {
			String currency = new String(attrs.pop("currency"));
			for(int i=0;i<this.zhengzeCurrency.length;i++){
				if(currency.equals(zhengzeCurrency[i])){
					this.setText(currency+this.tValue);
					this.currencyName="currency";
					this.currencyValue=currency;
					break;
					
				}else{
					this.setText("");
				}
			}
			
		}
			super.setProperty(attrs);
	}

	@Override
	public String getProperty(String key) {
		if (key.equalsIgnoreCase("type"))
			return "number";
		else if (key.equalsIgnoreCase("max")){
			// Bounds come back as float text such as "100.0", and as "0.0" when never set.
			return max+"";
		}else if(key.equalsIgnoreCase("min")){
			return min+"";
		}
		else if(key.equalsIgnoreCase("roundValue")){
			return roundvalue+"";
		}
		else if(key.equalsIgnoreCase("roundType")){
			return roundtype;
		}
		else if(key.equalsIgnoreCase("precision")){
			return pointdigit+"";
		}
		else if (key.equalsIgnoreCase("placeholder"))
			return this.getHint() + "";
		return super.getProperty(key);
	}
	
	/**
	 * Returns 1 when the digit n+1 places after the point is at least m, 0 when it is lower, and
	 * -1 when there is no point or too few decimals. Example: for "3.146" with n 2 and m 5, the
	 * point is at index 1 and substring(4,5) is "6"; 6 ≥ 5, so the result is 1.
	 */
	private int getUporDown(Object number, int n,int m) {
        int isnum = -1;
        if (number != null && number != "") {
            String value = number.toString();
            int index = value.indexOf(".");
            if (index >= 0) {//如果传入的number包含小数点
                if (index + n + 1 < value.length()) {//小数点+1+n
                    String newvalue = value.substring(index + n + 1, index + n
                            + 2);//截取小数点后第n+1位
                    int newvalue_1 = Integer.parseInt(newvalue);//强制转换成数字
                    if (newvalue_1 >= m) {
                        isnum = 1;
                    } else {
                        isnum = 0;
                    }
                }
            } else {
                isnum = -1;
            }
        }
        return isnum;
    }
	//setText之前的设置精度等使用的setValue方法
	    private String setValueBytype(String val){//可根据传入的number和roundType、precision，来设置setText的值，并返回该值。
	    	String vals;
	    	// "top" and "floor" map to ROUND_UP and ROUND_DOWN, which round away from and toward
	    	// zero. With precision 1, "-2.31" becomes "-2.4" and "-2.3" respectively. Any other
	    	// round type returns the text unchanged, and non-numeric text makes BigDecimal throw.
	    	if(roundtype.equals("top")){
	    		vals=(new BigDecimal(val)).setScale(pointdigit, BigDecimal.ROUND_UP).toString();
	    	}else if(roundtype.equals("floor")){
	    		vals=(new BigDecimal(val)).setScale(pointdigit,BigDecimal.ROUND_DOWN).toString();
	    	}else if(roundtype.equals("value")){
	    		int num=getUporDown(val,pointdigit,roundvalue);
	    		BigDecimal b =  new BigDecimal(val);
	    		switch (num) {
	    	     case 0:
	    		vals=b.setScale(pointdigit,BigDecimal.ROUND_DOWN).toString();
	    		break;
	    	     case 1:
	    	    vals=b.setScale(pointdigit,BigDecimal.ROUND_UP).toString();
	    	    break;
	    	     // This branch is reached when the value has no more decimals than the precision,
	    	     // so only zero padding is needed.
	    	     default:
	    	    	 vals=RepairZero(val);
	    		}
	    	}else{
	    		vals=val;
	    	}
	    	return vals;
	    	
	    }
	    /**
	     * Pads the fraction with zeros up to pointdigit. With precision 3, "3.1" gives "3.100";
	     * with precision 2, "7" gives "7.00"; with precision 0, "0" stays "0". A fraction longer
	     * than pointdigit yields an empty string.
	     */
	    private String RepairZero(String val){
	    	int c=0;
	    	String vals=val;
	    	String[] strvals=vals.split("[.]");
	    	String prevals=strvals[0];
	    	try{
	    		Long.valueOf(Long.parseLong(prevals));
	    	}catch(Exception e){
	    		
	    	}
	    	if(vals.indexOf(".")>=0){
	    		if(strvals[1].length()<=pointdigit){
	    			c=pointdigit-strvals[1].length();
	    			String endvals=strvals[1];
	    			for(int i=0;i<c;i++){
	    				endvals=endvals+"0";
	    			}
	    			vals=prevals+"."+endvals;
	    		}else{
	    			vals="";
	    		}
	    	}else{
	    		if(pointdigit!=0){
	    			vals=vals+".";
	    		}
	    		if(prevals.equals("0")){
	    			if(pointdigit==0){
	    			vals="0";
	    			}else{
	    			  vals="0.";
	    			}
	    		}
	    		for(int i=0;i<pointdigit;i++){
	    			vals=vals+"0";
	    		}
	    	}
	    	return vals;
	    }
}
