/*
 * Shows an existing text annotation with its content, author and time, and lets its own author
 * edit or delete it. All wiring happens in initViews. The annotation's author name is compared
 * with the current user name, and together with the finished and sign flags this decides whether
 * the text field, save button and delete icon are usable. Saving trims the text, stamps a new time
 * and passes the same Annotation object to OnSaveAnnotListener. Deleting closes the popup first
 * and asks for confirmation before calling OnDeleteAnnotListener.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.pdfservice.Annotation;
import com.selrivo.youpu.library.R;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.popup.BaseCustomPopup;

/**  
* 显示或删除注释的Popup
*/
public class ShowAnnotPopup extends BaseCustomPopup
{
	private TextView mTvSave;
	private EditText mAnnotContent;
	private TextView mAuthorAndtime;
	private ImageView mIvDelete;
	/**
	 * Tapping this area dismisses without saving or sending the broadcast.
	 */
	private View mSaveAndCancel;
	
	private Context mContext;
	/**
	 * Changed in place on save, so the caller's object receives the new content and time.
	 */
	private Annotation mAnnotation;
	
	private String mUserName;
	private String mUserId;
	private String mAuthorName;
	private String mAuthorId;
	/**
	 * If this is true, or mBeSign is false, the popup is read-only even for the author.
	 */
	private final boolean mIsFinished;
	private final boolean mBeSign;

	/**
	 * usName must be non-null because isAuthorSelf calls equals on it.
	 */
	public ShowAnnotPopup(Context context, Annotation annotation,String usName,String usId,final boolean isFinished, boolean beSign)
	{
		super(context);
		mContext=context;
		mAnnotation=annotation;
		mUserName=usName;
		mUserId=usId;
		this.mIsFinished=isFinished;
		this.mBeSign=beSign;
	}
	

