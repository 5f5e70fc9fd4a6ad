/*
 * Builds an alert dialog through a UMAlertDialog.Builder, with content chosen by the numeric type
 * code passed to the constructor. Each constructor stores the title, message, button labels,
 * listeners and optional text box in fields, then calls initView. initView creates the builder and
 * lets createDialog fill it for the chosen type. Type 104 wraps the supplied text box in a layout
 * and uses it as the dialog's view, and type 106 builds a spinning loading row through
 * creatDialog. show() passes the builder the animation and dismiss delay stored earlier by setAnim
 * and setDismissDelay.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.alertdialog.UMAlertDialog;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.ResourceUtil;

public class UMShowMessageDialog extends UMAlertDialog {
	/*
	*   SystemDialog Type
	*
	*
	*/ 

	public static final int DIALOG_TYPE = 100;
	

	/**
	 * Filled by createDialog; show() displays the dialog through this builder.
	 */
	private UMAlertDialog.Builder bd = null;
	
	/**
	 * 标题
	 */
	private String  title    = "";
	/**
	 * 内容
	 */
	private String  message  = "";
	
	/**
	 * 消息分类
	 */
	private int MESSAGE_TYPE = -1;
	
	private Context mContext = null;
	/**
	 * 确定按钮
	 */
	private DialogInterface.OnClickListener oklistener = null;
	/**
	 * 取消按钮
	 */
	private DialogInterface.OnClickListener cancellistener = null;
	
	
	/**
	 * Custom button labels, set only by the longer constructor; when okbtn is empty, type 1 falls
	 * back to the localized confirm string.
	 */
	private String okbtn = "";
	private String cancelbtn = "";
	
	/**
	 * Only the longer constructor sets this, and type 104 dereferences it, so that type needs a
	 * non-null text box.
	 */
	private UMTextbox textBox = null;
	/**
	 * bgBoxDrawable is built from the darker bgColors and bgDrawable from the lighter bgBoxColors;
	 * creatDialog also builds its own gradient from bgColors.
	 */
	int[] bgColors = {0xff777777, 0xff777777};
	int[] bgBoxColors = {0xffdcd8d8, 0xffdcd8d8};
	GradientDrawable  bgDrawable =  new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bgBoxColors);
	
	GradientDrawable  bgBoxDrawable =  new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bgColors);
	/**
	 * 动画设置
	 */
	private String anim = "";
	
	/**
	 * 时间设置
	 */
	private String dismissDelay = "";
	
	/**
	 * Short form: okbtn and cancelbtn stay empty and textBox stays null, so it fits every type
	 * except 103 and 104, which read those fields.
	 */
	public UMShowMessageDialog(Context context,String title,String message,
      DialogInterface.OnClickListener positiveButtonListener,DialogInterface.OnClickListener negativeButtonListener,int dialog_typ){
	  super(context);
	  mContext = context;
      this.title = title ;
      this.message = message;
      this.oklistener=positiveButtonListener;
      this.cancellistener=negativeButtonListener;
      MESSAGE_TYPE=dialog_typ;
      
  	  initView();
	}
	
	
	/**
	 * Adds the custom button labels and the text box that types 103 and 104 read.
	 */
	public UMShowMessageDialog(Context context,String title,String message,UMEventArgs e,String hintPosistive, String hintNegative,DialogInterface.OnClickListener positiveButtonListener,DialogInterface.OnClickListener negativeButtonListener,UMTextbox txtbox,int dialog_typ)
	{
		super(context);
		  mContext = context;
	      this.title = title ;
	      this.message = message;
	      this.okbtn=hintPosistive;
	      this.cancelbtn=hintNegative;
	      this.oklistener=positiveButtonListener;
	      this.cancellistener=negativeButtonListener;
	      textBox = txtbox;
	      MESSAGE_TYPE=dialog_typ;
	  	  initView();
	}
	
	/**
	 * createDialog reads the fields, so this must run after they are set; both constructors call
	 * it last.
	 */
	public void initView(){
	    bd = new UMAlertDialog.Builder(mContext);
		createDialog();
	}
	

	public void createDialog(){
		// Codes not listed here, including the default -1, add nothing to the builder.
		switch(MESSAGE_TYPE){
			case 1:
				// Type 1 is the only type with fallbacks: the localized "message" title and
				// "confirm" label replace empty strings, and TextUtils.isEmpty also treats null as
				// empty.
				if(TextUtils.isEmpty(title)){
					bd.setTitle(ResourceUtil.getStringId(mContext, "message"));
				}else{
					bd.setTitle(title);
				}
		    	bd.setMessage(message);
		    	if(TextUtils.isEmpty(okbtn)){
		    		bd.setPositiveButton(ResourceUtil.getStringId(mContext, "confirm"), oklistener);
		    	}else{
		    		bd.setPositiveButton(okbtn, oklistener);
		    	}
		    	
		    	break;
		    case 2:
		    	bd.setTitle(title);
		    	bd.setMessage(message);
		    	// Type 2 registers no callback of its own for the confirm button.
		    	bd.setPositiveButton(ResourceUtil.getStringId(mContext, "confirm"), null);
		    	break;
		    case 3:
		    	bd.setTitle(title);
		    	bd.setMessage(message);
		    	bd.setPositiveButton(ResourceUtil.getStringId(mContext, "confirm"), oklistener);
		    	break;
		    case 4:
		    	bd.setTitle(title);
		    	bd.setMessage(message);
		    	bd.setPositiveButton(ResourceUtil.getStringId(mContext, "confirm"), oklistener);
		    	// Type 4 puts cancel on the neutral slot, not the negative one.
		    	bd.setNeutralButton(ResourceUtil.getStringId(mContext, "cancel"), cancellistener);
		    	break;
		    case 103:
		    	bd.setTitle(title);
		    	bd.setMessage(message);
		    	// Type 103 uses the caller's labels exactly as given, with no fallback.
		    	bd.setPositiveButton(okbtn, oklistener);
		    	bd.setNeutralButton(cancelbtn, cancellistener);
		    	break;
		    case 104:
		    	// Type 104 makes the text box a single-line input, clears it and nests it in a
		    	// centered layout with 10-unit side margins before handing it to the builder.
		    	textBox.setGravity( Gravity.TOP);
				textBox.setLines(1);
				textBox.setBackgroundDrawable(bgBoxDrawable);
				LinearLayout llout = new LinearLayout(mContext);
					//创建一个适用的布局到适用的参数
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(10, 0, 10, 0);
					llout.setGravity(Gravity.CENTER);
					llout.addView(textBox,params);
				   bd.setView(llout);
				   textBox.setPadding(0, 2, 0, 2);
				   textBox.setText("");
				   textBox.setTextColor(0xff000000);
				   // The system edit-box resource replaces the bgBoxDrawable background set above.
				   int editboxKey = android.R.drawable.editbox_background_normal;
				   textBox.setBackgroundResource(editboxKey);
		    	bd.setTitle(title);
		    	bd.setMessage(message);
		    	bd.setPositiveButton(okbtn, oklistener);
		    	bd.setNeutralButton(cancelbtn, cancellistener);
		    	break;
		    	
		    // Type 105 has a title and message but no buttons.
		    case 105:
		    	bd.setTitle(title);
		    	bd.setMessage(message);
		    	break;
		    	
		    case 106:
		    	// Type 106 passes the message, not the title, as creatDialog's text argument, and
		    	// sets no message or buttons on the builder.
		    	LinearLayout l_out = new LinearLayout(mContext);
				//创建一个适用的布局到适用的参数
				LinearLayout.LayoutParams dialog_params = new LinearLayout.LayoutParams (
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
								dialog_params.setMargins(10, 0, 10, 0);
				l_out.setGravity(Gravity.CENTER);
				creatDialog(l_out, mContext, message, false);
				bd.setView(l_out);
		    	bd.setTitle(title);
		    	break;
		 default:
		   break;  	
		}
	}
	
	 /**
	  * Builds a vertical panel: a title row and a 1-pixel divider, both hidden at the end, then a
	  * row with a 50-unit image spinning under the loading_animation resource next to a
	  * single-line label. The label shows the title argument, or "loading..." when that argument
	  * is null or empty.
	  */
	 private void creatDialog(LinearLayout mDialogBox , Context mContext, String title, boolean canceledOnTouchOutside){
			//按照内容大小设定框的大小
			LayoutParams params_content =new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			//设定图片大小
			LayoutParams params_image=new LayoutParams(UMAttributeHelper.getSize("50"),UMAttributeHelper.getSize("50"));
			LinearLayout layoutDialogBorder = new LinearLayout(mContext);
			//新建一个lineatlayout存放控件
			GradientDrawable gradentBgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bgColors);
			gradentBgDrawable.setCornerRadius(10);
			layoutDialogBorder.setOrientation(LinearLayout.VERTICAL);
			//新建一个Layout  布局水平
			LinearLayout layoutDialogTitle = new LinearLayout(mContext);
			
			layoutDialogTitle.setGravity(Gravity.LEFT);
			//新建一个文本控件存放标题
			TextView tvDialogTitle = new TextView(mContext);
			tvDialogTitle.setTextSize(18);
			tvDialogTitle.setSingleLine(true);
			
			tvDialogTitle.setPadding(10,10,0,10);
			layoutDialogTitle.addView(tvDialogTitle);
			//布局添加 标题的控件
			layoutDialogBorder.addView(layoutDialogTitle, 
			new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			//创建横线，分割Dialog
			LinearLayout layoutlinesDailog = new LinearLayout(mContext);
			layoutlinesDailog.setBackgroundColor(0xCD0F6FE6);	
			layoutDialogBorder.addView(layoutlinesDailog, 
					new LayoutParams(LayoutParams.FILL_PARENT, 1));
			//定义间隔大小
			params_content.setMargins(10, 10, 35, 10);
			params_image.setMargins(15, 15, 20, 15);
			//加载图片
			ImageView dialogimage = new ImageView(mContext);
			Bitmap bitmap = null;
			bitmap = BitmapUtil.loadIdImage("publicloading", mContext);
			dialogimage.setImageBitmap(bitmap);
			//新建一个文本控件存放内容
			TextView tvDialogContent = new TextView(mContext);
			tvDialogContent.setSingleLine(true);
			tvDialogContent.setText("loading...");
			//设定图片的动画-rotate
			Animation operatingAnim = AnimationUtils.loadAnimation(
							mContext, ResourceUtil.getAnimId(mContext, "loading_animation"));  
			dialogimage.startAnimation(operatingAnim);
			
			if(title != null && !"".equals(title)){
				tvDialogContent.setText(title);
			}
			//创建一个线性子布局设定水平居中  加入到Dialogboder布局中
			LinearLayout layoutimage_content = new LinearLayout(mContext);
			layoutimage_content.setGravity(Gravity.CENTER_VERTICAL);
			layoutimage_content.setOrientation(LinearLayout.HORIZONTAL);
			layoutimage_content.addView(dialogimage, params_image);
			layoutimage_content.addView(tvDialogContent, params_content);
			layoutDialogBorder.addView(layoutimage_content, 
					new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			//添加框图作为底色到dialogbox中
			mDialogBox.addView(layoutDialogBorder,
			new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			
			// The rows are hidden rather than removed, so only the image-and-label row shows.
			layoutDialogTitle.setVisibility(View.GONE);
			layoutlinesDailog.setVisibility(View.GONE);
		}
	@Override
	public void show() {
		// Any exception from the builder is printed and swallowed, so a failed show gives the
		// caller no dialog and no error.
		try {
			bd.show(anim, dismissDelay);
		} catch (Exception e) {
            e.printStackTrace();			
		}
	}
	
	/**
	 * Both values are read only when show() runs, so set them before calling it.
	 */
	public void setAnim(String anim) {
		this.anim = anim;
	}

	public void setDismissDelay(String dismissDelay) {
		this.dismissDelay = dismissDelay;
	}
}
