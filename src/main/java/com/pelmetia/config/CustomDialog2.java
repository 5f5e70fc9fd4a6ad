/*
 * Builds dialogs that wrap a caller's content view in a shared frame layout with an optional
 * title, a confirm button and a cancel button. The Builder collects text, listeners, theme and an
 * initializer. create then inflates the frame, hides the parts that have no text, wires button
 * clicks back to the listeners with the dialog itself, sets the frame as content and lets the
 * initializer change the window. CenterLayoutInitializer is one such initializer, centering the
 * window with fixed side margins.
 */
package com.pelmetia.config;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetia.R;

public class CustomDialog2 extends Dialog {
	public CustomDialog2(Context context, int dialogTheme) {
		super(context, dialogTheme);
	}
	
	/**
	 * Hook run by Builder.create after the frame is set as content, so it can change the dialog's
	 * window attributes.
	 */
	public static interface DialogInitializer {
		public void initialize(CustomDialog2 dialog);
	}
	
	public static class CenterLayoutInitializer implements CustomDialog2.DialogInitializer {
		@Override
		public void initialize(CustomDialog2 dialog) {
			if (null != dialog) {
				Window window = dialog.getWindow();
				WindowManager.LayoutParams wl = window.getAttributes();
				wl.gravity = Gravity.CENTER;
				int col = dialog.getContext().getResources().getDimensionPixelSize(R.dimen.siitdialog_center_distance);
				// Width is the screen width minus the margin on both sides, for example 1080 - 2 *
				// 40 = 1000 pixels; height follows the content.
				wl.width = dialog.getContext().getResources().getDisplayMetrics().widthPixels - 2 * col;
				wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(wl);
			}
		}
	}
	
	public static class Builder {
		private Context context;  
            private DialogInterface.OnClickListener confirmListener, cancelListener;
            private View contentView;  
            private CharSequence title = null, confirmText = null, cancelText = null;
            private DialogInitializer initializer;
            /**
             * -1 means no theme was chosen, and create then uses the default dialog style.
             */
            private int themeResId = -1;

            public Builder(Context context) {
            	this(context, -1);
            }
            
            public Builder(Context context, int theme) {
            	this.context = context;
            	themeResId = theme;
            	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            }

            public Builder setTheme(int theme) {
            	themeResId = theme;
            	return this;
            }
            
            public Builder setContentView(View contentView){  
                this.contentView = contentView;  
                return this;
            }
            
            public Builder setInitializer(DialogInitializer initializer) {
            	this.initializer = initializer;
            	return this;
            }
            
            public Builder setTitle(CharSequence title){ 
            	this.title = title;
                return this;
            }
            
            public Builder setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
            	confirmText = text;
            	confirmListener = listener;
            	return this;
            }
            
            /**
             * Filled by create and referring to the frame of the most recently built dialog.
             */
            private LayoutInflater inflater;
            private View frameView;
            private TextView titleText, confirmButton, cancelButton;
            private LinearLayout contentLayout;
            private View titleLine;
            
            @SuppressLint("InflateParams")
			public CustomDialog2 create() {
            	// For example, -1 yields R.style.siitBaseDialog; any other value is used as given.
            	int theme = (-1 != themeResId ? themeResId : R.style.siitBaseDialog);
            	final CustomDialog2 dialog = new CustomDialog2(context, theme); 
            	frameView = inflater.inflate(R.layout.siitbase_dialog_frame, null);
            	
            	// Without content an empty View is added so the content area still has a child; it
            	// is also stored in the builder.
            	if (null == contentView) {
            		contentView = new View(context);
            	}
            	
            	titleText = (TextView)frameView.findViewById(R.id.title);
            	titleLine = frameView.findViewById(R.id.titleLine);
            	// An empty or null title hides both the title text and the line under it.
            	if (TextUtils.isEmpty(title)) {
            		titleText.setVisibility(View.GONE);
            		titleLine.setVisibility(View.GONE);
            	} else {
            		titleText.setText(title);
            	}
            	
            	contentLayout = (LinearLayout)frameView.findViewById(R.id.content);
            	// A view can have only one parent, so the same content view can't go into a second
            	// dialog from this builder.
            	contentLayout.addView(contentView);
         
            	confirmButton = (TextView)frameView.findViewById(R.id.siitbtn_confirm);
            	// A null label hides the button, while an empty label still shows it. Clicks pass
            	// the dialog and BUTTON_POSITIVE to the listener and don't dismiss the dialog, so
            	// the listener must do that if needed.
            	if (null != confirmText) {
            		confirmButton.setText(confirmText);
            		confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != confirmListener) {
                            	confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        }
            		});
            	} else {
            		confirmButton.setVisibility(View.GONE);
            	}
            	
            	cancelButton = (TextView)frameView.findViewById(R.id.siitbtn_cancel);
            	// Same rules as the confirm button, reported as BUTTON_NEGATIVE.
            	if (null != cancelText) {
            		cancelButton.setText(cancelText);
            		cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != cancelListener) {
                            	cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
            		});
            	} else {
            		cancelButton.setVisibility(View.GONE);
            		// When the cancel button is hidden, the confirm button's left margin is set to
            		// 0; the cast requires LinearLayout params.
            		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)confirmButton.getLayoutParams();
            		llp.leftMargin = 0;
            		confirmButton.setLayoutParams(llp);
            	}
            	
            	// Content is set before the initializer runs, so window changes apply to the
            	// finished dialog, which is returned without being shown.
            	dialog.setContentView(frameView);
            	if (null != initializer) {
            		initializer.initialize(dialog);
            	}
            	
            	return dialog;
            }

			public Builder setCancelButton(CharSequence cancelText, DialogInterface.OnClickListener cancelListener) {
				this.cancelText = cancelText;
				this.cancelListener = cancelListener;
				return this;
			}       
    }
}