	@Override
	protected void initAttributes()
	{
		setContentView(R.layout.popup_cmmt, -1, -1);
		setFocusAndOutsideEnable(false)
		.setBackgroundDimEnable(true).setDimValue(0.5f);
		// Lets the keyboard open for the EditText and resizes the popup window so the field stays
		// above it.
		getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED); 	   
		getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
	}
	

	private boolean canEditAndSave=false;
	@Override
	protected void initViews(View view)
	{
		getContentView().getBackground().setAlpha(76);
		
		mAnnotContent=getView(R.id.et_annot_content);
		mAuthorAndtime=getView(R.id.authorAndtime);
		mIvDelete=getView(R.id.iv_delete);
		mTvSave=getView(R.id.tv_sure_anno);
		mSaveAndCancel =getView(R.id.saveAndCancel);
		
		// Author fields are copied only when the annotation has an author name; otherwise
		// mAuthorName stays null and the permission block below is skipped, leaving the layout's
		// default widget states.
		if(mAnnotation.getAuthorName()!=null)
		{
			mAuthorName=mAnnotation.getAuthorName();
			mAuthorId=mAnnotation.getAuthorId();
		}
		
		if(mAnnotation!=null)
		{
			mAnnotContent.setText(mAnnotation.getAnnoContent());
			// Prints the author name, a space, then the time; a null author prints as "null ".
			mAuthorAndtime.
			setText(String.format("%s%s", mAuthorName+" ", mAnnotation.getCurDateTime()));
		}

		if(mAuthorName!=null)
		{
			// Read-only when the viewer is not the author, the document is finished, or signing is
			// off.
			if(!isAuthorSelf() || mIsFinished ||!mBeSign)
			{
				mIvDelete.setVisibility(View.INVISIBLE);
				mAnnotContent.setEnabled(false);
				canEditAndSave=false;
				mTvSave.setVisibility(View.GONE);
				mTvSave.setEnabled(false);
			}else
			{
				mAnnotContent.setEnabled(true);
				canEditAndSave=true;
				mTvSave.setVisibility(View.VISIBLE);
				mTvSave.setEnabled(true);
				// Save is already enabled above; this only gives it the active colour when loaded
				// text is present.
				if(!TextUtils.isEmpty(mAnnotContent.getText()))
				{
					mTvSave.setEnabled(true);
					mTvSave.setTextColor(mContext.getResources()
					.getColor(R.color.color_66));
				}
			}
		}
		
		mAnnotContent.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				if(!isAuthorSelf())
					ToastUtil.showShortToast(mContext, "您不能操作其他用户的注释");
			}
		});
		
		mIvDelete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (isAuthorSelf())
				{
					if(mDeleteAnnotListener!=null)
					{
						// The popup is closed before the dialog opens, so cancelling the dialog
						// leaves both closed.
						closeAnnotWindow();
						new CustomDialog
						.Builder(mContext)
						.setMessage("确定删除此文字批注?")
						.setCancelable(false)
						.setPositiveButton(R.string.ok, 
						new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								mDeleteAnnotListener.onAnnotDelete();
							}
						})
						.setNegativeButton(R.string.cancel, 
						new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();	
							}
						})
						.create().show();
					}
				}else
				{
					ToastUtil.showShortToast(mContext, "您不能操作其他用户的注释");
				}
			}
		});
		
		mTvSave.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				if(isAuthorSelf()) //仅作者才能保存
				{
					// Refuses to save while the viewer's progressBarStatus is non-zero and leaves
					// the popup open.
					if (IAppPDFActivity.progressBarStatus!=0)
					{
						ToastUtil.showLowToast(mContext, "正在渲染,稍后再试");
						return;
					}
					// Whitespace-only text counts as empty: it shows a toast and the popup still
					// closes.
					String newContent =mAnnotContent.getText().toString().trim();
					if(!TextUtils.isEmpty(newContent))
					{
						mAnnotation.setAnnoContent(newContent);
						long currentTimeMillis = System.currentTimeMillis();
						String time=DateFormat.
						format("yyyy-MM-dd kk:mm:ss",currentTimeMillis).toString();
						mAnnotation.setCurDateTime(time);
						
						if(mSaveAnnotListener!=null)
						{
							mSaveAnnotListener.onAnnotSave(mAnnotation);
						}
					}else
					{
						Toast.makeText(mContext, "没有注释内容", Toast.LENGTH_LONG).show();
					}
					closeAnnotWindow();
				}else
				{
					// Non-authors just dismiss, without the close broadcast.
					dismiss();
				}
			}
		});
		
		mSaveAndCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		mAnnotContent.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Uses the untrimmed length, so spaces alone enable save, which then rejects them
				// as empty.
				if (s.length()==0)
				{
					mTvSave.setEnabled(false);
					mTvSave.setTextColor(mContext.getResources().
							getColor(R.color.color_999));
				}else
				{
					mTvSave.setEnabled(true);
					mTvSave.setTextColor(mContext.getResources().
							getColor(R.color.color_66));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			@Override
			public void afterTextChanged(Editable s){}
		});
	}

	private OnSaveAnnotListener mSaveAnnotListener;
	
	public interface OnSaveAnnotListener
	{
		void onAnnotSave(Annotation annot);
	}
	
	public void setSaveAnnotListener(OnSaveAnnotListener saveAnnotListener)
	{
		this.mSaveAnnotListener=saveAnnotListener;
	}
	
	public interface OnDeleteAnnotListener
	{
		void onAnnotDelete();
	}
	
	private OnDeleteAnnotListener mDeleteAnnotListener;
	
	public void setDeleteAnnotListener(OnDeleteAnnotListener deleteAnnotListener)
	{
		this.mDeleteAnnotListener=deleteAnnotListener;
	}
	
	/**
	 * Dismisses first, then sends the annotation-close broadcast.
	 */
	private void closeAnnotWindow()
	{
		dismiss();
		Intent it = new Intent();
		it.setAction("com.almetix.annotation.close");
		mContext.sendBroadcast(it);
	}
	
	/**
	 * Compares by name only, not by id; a null author name gives false.
	 */
	private boolean isAuthorSelf()
	{
		return mUserName.equals(mAuthorName);
	}
}
