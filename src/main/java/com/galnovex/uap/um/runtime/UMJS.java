/*
 * Static services that script code calls by name, each taking a UMEventArgs that carries both the
 * calling UMActivity and the named arguments. Most of them first report themselves through
 * RTHelper.enterService, then look up a control on the activity by "controlid" or "id" and act on
 * it: editing text, focus, properties, animation, binding, creation and removal. Lookups that fail
 * in getProperty and invoke do not throw; they show a toast and return the message prefixed with
 * "$$UErrMsg$". DebugMgr state is shared: debug "begin" opens a record, getProperty adds UI values
 * to it, and debug "end" prints and discards it.
 */
package com.galnovex.uap.um.runtime;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galnovex.uap.um.animation.AnimatorFactory;
import com.galnovex.uap.um.animation.UMAnimatorListener;
import com.galnovex.uap.um.base.IUMListView;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.control.ImageSelector;
import com.galnovex.uap.um.control.UMWebView;
import com.galnovex.uap.um.core.DebugMgr;
import com.galnovex.uap.um.core.UAPMobileApplication;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMWindowActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.royalblue.order.CRTOrder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMJS {

	/**
	 * Key checked first by several lookups; when its value is empty they fall back to the "id"
	 * key.
	 */
	private static final String CONTROL_ID = "controlid";

	public static final String ID = "id";

	public static final String ANIMATIONS = "animations";

	private static final String _TAG = "tag";

	private static final String PARENT = "parent";

	private static final String ATTRIBUTES = "attributes";

	/**
	 * The activity is cast to UMWindowActivity, and "backstatus" is passed on as a string that
	 * defaults to "true".
	 */
	public static void addback(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "addback", evtArgs);
		UMActivity activity = evtArgs.getUMActivity();
		String backstatus = evtArgs.getString("backstatus", "true");
		((UMWindowActivity) activity).setBack_status(backstatus);
	}

	/**
	 * Clears the image selector's internal cache, then fires the callback named in the arguments.
	 */
	public static void cleanFile(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "cleanFile", evtArgs);
		ImageSelector.cleanInternalCache();
		RTHelper.execCallBack(evtArgs);
	}

	/**
	 * Deletes the one character before the cursor; for example, with the cursor at 3 the range
	 * [2,3) is removed, and with the cursor at 0 nothing changes.
	 */
	public static void deleteText(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "deleteText", evtArgs);
		UMActivity activity = evtArgs.getUMActivity();
		String control_id = evtArgs.getString(CONTROL_ID);
		View control;
		control = activity.getControl(!TextUtils.isEmpty(control_id) ? control_id
				: evtArgs.getString(ID));
		if ((control instanceof UMEditText)) {

			UMEditText edit = (UMEditText) control;
			if (edit.getSelectionStart() - 1 >= 0) {
				Editable edittable = edit.getText();
				edittable.delete(edit.getSelectionStart() - 1,
						edit.getSelectionStart());
			}

		}
	}

	/**
	 * Inserts "content" into an edit field, choosing the position from "index" or from the cursor.
	 */
	public static void insert(UMEventArgs evtArgs) {
		int index = 0;
		RTHelper.enterService(UMJS.class, "insert", evtArgs);
		UMActivity activity = evtArgs.getUMActivity();
		String control_id = evtArgs.getString(CONTROL_ID);
		View control;
		control_id = !TextUtils.isEmpty(control_id) ? control_id : evtArgs
				.getString(ID);
		Boolean use_documentfocus = false;
		// "index" is parsed with Integer.valueOf, so non-numeric text throws
		// NumberFormatException; without the key, the cursor rule below is used.
		if (evtArgs.containkey("index"))
			index = Integer.valueOf(evtArgs.getString("index")).intValue();
		else
			use_documentfocus = true;
		String content = null;
		if (evtArgs.containkey("content"))
			content = evtArgs.getString("content");
		control = activity.getControl(control_id);
		if ((control instanceof UMEditText)) {
			UMEditText edit = (UMEditText) control;

			// A focusable field inserts at its cursor; otherwise the content is appended at the
			// end.
			if (use_documentfocus.booleanValue()) {
				if (edit.focusable()) {
					edit.insertContent(edit.getSelectionStart(), content);
				} else {
					edit.insertContent(edit.getText().length(), content);
				}

			} else if (index > edit.getText().length()) {
				edit.insertContent(edit.getText().length(), content);

			} else {
                // The cursor is moved to the index before inserting, so the insertion and the
                // cursor agree.
                edit.setSelection(index);
				edit.insertContent(index, content);
			}
		}
	}

	public static void focus(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "focus", evtArgs);
		UMActivity activity = evtArgs.getUMActivity();
		String control_id = evtArgs.getString(CONTROL_ID);
		View control;
		control = activity.getControl(!TextUtils.isEmpty(control_id) ? control_id
				: evtArgs.getString(ID));
		if ((control instanceof UMEditText)) {

			UMEditText edit = (UMEditText) control;

			// Both focus flags are enabled first, because requestFocus is refused by a view that
			// cannot take focus.
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();

		}
	}
	
	public static void blur(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "blur", evtArgs);
		UMActivity activity = evtArgs.getUMActivity();
		String control_id = evtArgs.getString(CONTROL_ID);
		View control;
		control = activity.getControl(!TextUtils.isEmpty(control_id) ? control_id
				: evtArgs.getString(ID));
		if ((control instanceof UMEditText)) {

			UMEditText editText = (UMEditText) control;

			// Making the field unfocusable drops its focus, so the following requestFocus cannot
			// take it back.
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			editText.requestFocus();
			// Setting touch-mode focus back to true also makes the view focusable again in
			// Android, so the user can still tap into the field later.
			editText.setFocusableInTouchMode(true);
		}
	}

	/**
	 * The id "activity" (any case) sends every argument to the activity itself; any other id is
	 * looked up as a control.
	 */
	public static void setProperty(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "setProperty", evtArgs);
		UMActivity activity = evtArgs.getUMActivity();
		String control_id = evtArgs.getString(CONTROL_ID);
		control_id = !TextUtils.isEmpty(control_id) ? control_id : evtArgs
				.getString(ID);
		if (control_id.equalsIgnoreCase("activity")) {
			setActivityProperty(evtArgs);
		} else {
			View control = activity.getControl(control_id);

			// A missing control is only logged, with a hint if an id differing only in case
			// exists; the UMThirdControl check below then skips it.
			if (control == null) {
				View v = activity.getControlIgnoreCase(control_id);
				if (v != null) {
					ULog.logJS("您试图设置(set)一个不存在的控件[" + control_id
							+ "]的属性，但系统检测到一个相似的控件["
							+ UMActivity
									.getIdByView(activity.findViewById(v
											.getId())) + "]，请确保id的大小写正确");
				} else {
					ULog.logJS("您试图设置一个不存在的控件[" + control_id + "]的属性");
				}
			}

			// Every key except exactly "id" is forwarded as a property, including "controlid", and
			// the set is applied in one call only when it is not empty.
			if (control instanceof UMThirdControl) {
				Iterator<String> iter = evtArgs.keySet().iterator();
				UMAttributeSet property_Set = new UMAttributeSet();
				while (iter.hasNext()) {
					String key = iter.next();
					if (!key.equals(ID))
						property_Set.put(key, evtArgs.getString(key));
				}
				if (property_Set.size() > 0) {
					((UMThirdControl) control).setProperty(property_Set);
				}

			}

		}
	}

	@SuppressWarnings("deprecation")
	private static void setActivityProperty(UMEventArgs evtArgs) {
		UMActivity activity = evtArgs.getUMActivity();
		Iterator<String> iter = evtArgs.keySet().iterator();

		while (iter.hasNext()) {
			String key = iter.next();
			if (!key.equals(ID))
				activity.setProperty(key, evtArgs.getString(key));

		}

	}

	/**
	 * Builds one AnimatorSet from the "animations" JSON array for the control named by "id". If
	 * either key, the array or the control is missing, it returns without calling exitService.
	 */
	public static void animation(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "animation", evtArgs);
		if (evtArgs.containkey(ID) && evtArgs.containkey(ANIMATIONS)) {
			JSONArray animations = evtArgs.getJSONArray(ANIMATIONS);
			if (animations == null || animations.length() == 0)
				return;
			String control_id = evtArgs.getString(ID);
			UMActivity activity = evtArgs.getUMActivity();
			View control = activity.getControl(control_id);
			if (control == null) {
				return;
			}
			AnimatorSet set = new AnimatorSet();
			AnimatorSet.Builder setbuilder = null;
			for (int i = 0; i < animations.length(); i++) {
				JSONObject animationinfo = animations.optJSONObject(i);
				// Entries that are not JSON objects are skipped and do not become the anchor
				// animator.
				if (animationinfo == null)
					continue;
				Animator ators = AnimatorFactory.getAnimator(animationinfo,
						control);

				// The first animator becomes the anchor and every later one is attached with
				// with(), so for three entries all three start together.
				if (setbuilder == null) {
					setbuilder = set.play(ators);
				} else {
					setbuilder.with(ators);
				}
			}
			// A completion listener is added only when the arguments name a callback.
			if (evtArgs.containkey("callback")) {
				set.addListener(new UMAnimatorListener(evtArgs));
			}
			set.start();
			RTHelper.exitService(UMJS.class, "animation", evtArgs);
		}
	}

	/**
	 * Returns the named property of a UMThirdControl. Each of the three failure cases shows a
	 * centred toast and returns "$$UErrMsg$" followed by the message, so callers must check for
	 * that prefix.
	 */
	public static String getProperty(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "getProperty", evtArgs);
		UMActivity activity = evtArgs.getUMActivity();
		String id = evtArgs.getString(ID);

		String propertyName = evtArgs.getString("propertyName");
		View control = activity.getControl(id);

		String propertyValue = null;
		if (control == null) {
			View v = activity.getControlIgnoreCase(id);
			if (v != null) {
				String err = "您试图获取(get)一个不存在的控件[" + id + "]的属性["
						+ propertyName
						+ "]，但系统检测到一个相似的控件["
						+ UMActivity.getIdByView(activity.findViewById(v.getId()))
						+ "]，请确保id的大小写正确";
				Toast alert = Toast.makeText(activity.getApplicationContext(),
						err, 5);
				alert.setGravity(Gravity.CENTER, 0, 0);
				alert.show();
				propertyValue = "$$UErrMsg$" + err;
			} else {
				String err = "访问了一个不存在的控件[id为" + id + "]的属性["
						+ propertyName + "]";
				Toast alert = Toast.makeText(activity.getApplicationContext(),
						err, Toast.LENGTH_LONG);
				alert.setGravity(Gravity.CENTER, 0, 0);
				alert.show();
				propertyValue = "$$UErrMsg$" + err;
			}
		} else if (control instanceof UMThirdControl) {
			UMThirdControl c = (UMThirdControl) control;

			propertyValue = c.getProperty(propertyName);
			if (propertyValue != null) {
				try {

					// A property that was read successfully is recorded as UI metadata for the
					// debug session, which debug "end" appends to its output.
					DebugMgr.getInstance().addUIMetaData(id, propertyName,
							propertyValue);

				} catch (JSONException e) {

					// A failure to record is only printed; the value is still returned.
					e.printStackTrace();
				}
			} else {
				String err = "访问的控件[id为" + id + "]的属性[" + propertyName + "]不存在";
				Toast alert = Toast.makeText(activity.getApplicationContext(),
						err, Toast.LENGTH_LONG);
				alert.setGravity(Gravity.CENTER, 0, 0);
				alert.show();
				propertyValue = "$$UErrMsg$" + err;
			}

		} else {
			String err = "不能正确获取控件[id为" + id + "]的属性[" + propertyName + "]值";
			Toast alert = Toast.makeText(activity.getApplicationContext(), err,
					Toast.LENGTH_LONG);
			alert.setGravity(Gravity.CENTER, 0, 0);
			alert.show();
			propertyValue = "$$UErrMsg$" + err;
		}

		return propertyValue;
	}

	/**
	 * "actionid" must pass check before the action is run on the activity; the return value is
	 * always "success".
	 */
	public static String callAction(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "callAction", evtArgs);
		evtArgs.check("actionid");
		evtArgs.getUMActivity().run(evtArgs.getString("actionid"));
		return "success";
	}

	public static String push(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "push", evtArgs);
		try {
			// "isDataBinding", when present, overrides "isbinding", and the resulting flag is used
			// when setting the context.
			boolean isBinding = evtArgs.getBoolean("isbinding", true);
			if (evtArgs.containkey("isDataBinding")) {
				isBinding = evtArgs.getBoolean("isDataBinding", isBinding);
			}
			if (evtArgs.containkey("context")) {
				evtArgs.getUMActivity().setUMContext(
						evtArgs.getString("context"), isBinding);
			}
			if (evtArgs.containkey("document")) {
				String document = evtArgs.getString("document");
				JSONObject o = new JSONObject(document);

				// "document" maps control ids to objects, each of which holds an "attributes"
				// object; ids with no control are skipped.
				Iterator<String> iterator = o.keys();
				while (iterator.hasNext()) {
					String controlId = iterator.next();
					// A control that is not a UMThirdControl throws ClassCastException here, which
					// the catch below rethrows as an Error.
					UMThirdControl thirdControl = (UMThirdControl) evtArgs
							.getUMActivity().getControl(controlId);
					if (thirdControl == null)
						continue;
					JSONObject controlvalue = o.getJSONObject(controlId);
					JSONObject attributeValues = controlvalue
							.getJSONObject(ATTRIBUTES);
					Iterator<String> propertyNames = attributeValues.keys();
					while (propertyNames.hasNext()) {
						String propertyname = propertyNames.next();
						// "id" is excluded here ignoring case, and missing values are set as empty
						// strings.
						if (!propertyname.equalsIgnoreCase(ID)) {
							String value = attributeValues.optString(
									propertyname, "");
							thirdControl.setProperty(propertyname, value);
						}
					}
				}

			}
		} catch (Exception e) {
			// Wrapping the exception in Error makes any JSON or cast failure unchecked for the
			// caller.
			throw new Error(e);
		}

		return "success";
	}

	public static void runjs(UMEventArgs evtArgs) {
		evtArgs.check("func");
		// The default "main" runs the function in the activity's container; any other id must name
		// a UMWebView, and an id with no control is ignored.
		String controlId = evtArgs.getString(CONTROL_ID, "main");
		UMActivity act = evtArgs.getUMActivity();
		if (act != null) {
			if (controlId.equalsIgnoreCase("main")) {
				act.getContainer().exec(
						evtArgs.popString("func", "noname"), "", evtArgs);
			} else {

				UMWebView web = (UMWebView) act
						.getControl(controlId);
				if (web != null) {

					web.exec(evtArgs.getString("func"), evtArgs);

				}
			}
		}
	}

	/**
	 * Re-runs data binding for the named container and everything beneath it; the control is cast
	 * to ViewGroup.
	 */
	public static void refresh(UMEventArgs evtArgs) {
		String containerId = evtArgs.getString(ID);
		UMActivity activity = evtArgs.getUMActivity();
		ViewGroup container = (ViewGroup) activity.getControl(containerId);
		setAttachInfo(container, activity);
	}

	/**
	 * Walks the tree depth first, binding each view before its children. For a container with
	 * children A and B, the order is the container, then A's subtree, then B's subtree.
	 */
	private static void setAttachInfo(View v, UMActivity activity) {
		if (v != null) {
			if (v != null && (v instanceof IBindingAble)) {

				((IBindingAble) v).getBinder().dataBinding();

			}
			if (v instanceof ViewGroup) {

				ViewGroup viewGroup = (ViewGroup) v;

				int childCount = viewGroup.getChildCount();

				for (int i = 0; i < childCount; ++i) {
					View child = viewGroup.getChildAt(i);
					setAttachInfo(child, activity);
				}
			}
		}
	}

	public static void debug(UMEventArgs evtArgs) throws JSONException {
		// The "id" argument names a registered debug session; getJSONObject throws JSONException
		// if it is unknown.
		evtArgs.check("debug");
		String type = evtArgs.getString("debug", "");
		String jsName = evtArgs.getString("id", "");
		DebugMgr debugMgr = DebugMgr.getInstance();
		JSONObject all_debuginfo = debugMgr.getAllDebugs();
		JSONObject jsonjs = all_debuginfo.getJSONObject(jsName);
		// "begin" resets the collected UI metadata and moves the session into the running set,
		// where getProperty records values.
		if (type.equalsIgnoreCase("begin")) {
			jsonjs.put("debug_UIMetaData", new JSONObject());
			jsonjs.put("debugRunning", true);
			debugMgr.getRunningDebugs().put(jsName, jsonjs);
		} else if (type.equalsIgnoreCase("end")) {
			String startJs = jsonjs.getString("js");
			String UIMetaData = jsonjs.getJSONObject(
					"debug_UIMetaData").toString();
			// The stored call text loses its last character and gets the metadata added as an
			// extra argument: "f(a)" becomes "f(a, {...})".
			String result = startJs.substring(0, startJs.length() - 1)
					+ ", " + UIMetaData + ")";
			ULog.logJSDebug(result);

			// The session is removed from both maps, so it must be registered again before another
			// "begin". Any type other than begin or end does nothing.
			debugMgr.getRunningDebugs().remove(jsName);
			debugMgr.getAllDebugs().remove(jsName);
		}
	}

	public static void showLoadingBar(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "showLoadingBar", evtArgs);
		UMActivity activity = evtArgs.getUMActivity();
		String opacity = evtArgs.getString("opacity");
		String background = evtArgs.getString("background");
		// The default spinner is used only when both "opacity" and "background" are empty.
		if (TextUtils.isEmpty(opacity) && TextUtils.isEmpty(background))
			activity.ShowSpinner();
		else
			activity.ShowSpinner(opacity, background);
	}

	public static void hideLoadingBar(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "hideLoadingBar", evtArgs);
		UMActivity activity = evtArgs.getUMActivity();
		activity.DismissSpinner();

	}

	public static String randomUUID(UMEventArgs evtArgs) {
		// A random UUID string in lower case.
		return UUID.randomUUID().toString().toLowerCase();
	}

	public static String getTimeTicks(UMEventArgs evtArgs) {
		// Milliseconds since the epoch, as a decimal string.
		long timestamp = System.currentTimeMillis();
		return String.valueOf(timestamp);
	}

	public static void setListProperty(UMEventArgs eventArgs) {
		RTHelper.enterService(UMJS.class, "setListProperty", eventArgs);

		UMActivity activity = eventArgs.getUMActivity();

		// This lookup uses the key "controlId", not "controlid" or "id".
		View item = activity.getControl(eventArgs.getString("controlId"));

		// The call is delegated only to a UMControl, which is then cast to IUMListView.
		if (item instanceof UMControl) {
			((IUMListView) item).setListProperty(eventArgs);

		}
	}

	/** A failed native call: its status ("code", "msg") is logged and shown. */
	public static void OnCallError(UMEventArgs args) {
		// For msg "timeout" and code "408", the text becomes "timeout (408)".
		String msg = args.getString("msg", "") + " (" + args.getString("code", "") + ")";
		ULog.writeLog("call error: " + msg);
		android.widget.Toast.makeText(args.getUMActivity(), msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static String getListProperty(UMEventArgs eventArgs) {
		RTHelper.enterService(UMJS.class, "getListProperty", eventArgs);
		String selectedIndex = "";
		UMActivity activity = eventArgs.getUMActivity();
		View item = activity.getControl(eventArgs.getString("controlId"));

		if (item instanceof UMControl) {
			// Returns "" when the control is not a UMControl.
			selectedIndex = ((IUMListView) item).getListProperty(eventArgs);
		}

		return selectedIndex;
	}

	/**
	 * Creates a control under "parent", which must be a ViewGroup or an Error is thrown. "tag" and
	 * "attributes" choose the control type and its initial properties.
	 */
	public static void createControl(UMEventArgs evtArgs)
			throws RoyalBlueException {
		RTHelper.enterService(UMJS.class, "createControl", evtArgs);
		evtArgs.check(PARENT);
		evtArgs.check(_TAG);
		UMActivity activity = evtArgs.getUMActivity();
		String parent = evtArgs.getString(PARENT);
		View parentview = activity.getControl(parent);
		if (parentview instanceof ViewGroup) {
			ViewGroup container = (ViewGroup) parentview;
			JSONObject attributeset = evtArgs.getJSONObject(ATTRIBUTES);
			String controlTag = getControlTag(evtArgs, attributeset);
			// Without an "id", a generated "unknown…" id is used.
			String id = evtArgs.getString(ID, ("unknown" +  UMActivity.genericId()));
			int existId = activity.getControlId(id);
			// An id that is already taken is only logged; creation still goes ahead under that id.
			if (existId > 0) {
				Log.v("createControl", "控件" + id + "[" + controlTag + "]已存在");
			}
			UMThirdControl ctrl = CRTOrder.createControl(activity, controlTag,
					id);
			// "END" (any case) appends the control; a numeric index inserts it at that position,
			// and a failed parse or a rejected index falls back to appending.
			String index = evtArgs.getString("index", "END");
			View ctrlView = (View) ctrl;
			if (index.equalsIgnoreCase("end"))
				container.addView(ctrlView);
			else {
				try {
					container.addView(ctrlView, Integer.parseInt(index));
				} catch (Exception e) {
					container.addView(ctrlView);
				}
			}
			UMAttributeSet attrs = new UMAttributeSet();
			// Every attribute value is turned into a string with optString before it is applied.
			Iterator<?> keys = attributeset.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				String value = attributeset.optString(key, "");
				attrs.put(key, value);
			}
			// The order is add to the parent, init, set properties, setup, then register the id on
			// the activity.
			ctrl.init();
			ctrl.setProperty(attrs);
			ctrl.setup();
			activity.registerControl(id, (View) ctrl);
			RTHelper.exitService(UMJS.class, "createControl", evtArgs);

		} else {
			throw new Error(evtArgs.getString(PARENT) + " is not a contain view");

		}

	}

	/**
	 * Maps a script tag to a control tag. "div" becomes "vdiv" or "hdiv" according to "layout"
	 * (default "vbox"), and any other layout keeps "div". "input" takes its "type" attribute, so
	 * type "password" gives "password" and no type gives "text".
	 */
	private static String getControlTag(UMEventArgs evtArgs,
			JSONObject attributeset) {
		String tag = evtArgs.getString(_TAG);
		if (tag.equalsIgnoreCase("div")) {
			String type = attributeset.optString("layout", "vbox");
			if (type.equalsIgnoreCase("vbox"))
				tag = "vdiv";
			else if (type.equalsIgnoreCase("hbox"))
				tag = "hdiv";

		}
		if (tag.equalsIgnoreCase("input")) {
			tag = attributeset.optString("type", "text");
		}
		return tag;
	}

	public static void removeControl(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "removeControl", evtArgs);
		// "controlid" is required; the activity does the removal.
		evtArgs.check(CONTROL_ID);
		evtArgs.getUMActivity().removeControl(evtArgs.getString(CONTROL_ID));
		RTHelper.exitService(UMJS.class, "removeControl", evtArgs);

	}
	
	public static void removeAllControl(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "removeControl", evtArgs);
		evtArgs.check(CONTROL_ID);
		// Removal is delegated to the activity's removeAllControl for the given "controlid".
		evtArgs.getUMActivity().removeAllControl(evtArgs.getString(CONTROL_ID));
		RTHelper.exitService(UMJS.class, "removeControl", evtArgs);

	}
	/**
	 * Empty content returns "" at once; "bytes" names the charset (default utf-8), and an unknown
	 * charset throws UnsupportedEncodingException. For example, "a b" encodes to "a+b".
	 */
	public static String urlEncode(UMEventArgs evtArgs) throws UnsupportedEncodingException{
		String content = evtArgs.getString("content", "");
		if (content.equals(""))
			return "";
		String bytes = evtArgs.getString("bytes", "utf-8");
		return URLEncoder.encode(content, bytes);
	}

	/**
	 * Reverses urlEncode under the same rules; "+" decodes to a space.
	 */
	public static String urlDecode(UMEventArgs evtArgs) throws UnsupportedEncodingException {

		String content = evtArgs.getString("content", "");
		if (content.equals(""))
			return "";
		String bytes = evtArgs.getString("bytes", "utf-8");
		return URLDecoder.decode(content, bytes);
		
	}
	/**
	 * "top" and "bottom" set the position, and anything else centres the toast; only "long" gives
	 * a long duration.
	 */
	public static void toast(UMEventArgs evtArgs) {
		String content = evtArgs.getString("msg", "");
		String position = evtArgs.getString("position", "");
		String duration = evtArgs.getString("duration", "short");
		UMActivity activity = evtArgs.getUMActivity();
		int duration_tmp = Toast.LENGTH_SHORT;
		if ("long".equals(duration))
			duration_tmp = Toast.LENGTH_LONG;
		Toast alert = Toast.makeText(activity.getApplicationContext(), content, duration_tmp);
		if (position.equals("top")) {
			alert.setGravity(Gravity.TOP, 0, 0);
		} else if (position.equals("bottom")) {
			alert.setGravity(Gravity.BOTTOM, 0, 0);
		} else {
			alert.setGravity(Gravity.CENTER, 0, 0);

		}
		alert.show();
	}
	
	public static String currentController(UMEventArgs eventArgs) {
		UMActivity activity = eventArgs.getUMActivity();
		// Joins the package name and the controller name with a dot.
		return activity.getPackageName() + "." + activity.getControllerName();
	}
	
	
	public static void clearImageLoader(UMEventArgs evtArgs) {
		((UAPMobileApplication) evtArgs.getUMActivity().getApplicationContext()).clearImageLoader();
	}
	
	/**
	 * Calls a no-argument method by name on a UMThirdControl. Failures put their text in "msg",
	 * which changes the caller's arguments, show it with toast, and return the "$$UErrMsg$" form.
	 */
	public static String invoke(UMEventArgs evtArgs) {
		RTHelper.enterService(UMJS.class, "invoke", evtArgs);
		String propertyValue = null;
		UMActivity activity = evtArgs.getUMActivity();
		String id = evtArgs.getString(ID);

		String methodName = evtArgs.getString("method");
		View control = activity.getControl(id);
		if (control == null) {
			View v = activity.getControlIgnoreCase(id);
			if (v != null) {
				String err = "您试图调用(invoke)一个不存在的控件[" + id + "]的方法["
						+ methodName
						+ "]，但系统检测到一个相似的控件["
						+ UMActivity.getIdByView(activity.findViewById(v.getId()))
						+ "]，请确保id的大小写正确";
				evtArgs.put("msg", err);
				toast(evtArgs);
				propertyValue = "$$UErrMsg$" + err;
			} else {
				String err = "访问了一个不存在的控件[id为" + id + "]的方法["
						+ methodName + "]";
				evtArgs.put("msg", err);
				toast(evtArgs);
				propertyValue = "$$UErrMsg$" + err;
			}
		} else if (control instanceof UMThirdControl) {
			// The method's result is cast to String.
			propertyValue = (String) invokeMethodOfView(control, id, methodName, evtArgs);
			
		} else {
			String err = "Sys Err:不能正确访问控件[id为" + id + "]的方法["
					+ methodName + "]";
			evtArgs.put("msg", err);
			toast(evtArgs);
			propertyValue = "$$UErrMsg$" + err;
		}

		return propertyValue;
	}

	/**
	 * Looks up a public no-argument method declared on the view's own runtime class;
	 * getDeclaredMethod does not search superclasses. Any failure is toasted and "" is returned.
	 */
	public static Object invokeMethodOfView(View view, String id, String methodName, UMEventArgs evtArgs) {
		Object returnValue = "";
		
		Method setmethod = null;
		Class<?> clss = view.getClass();

		try {
			setmethod = clss.getDeclaredMethod(methodName);
			// A non-public match is treated as not found and reaches the "not found" toast below.
			if (!Modifier.isPublic(setmethod.getModifiers())) {
				setmethod = null;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			evtArgs.put("msg", e.toString());
			toast(evtArgs);
		}

		if (setmethod != null) {
			setmethod.setAccessible(true);
			try {
				returnValue = setmethod.invoke(view);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				evtArgs.put("msg", e.toString());
				toast(evtArgs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				evtArgs.put("msg", e.toString());
				toast(evtArgs);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				evtArgs.put("msg", e.toString());
				toast(evtArgs);
			}

		}
		else
		{
			evtArgs.put("msg", "找不到控件[" + id + "]的方法[" + methodName + "]");
			toast(evtArgs);
		}
		
		return returnValue;
	}
	
	/**
	 * Invokes the first public method declared on the view's class whose name matches, whatever
	 * its parameters; "Err invoke" is returned when none matches, and reflection exceptions
	 * propagate.
	 */
	public static Object invokeMethod(View view,
			String methodName,Object value) throws ClassNotFoundException, NoSuchMethodException, 
			IllegalAccessException, IllegalArgumentException, InvocationTargetException{
	
		Object result = "Err invoke";
		Class<?> compClass = view.getClass();
		Method[] methods = compClass.getDeclaredMethods();
		
		for(int i=0;i<methods.length;i++){
			if(methodName.equals(methods[i].getName())
					&& Modifier.isPublic(methods[i].getModifiers())){
				Class<?>[] type = methods[i].getParameterTypes();
				Method method = methods[i];
				method.setAccessible(true);
				// With no parameters, no arguments are passed. With several parameters and an
				// Object[] value, the array is spread, so foo(String,int) with {"a",1} gets two
				// arguments. Otherwise the value is passed as the single argument.
				Object[] args = type.length == 0 ? new Object[0]
						: (type.length > 1 && value instanceof Object[]) ? (Object[]) value
						: new Object[] { value };
				result = method.invoke(view, args);
				break;
			}
		}
		
		return result;
	}


}
