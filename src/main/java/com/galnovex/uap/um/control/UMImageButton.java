/*
 * Builds a button from an icon (mImage) and a text label (mLabel) inside this LinearLayout,
 * arranged by the chosen style and text position. Keys arriving through either setProperty are
 * kept in fields when this class uses them, and the rest, plus several kept ones, are forwarded to
 * the ThirdControl delegate. Touches and long clicks swap between normal and pressed looks using
 * the shared background, pressed and colour fields; in toggle mode each press flips isChecked and
 * the release keeps the checked look. "text-align" only stores a position, so it must be set
 * before "imagebuttontype" or "icon-text-spacing" rebuilds the layout.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.SimpleCallback;

/** 
 * 类名称：UMImageButton
 * 类描述：移动端图标按钮
 */
public class UMImageButton extends LinearLayout implements UMControl {
	 private UMLabel mLabel = null;
	 private UMImage mImage = null;
	 /**
	  * Spacer placed between icon and label only when "icon-text-spacing" has set hasSpace.
	  */
	 private View view=null;
     /**
      * Parsed label colours; 0 means "not set" everywhere below, so a colour that parses to 0 is
      * handled as absent.
      */
     private int pressedLabel=0;
     private int colorLabel=0;
     /**
      * Kept only so getProperty can report them back; the real size goes into mImage's layout
      * params.
      */
     private String iconHeight="10";
     private String iconWidth="10";
     private String fontSize;
     private String fontWeight="normal";
	 private boolean isSelectedColor=false;
	 private boolean isSelectedImg=false;
	 private boolean isChecked=false;
	 private boolean isFontPressed=false;
     /**
      * Lets the default bottom layout in setImgType run once; "icon-text-spacing" clears it to
      * allow a rebuild.
      */
     private boolean isHasLoad=false;
     private boolean isPressColor=false;
	 /**
	  * Toggle mode is on unless "istogglebutton" is set to something other than "true".
	  */
	 private boolean isToggle=true;
	 private String tag = null;
	 /**
	  * Position actually applied by setImgType, reported for "text-align"; location below is the
	  * requested one.
	  */
	 private String textLocation="bottom";
	 private boolean hasSpace=false;

	 private boolean enable=true;
	 /**
	  * Spacer length from UMAttributeHelper.getSize, used as width in horizontal layouts and
	  * height in vertical ones.
	  */
	 private int space = 5;
	 private int clickcolor;
	 private BitmapDrawable iconImageBitmap;
	 private String gradient;
	 private BitmapDrawable clickimgBitmap;
	 private String style="icontext";
	 private boolean isContaninIcon;
	 /**
	  * True means touches are handled: setImageFDisable sets it true only when "disabled" is
	  * "false".
	  */
	 private boolean readonly=true;


		/**
		 * Delegate that receives every key this class does not fully handle and answers
		 * getProperty for unknown names.
		 */
		ThirdControl mControl = new ThirdControl(this);
		private String location="bottom";
		private static final String TEXT_ICON = "icontext";
		private static final String SINGLE_ICON = "icon";
		private static final String SINGLE_TEXT = "text";
		//背景颜色属性精确
		private String backgroundColor;
		//背景背景图片精确
		private String backgroundImage;
		//点击背景图片
		private String pressedImage;
		//点击背景颜色
		private String pressedColor;
		//图片选中
		private String iconPressedImage;
		//字体颜色
		private String colorLabelColor;
		private String pressedLabelColor;
		
		@Override
		public void setProperty(UMAttributeSet attrs) {
		    // background and background-image clear each other, so at most one of backgroundColor
		    // and backgroundImage is non-empty; if both keys are present the image wins because it
		    // is checked second.
		    if(attrs.containsKey("background")){
		        backgroundColor=attrs.get("background");
		        backgroundImage="";
		    }
		    if(attrs.containsKey("background-image")){
		        backgroundImage=attrs.get("background-image");
		        backgroundColor="";
		    }
		    if(attrs.containsKey("pressed-image")){
		    	pressedImage=attrs.get("pressed-image");
		    }
		    if(attrs.containsKey("pressed-color")){
		    	isPressColor=true;
		    	pressedColor=attrs.get("pressed-color");
		    }
		    if(attrs.containsKey("disabled")){
		    	setImageFDisable(attrs.get("disabled"));
		    }
		    // The whole set is forwarded, including keys already handled above.
		    mControl.setProperty(attrs);
		}
		
