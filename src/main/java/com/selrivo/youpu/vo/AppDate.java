/*
 * Describes one app in the app menu, with server fields kept mostly as strings (the inline
 * comments show sample values), and opens the matching screen based on its id. openApp switches on
 * id and, depending on the case, starts an activity, starts one for a result, or does nothing for
 * unknown ids. Several cases first check shared state, such as the cloud-account flag, the
 * logged-in user or a stored preference. The "23222" case reads a JSON object embedded in url to
 * build navigation extras, and getApp_type treats a missing type as "1".
 */
package com.selrivo.youpu.vo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.selrivo.youpu.FeedActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.announce.AnnounceList2Activity;
import com.selrivo.youpu.app.bookcar.CarActivity;
import com.selrivo.youpu.app.redpacket.RedPacketListActivity;
import com.selrivo.youpu.app.schedule2.NewScheduleActivity;
import com.selrivo.youpu.app.sign.SignActivity;
import com.selrivo.youpu.app.sign.SignGuideActivity;
import com.selrivo.youpu.app.talk.TalkActivity;
import com.selrivo.youpu.app.topic.TopicListActivity;
import com.selrivo.youpu.app.toutiao.ToutiaoActivity;
import com.selrivo.youpu.app.vote.VoteActivity;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.selrivo.youpu.library.LibraryListActivity;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.micromail.ui.MemailActivity;
import com.galnovex.email.MailMainActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDate implements Serializable{
	
	private String icon;//"signajust.png",
	private String id;//"251",
	private String is_home;//"1",
	private String lowest_ver;//"1.0",
	private String mtime;//"1455251392",
	private String name;//"签到调整",
	private String navColor;
	private String highest_ver;
	private String navShow;
	private String supportHorizontal;
	private String power;//"1",
	private String qz_id;//"0",
	private String packagetype;//"0",
	private String url;
	private String display;//显示方式 1-代表微店铺；2-代表精选应用
	private int display_order;
	private String app_type;
	private String classify_id;//": "0",
	private String is_new_first; //是否是toper的应用
	private String androidTarget;
	private String app_company;//: "admin",
	private String des; // 描述
	private int newAnnounceNum;
	private int statusBarStyle;
	private String titleColor; 
	private String tintColor;
	private String open_appid;
	private int display_classify_order;
	
	/**
	 * id must be non-null, because a Java switch on a null String throws NullPointerException. The
	 * request codes are 1 for most screens, 2 for red packets, 4 for talk and 0x101 (257) for
	 * "property", so the calling activity's onActivityResult can tell them apart.
	 */
	public void openApp(Activity activity){
		
		switch (id) {
			case "85":
				activity.startActivityForResult(new Intent(activity, AnnounceList2Activity.class), 1);
				break;
			case "55":
				activity.startActivityForResult(new Intent(activity, MemailActivity.class), 1);
				break;
			case "45":
                // The title is read from resources at launch time and sent to TopicListActivity
                // together with topic_type 1.
                String title= activity.getString(R.string.topic);
			    Intent intent = new Intent(activity, TopicListActivity.class);
                intent.putExtra("topic_type", 1);
                intent.putExtra("title", title);
                activity.startActivity(intent);
				break;
			case "50":
				Intent libIntent = new Intent(activity,LibraryListActivity.class);
				libIntent.putExtra("nav_color", navColor);
		        activity.startActivity(libIntent);
				break;
			case "25":
				activity.startActivityForResult(new Intent(activity, NewScheduleActivity.class), 1);
				break;
			case "65":
				activity.startActivityForResult(new Intent(activity, VoteActivity.class), 1);
				break;
			case "23222"://白皮书
				Intent intentPr = new Intent(activity,LibraryListActivity.class);
				try {
					// Everything from the first '{' to the end of url is parsed as one JSON
					// object. For example, a url ending in {"second_type":3,"parent_title":"A"}
					// gives third_type 3 and parent_title "A". A missing key gives 0 or an empty
					// string through optInt and optString.
					int index = url.indexOf("{");
					String createjson = url.substring(index);
					JSONObject jobj = new JSONObject(createjson);
					// These extras are added only after parsing succeeds. The JSON second_type
					// becomes third_type here, while this intent's own second_type is fixed at 0.
					intentPr.putExtra("from_type", 1);
					intentPr.putExtra("first_type", 1);
					intentPr.putExtra("second_type", 0);
					intentPr.putExtra("third_type", jobj.optInt("second_type"));
					intentPr.putExtra("parent_title", jobj.optString("parent_title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intentPr.putExtra("White_paper_info", url);
				// The colour is fixed here, unlike case "50", which forwards this entry's
				// navColor.
				intentPr.putExtra("nav_color", "#3399ff");
		        activity.startActivity(intentPr);
				break;
			case "160":
				Intent _intent = null;
				// Red packets open only for a cloud account. Otherwise _intent stays null and
				// nothing starts.
				if(UserInfoManager.getInstance().isOnCloudAccount()){
					_intent = new Intent(activity, RedPacketListActivity.class);
				}				
				if(_intent!=null)
					activity.startActivityForResult(_intent, 2);
				break;
			case "165":
				activity.startActivityForResult(new Intent(activity, ToutiaoActivity.class), 1);
				// Sent right after the start request rather than on its result. Receivers
				// registered for this action get the feed update signal while the new screen
				// opens.
				Intent broad = new Intent();
				broad.setAction("android.intent.action.UPDATEFEEDS");
				activity.sendBroadcast(broad);
				break;
			case "185":
				// If no user info is loaded (null), the bind check is skipped and the talk screen
				// opens. Only a loaded user whose phone is not bound is sent to BindPhoneActivity.
				UserData userData = UserInfoManager.getInstance().getUserInfo();
				// 电话未绑定
				if (userData != null && !userData.isPhoneBind()) {
					BindPhoneActivity.start(activity, false, userData.getMobilePhone(), "dudu");
				} else {
					activity.startActivityForResult(new Intent(activity, TalkActivity.class), 4);
				}

				break;
			case "205":
				// The flag defaults to false, so a user with no stored value is shown the guide
				// screen. Nothing here writes the flag.
				boolean isChecked = SharedPreferencesUtil.getBoolean(activity,"sp_first_in_sign", false);
				if (isChecked)
					activity.startActivity(new Intent(activity, SignActivity.class));
				else 
					activity.startActivity(new Intent(activity, SignGuideActivity.class));
				break;
			case "210":
					activity.startActivity(new Intent(activity, MailMainActivity.class));
				break;
			case "-1":
				// "-1" is a handled id and opens the feed screen directly.
				activity.startActivity(new Intent(activity, FeedActivity.class));
				break;
			case "property":
				activity.startActivityForResult(new Intent(activity, CarActivity.class), 0x101);
				break;
			default:
				break;
		}
		
		
	}
	
	public String getApp_type() {
		// An empty or null type is replaced with "1" and stored back, so the field keeps "1" for
		// later reads and serialization.
		if(TextUtils.isEmpty(app_type)){
			app_type = "1";
		}
		return app_type;
	}

	public String getApp_company() {
		return app_company;
	}

	public void setApp_company(String app_company) {
		this.app_company = app_company;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public String getClassify_id() {
		return classify_id;
	}
	public void setClassify_id(String classify_id) {
		this.classify_id = classify_id;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public int getDisplay_order() {
		return display_order;
	}
	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}
	public String getHighest_ver() {
		return highest_ver;
	}
	public void setHighest_ver(String highest_ver) {
		this.highest_ver = highest_ver;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIs_home() {
		return is_home;
	}
	public void setIs_home(String is_home) {
		this.is_home = is_home;
	}
	public String getLowest_ver() {
		return lowest_ver;
	}
	public void setLowest_ver(String lowest_ver) {
		this.lowest_ver = lowest_ver;
	}
	public String getMtime() {
		return mtime;
	}
	public void setMtime(String mtime) {
		this.mtime = mtime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNavColor() {
		return navColor;
	}
	public void setNavColor(String navColor) {
		this.navColor = navColor;
	}
	public String getPower() {
		return power;
	}
	public void setPower(String power) {
		this.power = power;
	}
	public String getQz_id() {
		return qz_id;
	}
	public void setQz_id(String qz_id) {
		this.qz_id = qz_id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getNewAnnounceNum() {
		return newAnnounceNum;
	}

	public void setNewAnnounceNum(int newAnnounceNum) {
		this.newAnnounceNum = newAnnounceNum;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getNavShow() {
		return navShow;
	}

	public int getStatusBarStyle() {
		return statusBarStyle;
	}

	public void setStatusBarStyle(int statusBarStyle) {
		this.statusBarStyle = statusBarStyle;
	}

	public String getTintColor() {
		return tintColor;
	}

	public void setTintColor(String tintColor) {
		this.tintColor = tintColor;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public void setNavShow(String navShow) {
		this.navShow = navShow;
	}

	public String getSupportHorizontal() {
		return supportHorizontal;
	}

	public void setSupportHorizontal(String supportHorizontal) {
		this.supportHorizontal = supportHorizontal;
	}

	public String getAndroidTarget() {
		return androidTarget;
	}

	public void setAndroidTarget(String androidTarget) {
		this.androidTarget = androidTarget;
	}

	public int getDisplay_classify_order() {
		return display_classify_order;
	}

	public void setDisplay_classify_order(int display_classify_order) {
		this.display_classify_order = display_classify_order;
	}

	public String getIs_new_first() {
		return is_new_first;
	}

	public void setIs_new_first(String is_new_first) {
		this.is_new_first = is_new_first;
	}

	public String getPackagetype() {
		return packagetype;
	}

	public void setPackagetype(String packagetype) {
		this.packagetype = packagetype;
	}

	public String getOpen_appid() {
		return open_appid;
	}

	public void setOpen_appid(String open_appid) {
		this.open_appid = open_appid;
	}

}
