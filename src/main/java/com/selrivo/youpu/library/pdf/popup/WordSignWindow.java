/*
 * Collects a short sign-off text of up to 27 characters in a dimmed full-screen popup and renders
 * it into a bitmap. initAttributes sets up the window and initViews binds the visible views.
 * initViews also inflates a separate layout that is never attached, whose TextView is what gets
 * drawn into the image. setPopupWindowListener wires the shortcut phrases, the length limit and
 * the confirm button. On confirm, saveValidWord copies the input into that offscreen TextView and
 * converts the layout to a trimmed bitmap, which goes with the current date to the listener given
 * to setSureOnClickListener. An empty result shows a notice dialog instead.
 */
package com.selrivo.youpu.library.pdf.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.pdf.BitmapUtil;
import com.galnovex.chaoke.base.esn.util.DensityUtils;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.popup.BaseCustomPopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


public class WordSignWindow extends BaseCustomPopup {
	private String TAG = this.getClass().getSimpleName();
	private TextView mAnnotContent;
	private Context mContext;
	private View mAnnotlayout;
	private OnSaveSignListener mSaveAnnotListener;
	private TextView tv_cancel;
	private TextView tv_sure;
	private TextView tv_annot_content_tip;
	private EditText inputContent;
	private TextView tv_showSignContent;
	private LinearLayout ll_tv_fast_tips;
	private TextView tv_agree;
	private TextView tv_disagree;
	private TextView tv_have_read;
	private String mSelectText;

	public WordSignWindow(Context ctx, String selectText) {
		super(ctx);
		mContext = ctx;
		this.mSelectText = selectText;
	}

	@Override
	protected void initAttributes() {
		// The window fills the screen. INPUT_METHOD_NEEDED together with SOFT_INPUT_ADJUST_RESIZE
		// lets the soft keyboard open for the EditText and resizes the content to sit above it.
		setContentView(R.layout.popup_annot_input, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setFocusAndOutsideEnable(false).setBackgroundDimEnable(true).setDimValue(0.5f);
		getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void initViews(View v) {
		// Alpha is on a 0 to 255 scale, so 76 leaves the background about 30% opaque.
		getContentView().getBackground().setAlpha(76);
		tv_cancel = getView(R.id.tv_cancel);
		tv_sure = getView(R.id.tv_sure);
		tv_showSignContent = getView(R.id.show_sign_content);
		inputContent = getView(R.id.et_annot_content);
		tv_agree = getView(R.id.tv_agree);
		tv_disagree = getView(R.id.tv_disagree);
		tv_have_read = getView(R.id.tv_have_read);
		tv_annot_content_tip = getView(R.id.show_et_annot_content_tip);
		ll_tv_fast_tips = getView(R.id.ll_tv_fast_tips);
		ll_tv_fast_tips.setVisibility(View.VISIBLE);
		tv_annot_content_tip.setVisibility(View.VISIBLE);
		inputContent.setHint("请输入签批内容");
		// Inflated with a null parent and never added to the window. It exists only so
		// saveValidWord can draw mAnnotContent into a bitmap.
		mAnnotlayout = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_show_textannot,
				null);
		mAnnotContent = (TextView) mAnnotlayout.findViewById(R.id.tv_annot_content);
		tv_showSignContent.setText(mSelectText);
	}

	/**
	 * Takes effect only after initViews has bound tv_cancel. An earlier call is ignored without
	 * error.
	 */
	public void setCancelOnClickListener(View.OnClickListener listener) {
		if (tv_cancel != null) {
			tv_cancel.setOnClickListener(listener);
		}
	}

	@Override
	protected void setPopupWindowListener() {
		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// saveValidWord returns null both for empty input and for a failed conversion, so
				// both cases end in the "empty" dialog.
				Bitmap mBitmap = saveValidWord();
				if (mBitmap != null) {
					closeWindow();
					if (mSaveAnnotListener != null) {
						// Formatted when the user confirms, as year-month-day in the default
						// locale, and passed to the listener as the second argument.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date curDate = new Date();
						String time = formatter.format(curDate);
						mSaveAnnotListener.onSignSave(mBitmap, time);
					}
				}else {
					// Non-cancelable, so the user must press OK, which closes the dialog and the
					// popup together.
					CustomDialog dialog = new CustomDialog.Builder(mContext)
							.setTitle(R.string.notify)
							.setMessage("签批内容为空")
							.setCancelable(false)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							closeWindow();
						}
					}).create();
					dialog.show();
				}
			}
		});

		tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends this shortcut's own label to the current input. setText fires the
				// watcher below, so the 27-character cut and the counter apply to appended phrases
				// too.
				inputContent.setText(String.format("%s%s", inputContent.getText().toString(),tv_agree.getText().toString()));
			}
		});

		tv_disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputContent.setText(String.format("%s%s", inputContent.getText().toString(),tv_disagree.getText().toString()));
			}
		});

		tv_have_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputContent.setText(String.format("%s%s", inputContent.getText().toString(),tv_have_read.getText().toString()));
			}
		});

		inputContent.addTextChangedListener(new TextWatcher() {

			@SuppressLint("DefaultLocale")
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Input is limited to 27 characters
				int size = 27 - s.length();
				// Worked case: pasting until s is 30 characters gives size -3, so the text is
				// reset to its first 27 characters and the cursor goes to the end. That reset
				// re-enters this method with length 27 and takes the else branch. Every edit moves
				// the cursor to the end, even one made in the middle.
				tv_annot_content_tip.setText(String.format ("%d/27", s.length()));
				if (size < 0) {
					inputContent.setText(s.subSequence(0, 27));
					inputContent.setSelection(27);
				} else {
					inputContent.setSelection(s.length());
				}
				// Empty input disables confirm and greys its text. Any non-empty input enables it
				// again.
				if (s.length() == 0) {
					tv_sure.setEnabled(false);
					tv_sure.setTextColor(mContext.getResources().getColor(R.color.color_999));
				} else {
					tv_sure.setEnabled(true);
					tv_sure.setTextColor(mContext.getResources().getColor(R.color.color_66));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setSureOnClickListener(OnSaveSignListener listener) {
		mSaveAnnotListener = listener;
	}

	/**
	 * Hides the soft keyboard before dismissing. When the popup is not showing, the call does
	 * nothing, so calling it twice is harmless.
	 */
	public void closeWindow() {
		if (isShowing()) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(inputContent.getWindowToken(), 0);
			}
			dismiss();
		}
	}

	private Bitmap saveValidWord() {
		mAnnotContent.setText(inputContent.getText());
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(mAnnotContent.getText().toString())) {
			// Hides the cursor so it is not drawn into the image.
			mAnnotContent.setCursorVisible(false);
			// Renders the offscreen layout 150 dp wide by the full screen height. cutImage then
			// trims the result.
			Bitmap annotBitmap = BitmapUtil.getInstance().convertTextViewToBitmap(mAnnotlayout, DensityUtils.dipTopx(getContext(), 150.0F), gethight(mContext));
			if (annotBitmap != null) {
				bitmap = BitmapUtil.getInstance().cutImage(annotBitmap, false);
			}
		}
		return bitmap;
	}

	/**
	 * Receives the rendered text bitmap and the confirm date as yyyy-MM-dd.
	 */
	public interface OnSaveSignListener {
		void onSignSave(Bitmap bitmap, String time);
	}

	public static int gethight(Context context) {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		Activity activity = (Activity) context;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
}