		@Override
		public void setProperty(String key,String vaule) {
			// An unrecognised type value leaves style as it was, but the layout below is still
			// rebuilt for that style.
			if(key.equalsIgnoreCase("imagebuttontype")){
				if(vaule.equalsIgnoreCase(TEXT_ICON)){
					style=TEXT_ICON;
				}else if(vaule.equalsIgnoreCase(SINGLE_ICON)){
					style=SINGLE_ICON;
				}else if(vaule.equalsIgnoreCase(SINGLE_TEXT)){
					style=SINGLE_TEXT;
				}
				if(style.equalsIgnoreCase(TEXT_ICON)){
				    setImgType();
				}else if(style.equalsIgnoreCase(SINGLE_ICON)){
					// Icon-only and text-only styles drop every child and show just one view
					// centred.
					this.setGravity(Gravity.CENTER);
					removeAllViews();
					addView(mImage);
				}else if(style.equalsIgnoreCase(SINGLE_TEXT)){
					this.setGravity(Gravity.CENTER);
					mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
					removeAllViews();
					addView(mLabel);
					
				}
			}else if(key.equalsIgnoreCase("text-align")){
				// Only recorded; takes effect at the next setImgType call.
				location=vaule;
			}else if(key.equalsIgnoreCase("value")){
				 this.mLabel.setText(vaule);
			}else{
				// gradient is remembered and then falls through to the final else, so it also
				// reaches mControl.
				if(key.equalsIgnoreCase("gradient")){
					gradient=vaule;
				}
				if(key.equalsIgnoreCase("disabled")){
			    	setImageFDisable(vaule);
			    }else if(key.equalsIgnoreCase("icon-background-image")){
			           isContaninIcon=true;
				       // An empty value removes the icon at once.
				       if(vaule.isEmpty()){
				    	iconImageBitmap=null;
				    	mImage.setBackgroundDrawable(null);
				       }else {
	                    // The icon appears only when the load reports state 1; until then
	                    // iconImageBitmap stays null, so restore paths skip it.
	                    BitmapUtil.loadBitmapAsync(vaule, getContext(), new SimpleCallback() {
							
							@Override
							public void callback(int state, Object data) {
								if (state == 1) {
									iconImageBitmap=new BitmapDrawable((Bitmap)data);
								    mImage.setBackgroundDrawable(iconImageBitmap);
								}
							}
						});
				       }
				}else if(key.equalsIgnoreCase("checked")){
					// Ignored outside toggle mode; values other than "true" and "false" change
					// nothing.
					if(isToggle){
						if(!vaule.equalsIgnoreCase("true")){
							if(vaule.equalsIgnoreCase("false")){
								isChecked=false;
								if(!TextUtils.isEmpty(backgroundImage)){
									// Re-applying through setProperty updates the fields and
									// forwards to mControl; since image and colour exclude each
									// other, at most one of these two calls runs.
									setProperty("background-image",backgroundImage);
								}
								if(colorLabel!=0){
									mLabel.setTextColor(colorLabel);
								}
								if(!TextUtils.isEmpty(backgroundColor)){
									setProperty("background",backgroundColor);
								}
								if(iconImageBitmap!=null){
									mImage.setBackgroundDrawable(iconImageBitmap);
								}
							}
						}else{
							isChecked=true;
							// Checked look: pressed icon, pressed icon colour, pressed label
							// colour, then pressed background, each only if configured.
							if(clickimgBitmap!=null){
								isSelectedImg=true;
								mImage.setBackgroundDrawable(clickimgBitmap);
							}
							
							if(clickcolor!=0){
								isSelectedColor=true;
								mImage.setBackgroundColor(clickcolor);
							}
							if(pressedLabel!=0){
								isFontPressed=true;
								this.mLabel.setTextColor(pressedLabel);
							}
							if(!TextUtils.isEmpty(pressedImage)){
								UMAttributeHelper.setProperty(this, "background-image", pressedImage);
							}
							if(!TextUtils.isEmpty(pressedColor)){
								UMAttributeHelper.setProperty(this, "background",pressedColor);
							}
						}
					}
				}else if(key.equalsIgnoreCase("color")){
					this.colorLabelColor=vaule;
					// Color.parseColor throws IllegalArgumentException for a string it cannot
					// parse, leaving the label colour unchanged.
					this.colorLabel=Color.parseColor(vaule);
					this.mLabel.setTextColor(colorLabel);
				}else if(key.equalsIgnoreCase("font-pressed-color")){
					isFontPressed=true;
					this.pressedLabelColor=vaule;
					pressedLabel=Color.parseColor(vaule);
				}else if(key.equalsIgnoreCase("icon-pressed-image")){
					isSelectedImg=true;
					iconPressedImage=vaule;
					// Unlike icon-background-image, this image is loaded synchronously.
					clickimgBitmap=new BitmapDrawable(BitmapUtil.loadIdImage(vaule, this.getContext()));
				}else if(key.equalsIgnoreCase("icon-text-spacing")){
					hasSpace=true;
					// Clearing isHasLoad lets the default bottom branch of setImgType rebuild with
					// the spacer.
					isHasLoad=false;
					space=UMAttributeHelper.getSize(vaule);
				    setImgType();
				}else if(key.equalsIgnoreCase("istogglebutton")){
					if(vaule.equalsIgnoreCase("true")){
						 isToggle=true;
					 }else{
						 isToggle=false;
					 }
				}else if(key.equalsIgnoreCase("icon-width")){
					iconWidth=vaule;
					// getLayoutParams is non-null here because init gave mImage WRAP_CONTENT
					// params.
					mImage.getLayoutParams().width=UMAttributeHelper.getLayoutParameter(vaule, 1);
					mImage.setLayoutParams(mImage.getLayoutParams());
				}else if(key.equalsIgnoreCase("icon-height")){
					iconHeight=vaule;
					mImage.getLayoutParams().height=UMAttributeHelper.getLayoutParameter(vaule, 1);
					mImage.setLayoutParams(mImage.getLayoutParams());
				}else{
					// background-image and background fall through to mControl after being
					// recorded, while pressed-image and pressed-color are only recorded.
					if(key.equalsIgnoreCase("background-image")){
						backgroundImage=vaule;
						backgroundColor="";
					}
					if(key.equalsIgnoreCase("pressed-image")){
						pressedImage=vaule;
					}else{
						if(key.equalsIgnoreCase("background")){
							backgroundColor=vaule;
							backgroundImage="";
					    }
						if(key.equalsIgnoreCase("pressed-color")){
					    	isPressColor=true;
					    	pressedColor=vaule;
					    }else if(key.equalsIgnoreCase("icon-pressed-color")){
					    	 isSelectedColor=true;
					    	 String s=new String(vaule);
					    	 clickcolor=Color.parseColor(s);
					    }else if(key.equalsIgnoreCase("font-size")){
					       fontSize=vaule;
					       // Integer.parseInt accepts plain integers only, so "14px" throws
					       // NumberFormatException; TextView.setTextSize(float) treats the number
					       // as sp.
					       this.mLabel.setTextSize(Integer.parseInt(fontSize));
					    }else if(key.equalsIgnoreCase("tag")){
							 tag = vaule;
						 }else if(key.equalsIgnoreCase("font-weight")){
							 fontWeight=vaule;
							 // Case-sensitive: only exactly "bold" turns on fake bold.
							 if(fontWeight.equals("bold")){
								 this.mLabel.getPaint().setFakeBoldText(true);
								 fontWeight="bold";   
							 }else{
								 this.mLabel.getPaint().setFakeBoldText(false);
							 }
							 // Setting the same text again makes the label lay out and draw with
							 // the changed paint.
							 this.mLabel.setText(this.mLabel.getText());
						 }else if(key.equalsIgnoreCase("font-family")){
							 mLabel.setTypeface(Typeface.create(vaule, Typeface.NORMAL));
							 this.mLabel.setText(this.mLabel.getText());
						 }else{
					    	mControl.setProperty(key, vaule);
					    }
					}
				}
			}
		 }


