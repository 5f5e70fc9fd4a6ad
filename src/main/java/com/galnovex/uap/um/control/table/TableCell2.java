/*
 * A horizontal table cell made of a weighted text label followed by a one-pixel black divider.
 * setProperty handles some keys itself and passes the rest to a ThirdControl wrapping this view,
 * as do the attribute set, event, init and setup calls.
 */
package com.galnovex.uap.um.control.table;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 表格单元格
 */
public class TableCell2 extends LinearLayout implements UMThirdControl
{
	public TextView mLabel=null;
	public View mLine=null;	
	protected ThirdControl mControl=new ThirdControl(this);
	
	public TableCell2(Context context) 
	{
		super(context);
		initCell(context);
	}

	private void initCell(Context context)
	{ 
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		mLabel=new TextView(context);
		// Base width 40 with weight 100 lets the label take the spare width and leaves the divider
		// its 1 pixel.
		mLabel.setLayoutParams(new LinearLayout.LayoutParams(40,LinearLayout.LayoutParams.MATCH_PARENT));
		((LinearLayout.LayoutParams)mLabel.getLayoutParams()).weight=100;
		mLabel.setTextSize(18);
		mLabel.setGravity(Gravity.CENTER);
		mLabel.setPadding(0, 0, 0, 0);
		this.addView(mLabel);
		
		mLine = new View(context);
		mLine.setBackgroundColor(Color.BLACK);
		// TableRow.LayoutParams extends LinearLayout.LayoutParams, so this parent accepts it.
		mLine.setLayoutParams(new TableRow.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT));
		this.addView(mLine);		
	}
	
	@Override
	public void setProperty(String key, String value)
	{
		// The background key is dropped, so neither the cell nor mControl sees it.
		if(key.equalsIgnoreCase("background")){
			return;
		}
		if(key.equalsIgnoreCase("hasline"))
		{
			// Any value other than "true", ignoring case, hides the divider; the key then also
			// reaches the final else and mControl.
			if(value.equalsIgnoreCase("true"))
				mLine.setVisibility(View.VISIBLE);
			else
				mLine.setVisibility(View.GONE);
		}
		if(key.equalsIgnoreCase("value"))
		{
			this.mLabel.setText(value);
		}
		else if(key.equalsIgnoreCase("textSize"))
		{
			try{
				// Text that is not an integer is printed and the previous size kept.
				this.mLabel.setTextSize(Integer.parseInt(value));
			}catch(Exception e){e.printStackTrace();}
		}
		else
		{
			if(key.equalsIgnoreCase("width"))
			{
				// Strips "dp" and doubles the number, so "30dp" becomes 60.
				try {
					int v=Integer.parseInt(value.replace("dp", "")) * 2;
					String val=v+"";
					mControl.setProperty(key, val);
				} catch (Exception e) {
					// Retries with the unconverted text if it is no number or the doubled value is
					// rejected.
					mControl.setProperty(key, value);
				}
			}
			else
				mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs)
	{
		mControl.setProperty(attrs);
	}

	@Override
	public void setEvent(String key, OnEventListener event)
	{
		mControl.setEvent(key, event);
	}

	@Override
	public void init()
	{
		mControl.init();		
	}

	@Override
	public void setup()
	{
		mControl.setup();
	}

	@Override
	public String toString()
	{
		// Gives e.g. "TableCell[abc]" for a label reading abc.
		String mInfo="TableCell";
		mInfo+="["+mLabel.getText()+"]";
		return mInfo;
	}

	@Override
	public String getProperty(String key)
	{
		// Returns null for every key; properties are readable only through getAllProperty.
		return null;
	}

	/**
	 * 设置单元格值.
	 * @param label
	 */
	public void setText(String label)
	{
		mLabel.setText(label);
	}

	@Override
	public String getAllProperty()
	{
		return mControl.toString();
	}
}
