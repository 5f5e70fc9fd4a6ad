/*
 * A drop-down control built on Spinner and set up through string properties and attribute sets.
 * Options come either from a JSON "select" array, parsed into UMOption views and passed through
 * addView, or from plain string lists. Each enabled, visible UMOption is appended both to
 * optionArray and, as its label, to the adapter, so a row index must mean the same option in both
 * lists. The inner selection listener records the selected text, index and value, and raises
 * "onchange" through the ThirdControl delegate when the value moves. Readonly blocks clicks and
 * touches, and other properties, events and binders go to ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMBaseAdapter;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMComboBoxBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMComboBox extends Spinner implements UMControl,IBindingAble {

	protected ThirdControl mControl = null;
	private boolean hasData = false;// 是否有数据源
	private boolean readonly = false;
	private boolean visible = true;// 默认为显示
	private boolean isMultiple = false;//是否是多选组件
	/**
	 * Image resource ids for the normal and pressed background; -1 means none, and onTouchEvent
	 * only swaps to an id above 0.
	 */
	private int nomalImg = -1;
	private int pressImg = -1;
	/**
	 * Written by SpinnerOnItemSelectListener; the public setters only store a value and do not
	 * move the spinner.
	 */
	private int selectedIndex = -1;
	private String selectedText = null;
	private String fontsize;
	private String textcolor;

	private Context comboContext = null;
	/**
	 * Drop-down row layout used by every adapter built later, and by setStyle for the current one.
	 */
	private int style = STYLERADIO;
	private List<String> dataSource = null;
	/**
	 * Kept parallel to the adapter's labels: entry i is the UMOption shown at row i, which the
	 * listener needs to find the value to report.
	 */
	private List<UMOption> optionArray = null;
	private String selectedValue = null;

	public  static final int STYLELIST = android.R.layout.simple_spinner_item;
	public  static final int STYLERADIO = android.R.layout.simple_spinner_dropdown_item;
	public  static final Object ON_CHANGE = "onchange";
	
	int halign, valign;



	public UMComboBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		comboContext = context;
		// The delegate exists before any property or event call, because unhandled properties,
		// events and binders are forwarded to it.
		mControl = new ThirdControl(this);
		this.fontsize = null;
		this.textcolor = null;
	}

	/**
	 * 设置显示样式
	 * 
	 * @param style
	 */
	public void setStyle(int style) {
		// Stored so that later initComboBox calls use it; the current adapter, if there is one,
		// gets it at once.
		this.style = style;
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
		if (null != adapter)
			adapter.setDropDownViewResource(this.style);
	}

	public void initComboBox(List<String> inputDataSource, String defaulttext) {
		if (null == inputDataSource)
			return;
		dataSource = inputDataSource;
		// ArrayAdapter keeps the list it is given, so labels added through the adapter also appear
		// in dataSource, and SpinnerAdapter.items indexes the same list.
		SpinnerAdapter adapter = new SpinnerAdapter(comboContext,
				STYLELIST,inputDataSource);
		// 给adapter绑定下拉样式
		adapter.setDropDownViewResource(style);
		this.setAdapter(adapter);
		// 默认选项
		this.setPrompt("");
		if (null != defaulttext && defaulttext.length() > 0) {
			this.setPrompt(defaulttext);
		}
		
		setOnItemSelectedListener(new SpinnerOnItemSelectListener());
	}

	/**
	 * 初始化Adapter
	 * 
	 * @param defaulttext
	 *            为Prompt
	 */
	public void initComboBox(String defaulttext) {
		ArrayAdapter<String> adapter;

		// 如果设置了数据源，输出已有数据源
		if (null != dataSource && dataSource.size() > 0) {

			adapter = new ArrayAdapter<String>(comboContext,
					android.R.layout.simple_spinner_item, dataSource);
		} else {
			// 如果没有设置数据源，新建一个容量为0 的ArrayAdapter
			List<String> temp = new ArrayList<String>();
			adapter = new ArrayAdapter<String>(comboContext,
					android.R.layout.simple_spinner_item, temp);

			if (null != defaulttext && defaulttext.length() > 0) {
				this.setPrompt(defaulttext);
			}
		}

		// 给adapter绑定下拉样式
		adapter.setDropDownViewResource(style);
		this.setAdapter(adapter);
		this.setOnItemSelectedListener(new SpinnerOnItemSelectListener());
	}

	public void initComboBox(UMBaseAdapter adapter) {
		// No selection listener is installed here, so selectedText, selectedIndex and
		// selectedValue are not updated by this adapter.
		this.setAdapter(adapter);
	}

	/**
	 * 设置数据源
	 * 
	 * @param datasource
	 */
	public void setDataSource(List<String> datasource) {
		// A null or empty list is ignored and the current items stay.
		if (null == datasource || datasource.size() <= 0)
			return;
		dataSource = datasource;
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adatper = (ArrayAdapter<String>) getAdapter();
		adatper.clear();
		if (optionArray != null) {
			// The new labels have no UMOption, so optionArray is emptied; selecting one of these
			// rows then fires no onchange, because the listener needs optionArray.size() >
			// position.
			optionArray.clear();
		}
		for (int i = 0; i < datasource.size(); i++) {
			adatper.add(datasource.get(i));
		}
	}

	/**
	 * 获取数据源
	 * 
	 * @return
	 */
	public List<String> getDataSource() {
		return dataSource;
	}

	/**
	 * 获取ComboBox选项
	 * 
	 * @param index
	 * @return
	 */
	public UMOption getItemOption(int index) {
		// Out-of-range or negative indexes, such as the -1 from an unknown label, give null.
		if (null != optionArray && index >= 0 && index < optionArray.size())
			return optionArray.get(index);
		else
			return null;
	}

	/**
	 * 获取ComboBox选项
	 * 
	 * @param item
	 * @return
	 */
	public UMOption getItemOption(String item) {
		int index = getItemPosition(item);
		return getItemOption(index);
	}

	/**
	 * 获取ComboBox条目
	 * 
	 * @param index
	 * @return
	 */
	public String getItem(int index) {
		return (String) getAdapter().getItem(index);
	}

	/**
	 * 获取ComboBox条目位置
	 * 
	 * @param string
	 * @return
	 */
	public int getItemPosition(String string) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
		// -1 when there is no adapter or the label is absent.
		return null != adapter ? adapter.getPosition(string) : -1;
	}

	/**
	 * 获取ComboBox条目Size
	 * 
	 * @return
	 */
	public int getItemCount() {
		return getAdapter().getCount();
	}

	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}

	/**
	 * 获取当前值
	 * 
	 * @return
	 */
	public String getSelectedValue() {
		return this.selectedValue;
	}

	public String getSelectedText() {
		return this.selectedText;
	}

	/**
	 * 添加ComboBox选项
	 * 
	 * @param item
	 */
	public void addItem(String item) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
		adapter.add(item);
	}

	/**
	 * 添加ComboBox选项组
	 * 
	 * @param itemarray
	 */
	public void addItemArray(List<String> itemarray) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
		for (int i = 0; i < itemarray.size(); i++) {
			adapter.add(itemarray.get(i));
		}
	}

	public void removeItem(String item) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
		// The position is read before removal, because afterwards the label can no longer be
		// found; both remove calls then drop the same first matching entry.
		int position = getItemPosition(item);
		adapter.remove(item);
		if (optionArray != null && position >= 0 && position < optionArray.size()) {
			// Keeps optionArray aligned with the adapter rows after the removal.
			optionArray.remove(position);
		}
	}

	/**
	 * 清空ComboBox
	 */
	public void removeAllItem() {
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
		if (adapter != null) {
			adapter.clear();
		}
		if(optionArray != null){
			optionArray.clear();
		}
	}

	public void setDefaultSelected(int index) {
		setSelection(index);
	}

	public boolean isUMComboBoxReadOnly() {
		return readonly;
	}

	public void setUMComboBoxReadOnly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isUMComboBoxVisible() {
		return visible;
	}

	/**
	 * INVISIBLE hides the control but keeps its space in the layout.
	 */
	public void setUMComboBoxVisible(boolean visible) {
		this.visible = visible;
		if(visible){
			setVisibility(VISIBLE);
		}else{
			setVisibility(INVISIBLE);
		}
	}

	public UMComboBox(Context context) {
		// Chains to the two-argument constructor, which adds the platform spinner style and
		// reaches the three-argument one.
		this(context, (AttributeSet) null);
	}

	public UMComboBox(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.spinnerStyle);
	}

	@Override
	public void addView(View option) {
		// The first option lazily creates the list and an adapter that shares it, so addItem also
		// grows dataSource.
		if (dataSource == null) {
			dataSource = new ArrayList<String>();
			initComboBox(dataSource, "");
		}
		if (optionArray == null) {
			optionArray = new ArrayList<UMOption>();
		}
		// Views that are not UMOption, and options that are disabled or not VISIBLE, are dropped
		// and land in neither list.
		if (option instanceof UMOption) {
			UMOption selectOption = (UMOption) option;
			if (selectOption.getIsEnable()
					&& selectOption.getVisibility() == View.VISIBLE) {
				optionArray.add(selectOption);
				addItem(selectOption.getUMLabelText());
				if (selectOption.getIsSelected()) {
					// getCount() - 1 is the row just added; for example, the third kept option is
					// selected at index 2.
					this.setDefaultSelected(getCount() - 1);
					selectedValue = selectOption.getMValue();
				}
			}
		}
	}

	@Override
	public void setEvent(String watchName, OnEventListener onEvent) {
		mControl.setEvent(watchName, onEvent);
		
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String attrName, String attrValue) {
		// Keys match exactly, except "readonly", which ignores case; unknown keys go to
		// ThirdControl.
		if (attrName.equals("multiple")) {
			isMultiple = Boolean.valueOf(attrValue);
		} else if (attrName.equals("datasource")) {
			comboBoxDataParser(attrValue);
		} else if (attrName.equals("defpos")) {
			// Integer.parseInt throws NumberFormatException on a non-integer position.
			setDefaultSelected(Integer.parseInt(attrValue));
		}else if(attrName.equalsIgnoreCase("readonly")){
			this.setUMComboBoxReadOnly(Boolean.valueOf(attrValue));
		}else if(attrName.equals("disabled")){
			// Only the value "disabled", in any case, disables the control and also makes it
			// readonly; any other value, "false" included, enables it and clears readonly.
			if(attrValue.equalsIgnoreCase("disabled")){
				this.setEnabled(false);
				readonly = true;
			}else{
				this.setEnabled(true);
				readonly = false;
			}
		}else {
			mControl.setProperty(attrName, attrValue);
		}
	}

	public void comboBoxDataParser(String datasource) {
		if (null == datasource || datasource.length() <= 0)
			return;
		try {
			JSONObject jsObj = new JSONObject(datasource);
			// The expected shape is
			// {"select":[{"value":"1","content":"A"},{"value":"2","content":"B","selected":true}]};
			// with no "select" array nothing is added.
			JSONArray jsArr = jsObj.optJSONArray("select");
			if (jsArr != null) {
				for (int i = 0; i < jsArr.length(); i++) {
					JSONObject json = (JSONObject) jsArr.opt(i);
					UMOption option = new UMOption(comboContext);
					option.setMValue(json.getString("value"));
					option.setUMLabelText(json.getString("content"));
					// Any non-null "selected" marks the option, so "selected":false selects it
					// too.
					if (!json.isNull("selected")) {
						option.setIsSelected(true);
						selectedValue = option.getMValue();
					}
					addView(option);
				}
			}
		} catch (JSONException e) {
			// A missing "value" or "content" throws and ends the loop; the options already added
			// stay.
			e.printStackTrace();
		}
	}

	@Override
	public void setProperty(UMAttributeSet attribute) {
		// Image, font-size and color entries are read with pop here before the rest of the set
		// goes to mControl.
		if (attribute.containsKey("background-image")) {
			String imageurl = new String(attribute.pop("background-image"));
			nomalImg = BitmapUtil.getImageResourceIDByImageFileName(getContext(), imageurl);
			// Only a positive resource id is applied to the background.
			if(nomalImg>0)
			setBackgroundResource(nomalImg);
		}
		if (attribute.containsKey("pressed-image")) {
			String imageurl = new String(attribute.pop("pressed-image"));
			pressImg = BitmapUtil.getImageResourceIDByImageFileName(getContext(), imageurl);
		}
		if(attribute.containsKey("font-size"))
			fontsize = new String(attribute.pop("font-size"));
		if (attribute.containsKey("color"))
			textcolor = new String(attribute.pop("color"));
		mControl.setProperty(attribute);
	}

	@Override
	public boolean performClick() {
		// Returns true even when readonly, so the click counts as handled without opening the
		// drop-down.
		if(!readonly)
			super.performClick();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While readonly, every touch is consumed and never reaches Spinner.
		if(readonly){
			return true;
		}else{
		switch(event.getAction()){
		// Shows the pressed image while the finger is down; ACTION_UP restores the normal image.
		case MotionEvent.ACTION_DOWN:{
			if(pressImg>0)
				setBackgroundResource(pressImg);
			break;
		}
		case MotionEvent.ACTION_UP:{
			if(nomalImg>0)
				setBackgroundResource(nomalImg);
			break;
		}
		}
		return super.onTouchEvent(event);
		}
	}

	@Override
	public String getProperty(String attrName) {
		return mControl.getAttributes().get(attrName);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	/**
	 * ListView Adapter显示样式
	 * 
	 */
	private class SpinnerAdapter extends ArrayAdapter<String> {

		/**
		 * Replaced in the constructor by the adapter's own list, so positions match the adapter's
		 * items.
		 */
		List<String> items = new ArrayList<String>() {
		};
		Context context;

		public SpinnerAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater l = LayoutInflater.from(this.context);
				view = l.inflate(android.R.layout.simple_spinner_item, parent,
						false);
			}
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			if (null != fontsize) {
				// Row height is fontsize times 8 pixels, for example "14" gives 112; fontsize must
				// parse as an integer or a NumberFormatException is thrown.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, Integer.parseInt(fontsize)*8);
				tv.setLayoutParams(lp);
			}
			tv.setGravity(Gravity.CENTER_VERTICAL);
		
			tv.setText(items.get(position));
			if (null != textcolor)
				tv.setTextColor(Color.parseColor(textcolor));// 设置下拉式列表项字体颜色
			if (null != fontsize)
				tv.setTextSize(Integer.parseInt(fontsize));// 设置下拉式列表项字体大小
			// Each drop-down row gets a white background, whatever the theme.
			tv.setBackgroundColor(Color.WHITE);
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater l = LayoutInflater.from(this.context);
				view = l.inflate(android.R.layout.simple_spinner_item, parent,
						false);
			}
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			tv.setText(items.get(position));
			if (null != textcolor)
				tv.setTextColor(Color.parseColor(textcolor));// 设置未选中列表项字体颜色
			if (null != fontsize)
				tv.setTextSize(Integer.parseInt(fontsize));// 设置未选中列表项字体大小
			return view;
		}

	}

	class SpinnerOnItemSelectListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The label at the selected row becomes selectedText.
			String seletedText = parent.getItemAtPosition(position).toString();
			setSelectedText(seletedText);
			setSelectedIndex(position);
			if (null != optionArray && optionArray.size() > position) {
				UMOption selectedOption = optionArray.get(position);
				boolean isValueChanged = true;
				// A first pick of row 0 while no value is known is treated as the initial default
				// and records the value without raising onchange.
				if (selectedValue == null && position == 0) {
					isValueChanged = false;
				}

				// Only a different value is stored and reported; re-selecting the row whose value
				// is already current does nothing.
				if (selectedValue == null
						|| !selectedValue.equals(selectedOption.getMValue())) {
					setSelectedValue(selectedOption.getMValue());
					UMEventArgs newParam = new UMEventArgs(
							(UMActivity) getContext());
					newParam.put("comboxvalue", selectedOption.getMValue());
					if (isValueChanged) {
						// For example, moving from a row with value "1" to one with value "2"
						// stores "2" and fires onchange with comboxvalue "2".
						mControl.onEvent("onchange", UMComboBox.this, newParam);
					}
				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.i("NothingSelected");
		}

	}

	@Override
	public IBinder getBinder(boolean createNew) {
		return mControl.getBinder(this, UMComboBoxBinder.class, createNew);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMComboBoxBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
		
	}



}