	/**
		* 设置控件是否可用
		*
		* @param value
		*/
	private void setImageFDisable(String value) {
		// Only the exact string "false" enables; "true", "" or anything else disables clicking and
		// touch handling.
		if (value.equals("false")) {
			readonly=true;
			this.setClickable(true);
			this.setEnabled(true);
		} else {
			readonly=false;
			this.setClickable(false);
			this.setEnabled(false);
		}
	}

	public UMImageButton(Context context) {
    	super(context);
    	// Builds the child views but adds none, so nothing shows until a style or spacing key
    	// triggers a layout.
    	init(context);
    }
    
    public UMImageButton(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init(context);
    }
    
	public String getTagValue() {
		return tag;
	}

	 /**
	    * 初始化控件(布局等)
	    */
    private void init(Context context){
    	view=new View(context);
    	mLabel =new UMLabel(context);
    	LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	mLabel.setLayoutParams(lp);
    	mImage=new UMImage(context);
    	LayoutParams lp1=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	mImage.setLayoutParams(lp1);
    	mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	this.setClickable(true);
    	this.setPadding(0, 0, 0, 0);
    	setLongclick();
    }
    
    /**
     * The long press is consumed (returns true) and runs setLo, so in toggle mode it flips the
     * checked state.
     */
    public void setLongclick(){
    	  this.setOnLongClickListener(new OnLongClickListener() {
  			
  			@Override
  			public boolean onLongClick(View v) {
  				setLo();
  				return true;
  			}
  		});
    }
    
