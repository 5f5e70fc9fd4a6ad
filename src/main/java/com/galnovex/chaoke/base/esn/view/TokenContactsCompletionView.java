/*
 * Provides a token-entry field whose tokens are UserData objects, each drawn as an inflated name
 * label. Text that becomes a token without a matching suggestion is turned into a UserData built
 * from JSON. If that text is an e-mail address, a background lookup starts at the same time, and a
 * successful reply swaps the placeholder token for the returned user through updateObject, matched
 * by e-mail. A failed lookup records the address through ESNContactsInfo instead. Collapsing can
 * be handed to a CollapseHandler, and getFirstLineText summarises the tokens that fit on the first
 * line.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenContactsCompletionView extends
		TokenCompleteTextView<UserData> {
	private CollapseHandler collapseHandler;
	/**
	 * Label colour for every token; app_memail_bg unless the two-argument constructor finds the
	 * contact_textcolor attribute.
	 */
	private int textColor;

	public TokenContactsCompletionView(Context context) {
		super(context);
		textColor = getResources().getColor(R.color.app_memail_bg);
	}

	public TokenContactsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TokenContactsCompletionView);
		textColor = typedArray.getColor(
				R.styleable.TokenContactsCompletionView_contact_textcolor,
				getResources().getColor(R.color.app_memail_bg));
		// The colour has already been copied into the field, so the TypedArray can be returned to
		// the pool here.
		typedArray.recycle();
	}

	public TokenContactsCompletionView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		textColor = getResources().getColor(R.color.app_memail_bg);
	}

	@Override
	protected View getViewForObject(UserData user) {
		LayoutInflater l = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Passing the parent supplies layout params, while attachToRoot false keeps the view
		// detached so it can be used as a token.
		LinearLayout view = (LinearLayout) l.inflate(
				R.layout.ckp_token_contacts, (ViewGroup) getParent(), false);
		TextView text = (TextView) view.findViewById(R.id.name);
		text.setTextColor(textColor);
		if (user != null)
			text.setText(TextUtils.isEmpty(user.getName()) ? user.getEmail()
					: user.getName() + ",");
		return view;
	}

	@Override
	protected UserData defaultObject(String completionText) {
		// email stays null unless Util.isEmail accepts the text, and only then is a lookup
		// started; the token is returned at once either way.
		String email = Util.isEmail(completionText) ? completionText : null;
		if (!TextUtils.isEmpty(email))
			getUserInfoByEmail(email);
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so non-e-mail text gives a user
			// with no "email" entry.
			json.put("uname", completionText);
			json.put("email", email);
		} catch (JSONException e) {
		}
		return UserData.newInstance(json);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While a finger is down the parent is asked not to intercept, so a scrolling
			// container cannot take the gesture; the request is lifted on UP or CANCEL.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void clear() {
		Editable edit = getText();
		// Text and token list are emptied together so they stay in step; nothing happens if there
		// is no text.
		if (edit != null) {
			edit.delete(0, edit.length());
			getObjects().clear();
		}
	}

	/**
	 * Replaces the token made from the same e-mail address with the looked-up user.
	 */
	public void updateObject(UserData data) {
		// Only the first token with an equal e-mail is replaced, and data without an e-mail
		// replaces nothing.
		for (UserData old : getObjects()) {
			if (old != null && data.getEmail() != null && data.getEmail().equals(old.getEmail())) {
				removeObject(old);
				addObject(data);
				return;
			}
		}
	}

	private void getUserInfoByEmail(String email) {
		new UserInfoTask(this).getUserInfo(email);
	}

	/**
	 * Holds the view weakly so a pending request does not keep it alive.
	 */
	static class UserInfoTask implements MAsyncTask.NewOnTaskListener<String> {
		private final WeakReference<TokenContactsCompletionView> tokenContactsCompletionViewReference;

		public UserInfoTask(TokenContactsCompletionView tokenContactsCompletionView) {
			tokenContactsCompletionViewReference = new WeakReference<TokenContactsCompletionView>(tokenContactsCompletionView);
		}

		public void getUserInfo(String email) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			// The e-mail travels as the TaskMessage obj so onPostExecute can read it back.
			MAsyncTask.doGet(new NewRequestModel(new MAsyncTask.TaskMessage(0, email), ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_GET_USER_INFO_BY_EMAIL,
					params, 2), null, this);
		}

		@Override
		public void onPreExecute(MAsyncTask.TaskMessage taskMsg, ESNConstants.RequestInterface method) {

		}

		@Override
		public void onPostExecute(MAsyncTask.TaskMessage taskMsg, ESNConstants.RequestInterface method, String result) {
			if (tokenContactsCompletionViewReference != null) {
				try {
					JSONObject json = new JSONObject(result);
					// getInt throws if error_code is missing, which lands in the catch below.
					if (json.getInt("error_code") == 0 && json.optJSONObject("data") != null) {
						UserData data = UserData.newInstance(json.optJSONObject("data"));
						// the view may already be gone when the response arrives
						TokenContactsCompletionView view = tokenContactsCompletionViewReference.get();
						if (view != null)
							view.updateObject(data);
					} else
						ESNContactsInfo.addExternalUser((String) taskMsg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public interface CollapseHandler {
		public void onCollapse(View v);

		public void onExpand(View v);
	}

	public void setCollapseHandler(CollapseHandler handler) {
		this.collapseHandler = handler;
	}

	@Override
	public void performCollapse(boolean hasFocus) {
		// Without a handler the library collapses; with one, only focus loss is reported and
		// gaining focus does nothing here.
		if (collapseHandler == null)
			super.performCollapse(hasFocus);
		else if (!hasFocus) {
			collapseHandler.onCollapse(this);
		}
	}

	public String getFirstLineText() {
		Editable edit = getText();
		Layout line = getLayout();
		if (edit != null && line != null) {
			int end = line.getLineVisibleEnd(0);
			StringBuilder sb = new StringBuilder();
			TokenCompleteTextView.TokenImageSpan[] spans = edit.getSpans(0, end, TokenCompleteTextView.TokenImageSpan.class);
			for (TokenCompleteTextView.TokenImageSpan span : spans) {
				UserData data = (UserData) span.getToken();
				if (data != null)
					sb.append(TextUtils.isEmpty(data.getName()) ? data.getEmail() : data.getName() + ",");
			}
			// With 5 tokens and 2 spans on line one, the result is "A,B,...".
			if (getObjects().size() - spans.length > 0)
				sb.append("...");
			return sb.toString();
		}
		// Returns null before a layout exists or when there is no text.
		return null;
	}
}
