/*
 * Collects a new text annotation for a selected passage. The popup shows the selected text, takes
 * the note in an EditText and, on confirm, fills an Annotation with content, author name, id and
 * timestamp for OnSaveAnnotListener. Whenever the field becomes empty, the confirm button turns
 * grey and disabled. Confirming while the viewer is rendering only shows a toast. Closing goes
 * through closeAnnotWindow, which sends the annotation-close broadcast and then hides the keyboard
 * before dismissing.
 */
package com.selrivo.youpu.library.pdf.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.pdfservice.Annotation;
import com.selrivo.youpu.library.R;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.popup.BaseCustomPopup;

public class TextAnnotPopup extends BaseCustomPopup
{
	
	/**
	 * Shown read-only above the input, never changed here.
	 */
	private String mSelectText;
	private Context mContext;
	private EditText inputContent;
	private TextView tv_showAnnotContent;
	private TextView tv_cancel;
	private TextView tv_sure;
	private String mUserName;
	private String mUserId;
	/**
	 * Created on the first confirm and reused afterwards.
	 */
	private Annotation mAnnotation;
	
	/**
	 * userName and userId become the annotation's author fields on confirm.
	 */
	public TextAnnotPopup(Context context, String selectText,
			String userName,String userId)
	{
		super(context);
		
		mContext=context;
		mSelectText=selectText;
		mUserName=userName;
		mUserId=userId;
		
	}
	

	@Override
	protected void initAttributes()
	{
		setContentView(R.layout.popup_annot_input, -1, -1);
		setFocusAndOutsideEnable(false)
		.setBackgroundDimEnable(true).setDimValue(0.5f);
		getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED); 	   
		getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
	}
	

	@Override
	protected void initViews(View view)
	{
		getContentView().getBackground().setAlpha(76);
		
		tv_cancel=getView(R.id.tv_cancel);
		tv_sure=getView(R.id.tv_sure);
		inputContent= getView(R.id.et_annot_content);
		tv_showAnnotContent= getView(R.id.show_sign_content);
		tv_showAnnotContent.setText(mSelectText);
		//显示标题
		TextView tv_input_title= getView(R.id.input_title);
		tv_input_title.setText(mContext.getResources().getString(R.string.annot));
	}
	

	@Override
	protected void setPopupWindowListener()
	{
		tv_cancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				closeAnnotWindow();
			}
		});
		
		tv_sure.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				// While the viewer's progressBarStatus is non-zero, confirming leaves the popup
				// open and saves nothing.
				if (IAppPDFActivity.progressBarStatus!=0)
				{
					ToastUtil.showLowToast(mContext, "正在渲染,稍后再试");
					return;
				}
				
				if(mAnnotation==null)
					mAnnotation=new Annotation();
				
				String annoContent = inputContent.getText().toString().trim();
				if(!TextUtils.isEmpty(annoContent))
				{
					mAnnotation.setAnnoContent(annoContent);
					// 注释作者、时间
					mAnnotation.setAuthorName(mUserName);
					mAnnotation.setAuthorId(mUserId);
					long cur=System.currentTimeMillis(); 
					String time=DateFormat.format("yyyy-MM-dd kk:mm:ss",cur).toString();
					mAnnotation.setCurDateTime(time);
					
					if(mSaveAnnotListener!=null)
					{
						mSaveAnnotListener.onAnnotSave(mAnnotation);
					}
					
				}else
				{
					// The OK button's closeWindow does nothing by then, because closeAnnotWindow
					// below has already dismissed the popup and isShowing is false.
					new CustomDialog
					.Builder(mContext).setTitle(R.string.notify)
					.setMessage("没有注释内容")
					.setCancelable(false)
					.setPositiveButton(R.string.ok, 
					new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							closeWindow();	
						}
					})
					.create().show();
				}
				// Reached in both branches, so every confirm past the render check closes the
				// popup.
				closeAnnotWindow();
			}
		});

		inputContent.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Counts raw length, so text made only of spaces enables the button.
				if (s.length()==0)
				{
					tv_sure.setEnabled(false);
					tv_sure.setTextColor(mContext.getResources().
							getColor(R.color.color_999));
				}else
				{
					tv_sure.setEnabled(true);
					tv_sure.setTextColor(mContext.getResources()
					.getColor(R.color.color_66));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}

			@Override
			public void afterTextChanged(Editable s){}
		});

	}

	private void closeAnnotWindow()
	{
		Intent it = new Intent();
		it.setAction("com.almetix.annotation.close");
		mContext.sendBroadcast(it);
		closeWindow();
	}
	
	/**
	 * The isShowing guard makes repeated calls harmless, and the keyboard is hidden before
	 * dismissal so it does not stay up after the window is gone.
	 */
	public void closeWindow()
	{
		if(isShowing())
		{
			// getSystemService may return null, hence the check.
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				imm.hideSoftInputFromWindow(inputContent.getWindowToken(), 0);
			}
			dismiss();
		}
	}
	
	public interface OnSaveAnnotListener
	{
		void onAnnotSave(Annotation annot);
	};
	
	private OnSaveAnnotListener mSaveAnnotListener;
	
	public void setSaveAnnotListener(OnSaveAnnotListener saveAnnotListener)
	{
		this.mSaveAnnotListener=saveAnnotListener;
	}

}