    /**
     * Re-applies the normal look, then in toggle mode flips isChecked and applies the matching
     * look. Example: unchecked toggle button, long press makes isChecked true and shows the
     * pressed label colour and pressed background.
     */
    public void setLo(){
    	//背景图片精确
    	if(!TextUtils.isEmpty(backgroundImage)){
			setProperty("background-image",backgroundImage);
		}
		//背景颜色精确
		if(!TextUtils.isEmpty(backgroundColor)){
			setProperty("background",backgroundColor);
		}
		//字体颜色精确
		if(colorLabel!=0&&!isFontPressed){
			mLabel.setTextColor(colorLabel);
		}
		//字体选中颜色
	    if(pressedLabel!=0){
			if(isToggle){
				mLabel.setTextColor(pressedLabel);
			}
		}
	  //gradient
	    if(gradient!=null){
			setProperty("gradient",gradient);
		}
	  //恢复imagebutton图片
	    if(!isToggle){
		  if (iconImageBitmap != null) {
			mImage.setBackgroundDrawable(iconImageBitmap);
		  }
	    }
		if(!isToggle){
			if(colorLabel!=0){
				mLabel.setTextColor(colorLabel);
			}
		}
		// In toggle mode this flip decides the final look, overriding the label colours set
		// earlier in this method.
		if(isToggle){
			isChecked=!isChecked;
		    if(!isChecked){
		    	if(colorLabel!=0){
					mLabel.setTextColor(colorLabel);
				}
				if(!TextUtils.isEmpty(backgroundImage)){
					setProperty("background-image",backgroundImage);
				}
				if(iconImageBitmap!=null){
					 mImage.setBackgroundDrawable(iconImageBitmap);
				}
				if(!TextUtils.isEmpty(backgroundColor)){
					setProperty("background",backgroundColor);
				}
		   }else{
			    if(pressedLabel!=0){
					mLabel.setTextColor(pressedLabel);
				}
				if(!TextUtils.isEmpty(pressedImage)){
					UMAttributeHelper.setProperty(this, "background-image", pressedImage);
				}
				if(!TextUtils.isEmpty(pressedColor)){
					UMAttributeHelper.setProperty(this, "background",pressedColor);
				}
		   }
		}
		
		
    }
    
