/*
 * A full-screen loading overlay built on a Dialog with the "loading_dialog" style. Its content is
 * a frame tinted by the background and opacity strings, centring a rounded translucent black box
 * with an animated loading image. Each constructor and setContext dismiss any dialog they hold,
 * create a new one and then call creatDialog to fill it. getInstance(Context) lazily creates one
 * shared instance, and the no-argument getInstance throws an Error until that has happened. Any
 * key press while the dialog shows closes it.
 */
package com.galnovex.uap.um.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.ResourceUtil;

public class UMProgressDialog {
	private Dialog mDialog = null;
	private Context mContext = null;
	private static final String TAG = "UMProgressDialog";
	int valign;// 对齐方式
	int halign;
	private String label;
	private String message;
	private static UMProgressDialog progressDialog = null;
	private String opacity;
	private String background;
	
	public UMProgressDialog(Context context) {
		this.mContext = context;
		dismiss();
		mDialog = null;
		// Here background and opacity are null, so creatDialog falls back to white at alpha 0,
		// which makes the outer frame fully transparent.
		mDialog = new Dialog(context, ResourceUtil.getStyleId(context, "loading_dialog"));
		creatDialog(context, "", false);
	}
	
	public UMProgressDialog(UMActivity context, String opacity, String background) {
		this.mContext = context;
		dismiss();
		mDialog = null;
		mDialog = new Dialog(context, ResourceUtil.getStyleId(context, "loading_dialog"));
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		Log.e("dialogdev", "width " + lp.width);
		Log.e("dialogdev", "height " + lp.height);
		// The screen behind is not darkened; only this constructor sets this.
		mDialog.getWindow().setDimAmount(0.0f); //背景不变暗
		mDialog.getWindow().setAttributes(lp);
		this.opacity = opacity;
		this.background = background;
		creatDialog(context,"", false);
	}

	public void setContext(Context context) {
		this.mContext = context;
		// Closes the dialog built for the previous context before replacing it. The opacity and
		// background fields are kept for the rebuild.
		dismiss();
		mDialog = null;
		mDialog = new Dialog(context, ResourceUtil.getStyleId(context, "loading_dialog"));
		creatDialog(context,"", false);
	}

	/**
	 * 构建一个loading_dialog
	 * @param context
	 */
	private void creatDialog(Context context,String message, boolean indeterminate) {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				UMAttributeHelper.getSize("30"), UMAttributeHelper.getSize("30"));// width,height
		LinearLayout frame = new LinearLayout(context);	
		// The inner box is black at alpha 175 of 255 with a 10-pixel corner radius.
		GradientDrawable mgd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { Color.BLACK,Color.BLACK });
		mgd.setCornerRadius(10);
		mgd.setAlpha(175);
		
		int color = Color.WHITE;
		try {
			// A missing or unparseable background falls back to white.
			color = Color.parseColor(background);
		} catch(Exception e) {
			color = Color.WHITE;
		}
		int[] mcolor = new int[2];
		mcolor[0] = color;
		mcolor[1] = color;
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mcolor);
		float alpha = 0;
		try {
			// The opacity is read as a fraction and scaled to 0–255: "0.5" gives 127. A missing or
			// unparseable value gives 0, fully transparent.
			alpha = Float.valueOf(opacity);
		} catch (Exception e) {
			alpha = 0;
		}
		gd.setAlpha((int)(alpha * 255));
		frame.setGravity(Gravity.CENTER);
		frame.setBackgroundDrawable(gd);
		frame.setOrientation(LinearLayout.VERTICAL);
		ImageView am = getAm(mContext);

		LinearLayout photoframe = new LinearLayout(context);
		photoframe.setBackgroundDrawable(mgd);
		photoframe.setGravity(Gravity.CENTER);
		photoframe.setOrientation(LinearLayout.HORIZONTAL);
		photoframe.addView(am, params);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				UMAttributeHelper.getSize("40"), UMAttributeHelper.getSize("40"));
		frame.addView(photoframe,layoutParam);
		Dialog pd = mDialog;
		// Every call in this class passes false here. The key listener below still closes the
		// dialog on key presses.
		pd.setCancelable(indeterminate);
		// Only a UMActivity context gets the exact display size.
		int width=ViewGroup.LayoutParams.MATCH_PARENT, height=ViewGroup.LayoutParams.MATCH_PARENT;
		if (mContext instanceof UMActivity) {
			width = ((UMActivity)mContext).getWindowManager().getDefaultDisplay().getWidth();
			height = ((UMActivity)mContext).getWindowManager().getDefaultDisplay().getHeight();
		}
		pd.setContentView(frame, new ViewGroup.LayoutParams(width,height));

		pd.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Both key down and key up dismiss the dialog. Returning false lets the dialog go
				// on handling the key.
				if (pd.isShowing())
					pd.dismiss();
				return false;
			}
		});

	}

	/**
	 * 动画效果，图片加载及显示
	 * @param context
	 * @return
	 */
	private ImageView getAm(Context context) {

		ImageView loading = new ImageView(context);
		// The image is looked up by resource name first, then loaded from the "publicloading.png"
		// file as a fallback.
		Bitmap bitmap = BitmapUtil.loadIdImage("publicloading", mContext);
		if(bitmap == null) {
			bitmap = BitmapUtil.getBitmapFromSrc("", "publicloading.png");
		}
		loading.setImageBitmap(bitmap);
		try {
			Animation operatingAnim = AnimationUtils.loadAnimation(context,
					ResourceUtil.getAnimId(context, "loading_animation"));
			loading.startAnimation(operatingAnim);

		} catch (Exception e) {
			// If the animation cannot be loaded, the image is still returned, just without
			// animation.
			Log.d("UMProgressDialog", e.getMessage());
		}

		return loading;
	}
	
	public synchronized static UMProgressDialog getInstance(Context context) {
		// The context is used only on the first call; later calls return the existing instance
		// whatever context they pass.
		if(progressDialog == null) {
			progressDialog = new UMProgressDialog(context);
		}
		return progressDialog;
	}
	
	public synchronized static UMProgressDialog getInstance() {
		if(progressDialog == null) {
			throw new Error("没有初始化的ProgressDialog对象");
		}
		return progressDialog;
	}

	public void setProperty(String key, String value) {
		if (key.equals("title")) {

		}

	}

	//默认方式显示弹层
	public void show() {
		show(null);
	}
	
	//显示loading弹层
	public void show(final String message) {
		try {
			// A dialog that is already showing is dismissed and shown again. The message argument
			// is not used.
			if (mDialog != null && mDialog.isShowing()) {
				dismiss();
			}

			if (mDialog != null) {
				mDialog.show();
			}
		} catch (final Exception ex) {

		}
	}

	//关闭loading view
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * 设置loading的title
	 * @param title
	 */
	public void setProgressDialogTitle(final String title) {
		label = title;
		// This relies on mDialog, which every constructor and setContext create before this can be
		// called.
		mDialog.setTitle(label);
	}
	
	/**
	 * 获取当前loading的title
	 * @return
	 */
	public String getProgressDialogTitle() {
		return label;
	}
	
	/**
	 * 获取loading view的msg
	 * @return
	 */
	public String getProgressDialogMsg() {
		return message;
	}
}