       /**
	    * 恢复背景边框属性 
	    */
	private void setBorder(){
		// Reads each border value back through getProperty (mostly answered by mControl) and
		// pushes non-empty ones again after a background has been re-applied on release.
		if(!getProperty("border-radius").isEmpty()){
		     setProperty("border-radius", getProperty("border-radius"));
		}		
		if(!getProperty("border-top-width").isEmpty()){
		     setProperty("border-top-width", getProperty("border-top-width"));
		}
		if(!getProperty("border-bottom-width").isEmpty()){
		    setProperty("border-bottom-width", getProperty("border-bottom-width"));
		} 
						
		if(!getProperty("border-left-width").isEmpty()){
		    setProperty("border-left-width", getProperty("border-left-width"));
		}
		if(!getProperty("border-right-width").isEmpty()){
		    setProperty("border-right-width", getProperty("border-right-width"));
						}
		if(!getProperty("border-top-color").isEmpty()){
		    setProperty("border-top-color", getProperty("border-top-color"));
		}
		if(!getProperty("border-bottom-color").isEmpty()){
		    setProperty("border-bottom-color", getProperty("border-bottom-color"));
		}
		if(!getProperty("border-left-color").isEmpty()){
		    setProperty("border-left-color", getProperty("border-left-color"));
		} 
						
		if(!getProperty("border-right-color").isEmpty()){
		    setProperty("border-right-color", getProperty("border-right-color"));
		}
	}

@Override
public boolean onTouchEvent(MotionEvent event) {

	//不可用则无法点击
	if(readonly){
		// Works only when enabled. Example in toggle mode: first tap DOWN sets isChecked true, UP
		// keeps the pressed background; second tap DOWN sets false, shows pressed look while held,
		// UP restores normal icon and label colour.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(isToggle){
				if(isChecked){
					isChecked=false;
				}else{
					isChecked=true;
				}

			}else{
				// Without toggle the flag becomes true on the first press and no touch ever clears
				// it.
				isChecked=true;
			}

			// The pressed look is shown on every press, whatever the new checked state.
			if(!TextUtils.isEmpty(pressedImage)){
				UMAttributeHelper.setProperty(this, "background-image", pressedImage);
			}
			if(!TextUtils.isEmpty(pressedColor)){
				UMAttributeHelper.setProperty(this, "background",pressedColor);
			}

			if(isSelectedImg){
				mImage.setBackgroundDrawable(clickimgBitmap);
			}
			if(isSelectedColor){
				mImage.setBackgroundColor(clickcolor);
			}
			if(isFontPressed){
				this.mLabel.setTextColor(pressedLabel);
			}
		break;
		case MotionEvent.ACTION_UP:
			//恢复背景图片
			if(!TextUtils.isEmpty(backgroundImage)){
				setProperty("background-image",backgroundImage);
				//添加背景边框
				setBorder();
			}
			//恢复背景颜色
			else if(!TextUtils.isEmpty(backgroundColor)){
				setProperty("background",backgroundColor);
				//添加背景边框
				setBorder();
			}else{
				setProperty("background","00000000");
				//添加背景边框
				setBorder();
			}
			if(colorLabel!=0){
				if(!isFontPressed){
					mLabel.setTextColor(colorLabel);
				}
			}
			//字体选中颜色
			if(pressedLabel!=0){
				if(isToggle){
					mLabel.setTextColor(pressedLabel);
				}
			}
			//gradient
			if(gradient!=null){
				setProperty("gradient",gradient);
			}
	     	 //恢复imagebutton图片
			    if(!isToggle){
				  if (iconImageBitmap != null) {
					mImage.setBackgroundDrawable(iconImageBitmap);
				  }
			    }
				if(!isToggle){
					if(colorLabel!=0){
						mLabel.setTextColor(colorLabel);
					}
				}
				// Toggle mode then decides what remains after release: checked keeps the pressed
				// background, unchecked the normal icon and label colour.
				if(isToggle){
				    if(!isChecked){
				    	if(colorLabel!=0){
							mLabel.setTextColor(colorLabel);
						}
						if(iconImageBitmap!=null){
							 mImage.setBackgroundDrawable(iconImageBitmap);
						}
				   }else{
					    if(!TextUtils.isEmpty(pressedImage)){
							UMAttributeHelper.setProperty(this, "background-image", pressedImage);
						}
						if(!TextUtils.isEmpty(pressedColor)){
							UMAttributeHelper.setProperty(this, "background",pressedColor);
						}
				   }
				}
			break;
		case MotionEvent.ACTION_CANCEL:
			// setLo flips isChecked again, undoing the flip made on DOWN; e.g. false, DOWN to
			// true, CANCEL back to false with normal look.
			setLo();
			break;

		default:
			break;
		}
	}
	// Runs for every event, enabled or not, so the standard click and long-click handling still
	// happens.
	return super.onTouchEvent(event);
}
     
     public Boolean isChecked(){
	    return isChecked;
	}
	 
	 /**
	  * Only stores the flag; the look changes at the next touch or setLo, and a null argument
	  * throws NullPointerException when unboxed.
	  */
	 public void setChecked(Boolean checked) {
	    this.isChecked=checked;
	}
	 
	 public void setText(String str){
		this.mLabel.setText(str);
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
	public void setEvent(String name, OnEventListener listener) {
         mControl.setEvent(name, listener);
	}

	/**
	 * Names held locally are answered from fields, some of which may be null (for example
	 * font-size before it is set); all others come from mControl.
	 */
	@Override
	public String getProperty(String name) {
		String value = "";
		if(name.equalsIgnoreCase("checked")){
			if(isChecked){
				value="true";
			}else{
				value="false";
			}
		}else if(name.equalsIgnoreCase("font-size")){
			value=this.fontSize;
		}else if(name.equalsIgnoreCase("imagebuttontype")){
			value=style;
		}else if(name.equalsIgnoreCase("type")){
			value="imagebutton";
		}else if(name.equalsIgnoreCase("istogglebutton")){
			value=String.valueOf(isToggle);
		}else if(name.equalsIgnoreCase("font-pressed-color")){
			value=pressedLabelColor;
		}else if(name.equalsIgnoreCase("color")){
			value=colorLabelColor;
		}else if(name.equalsIgnoreCase("font-weight")){
			value=fontWeight;
		}else if(name.equalsIgnoreCase("text-align")){
			// Reports the applied position, which can lag a newly set "text-align" until
			// setImgType runs.
			value=textLocation;
		}else if(name.equalsIgnoreCase("icon-text-spacing")){
			value=String.valueOf(space);
		}else if(name.equalsIgnoreCase("icon-pressed-image")){
			value=iconPressedImage;
		}else if(name.equalsIgnoreCase("background-image")){
			value=backgroundImage;
		}else if(name.equalsIgnoreCase("pressed-image")){
			value=pressedImage;
		}else if(name.equalsIgnoreCase("pressed-color")){
			value=pressedColor;
		}else if(name.equalsIgnoreCase("icon-width")){
			value =iconWidth;
		}else if(name.equalsIgnoreCase("icon-height")){
			value =iconHeight;
		}else{
			value=mControl.getProperty(name);
		}
		return value;

	}

	@Override
	public String getAllProperty() {
		// Only the delegate's text form, so locally held values such as colours or checked are not
		// part of it.
		return mControl.toString();
	}
	/**
	    * 设置图片和字体的位置信息<br>
		* 1.图片在上，字在下<br>
	    * 2.图片在下，字在上<br>
	    * 3.图片在左,字在右<br>
	    * 4.图片在右，字在左
	 */
    private void setImgType(){
        // Compares by reference; this holds because style is only ever assigned the TEXT_ICON,
        // SINGLE_ICON or SINGLE_TEXT constants.
        if(style=="icontext"){
        	//指定图片和字体的位置
	        if(!TextUtils.isEmpty(location)){
	        	textLocation=location;
	        	removeAllViews();
	        	// "left" is matched case-sensitively, the other positions ignore case; label is
	        	// added before the icon so text sits on the left.
	        	if(location.equals("left")){
	        		this.setGravity(Gravity.CENTER);
	        		this.setOrientation(LinearLayout.HORIZONTAL);
	        		mLabel.setGravity(Gravity.CENTER_VERTICAL);
	        		mLabel.setIncludeFontPadding(false);
                    addView(mLabel);
                    if(hasSpace){
                    	// Horizontal layouts use a spacer space wide and 2 tall.
                    	view.setLayoutParams(new LayoutParams(space, 2));
                    	addView(view);
                    }
                    addView(mImage);
	        	}else if(location.equalsIgnoreCase("right")){
	        		removeAllViews();
	        		this.setGravity(Gravity.CENTER);
	        		this.setOrientation(LinearLayout.HORIZONTAL);
	        		addView(mImage);
	        		if(hasSpace){
	        			view.setLayoutParams(new LayoutParams(space, 2));
	        			addView(view);
	        		}
	        		mLabel.setIncludeFontPadding(false);
	        		addView(mLabel);
	        	}else if(location.equalsIgnoreCase("top")){
	        		removeAllViews();
	        		this.setGravity(Gravity.CENTER);
	        		this.setOrientation(LinearLayout.VERTICAL);
	        		mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
	        		mLabel.setIncludeFontPadding(false);
	        		addView(mLabel);
	        		if(hasSpace){
	        			addView(view);
	        			// Vertical layouts use a spacer 2 wide and space tall.
	        			view.setLayoutParams(new LayoutParams(2, space));

	        		}
	        		addView(mImage);
	        	} else if(location.equalsIgnoreCase("bottom")){
	        		removeAllViews();
	        		this.setOrientation(LinearLayout.VERTICAL);
	        		mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
	        		addView(mImage);
	        		if(hasSpace){
	        			view.setLayoutParams(new LayoutParams(2, space));
	        			addView(view);
	        		}
	        		mLabel.setIncludeFontPadding(false);
	        		addView(mLabel);
                 }
	        //默认图片在上，字在下
            }else if(!isHasLoad&&textLocation=="bottom"){
            	removeAllViews();
            	this.setGravity(Gravity.CENTER);
            	this.setOrientation(LinearLayout.VERTICAL);
            	mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            	addView(mImage);
            	
        		// The spacer is added here only if an icon image key has been set.
        		if(hasSpace&&isContaninIcon){
        			view.setLayoutParams(new LayoutParams(2, space));
        			addView(view);
        		}
        		mLabel.setIncludeFontPadding(false);
        		addView(mLabel);
                isHasLoad=true;
                hasSpace=false;
            }
        }
    }
}
