/*
 * Holds one app entry's display settings, filled from JSON through Gson field names, and launches
 * the screen that matches its app_id. openApp maps known ids to activities, starting some of them
 * for a result with a request code the caller can tell apart. Unknown ids do nothing. getApp_type
 * treats a missing type as "1".
 */
package com.selrivo.youpu.vo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.app.announce.AnnounceList2Activity;
import com.selrivo.youpu.app.bookcar.CarActivity;
import com.selrivo.youpu.app.redpacket.RedPacketListActivity;
import com.selrivo.youpu.app.schedule2.NewScheduleActivity;
import com.selrivo.youpu.app.sign.SignActivity;
import com.selrivo.youpu.app.sign.SignGuideActivity;
import com.selrivo.youpu.app.talk.TalkActivity;
import com.selrivo.youpu.app.topic.TopicActivity;
import com.selrivo.youpu.app.toutiao.ToutiaoActivity;
import com.selrivo.youpu.app.vote.VoteActivity;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.selrivo.youpu.library.LibraryListActivity;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.micromail.ui.MemailActivity;

import java.io.Serializable;

public class AppData implements Serializable{
	
	private String app_id;//appid
	private String app_type;//1 原生应用，2：h5
    private String title;//应用显示名称
    private String icon;//应用logo
    private String url;//h5跳转地址
    private String color;
    private String pic;
    /**
     * The annotation names the same JSON key as the field, so it renames nothing now. It keeps the
     * key fixed if the field is ever renamed.
     */
    @SerializedName("androidDownload")
    private String androidDownload;
    private int statusBarStyle; //状态栏文字
    private String navShow;// 是否显示导航条
    private String navColor;
    private String supportHorizontal;// 是否支持横屏
    private int corner;
    private int newAnnounceNum;
    private String titleColor,tintColor; // 标题颜色,tint颜色

	/**
	 * app_id must be non-null, because a Java switch on a null String throws NullPointerException.
	 * Results go to activity: request code 1 for most screens, 2 for red packets, 4 for talk, and
	 * 0x101 (257) for "property". mainActivity is used only in the "165" case.
	 */
	public void openApp(Activity activity, MainActivity mainActivity) {
		
		switch (app_id) {
			case "85":
				activity.startActivityForResult(new Intent(activity, AnnounceList2Activity.class), 1);
				break;
			case "55":
				activity.startActivityForResult(new Intent(activity, MemailActivity.class), 1);
				break;
			case "45":
				activity.startActivity(new Intent(activity, TopicActivity.class));
				break;
			case "25":
				activity.startActivityForResult(new Intent(activity, NewScheduleActivity.class), 1);
				break;
			case "65":
				activity.startActivityForResult(new Intent(activity, VoteActivity.class), 1);
				break;
			case "50":
				Intent libIntent = new Intent(activity, LibraryListActivity.class);
				// Only the nav colour travels with this launch. The "23222" case below opens the
				// same activity but passes url under White_paper_info instead.
				libIntent.putExtra("nav_color", navColor);
				activity.startActivity(libIntent);
				break;
			case "23222":
				Intent intent = new Intent(activity, LibraryListActivity.class);
				intent.putExtra("White_paper_info", url);
				activity.startActivity(intent);
				break;
			case "160":
				activity.startActivityForResult(new Intent(activity, RedPacketListActivity.class), 2);
				break;
			case "165":
				activity.startActivityForResult(new Intent(activity, ToutiaoActivity.class), 1);
				// Called right after the start request rather than on its result, so the feed
				// refresh happens while the new screen opens.
				mainActivity.refreshFeed();
				break;
			case "185":
				// If no user info is loaded (null), the bind check is skipped and the talk screen
				// opens directly. Only a loaded user whose phone is not bound is sent to
				// BindPhoneActivity.
				UserData userData = UserInfoManager.getInstance().getUserInfo();
				// 电话未绑定
				if (userData != null && !userData.isPhoneBind()) {
					BindPhoneActivity.start(activity, false, userData.getMobilePhone(), "dudu");
				} else {
					activity.startActivityForResult(new Intent(activity, TalkActivity.class), 4);
				}

				break;
			case "205":
				// The stored flag defaults to false, so a user with no stored value sees the guide
				// screen. Nothing in this class writes the flag.
				boolean isChecked = SharedPreferencesUtil.getBoolean(activity, "sp_first_in_sign", false);
				if (isChecked)
					activity.startActivity(new Intent(activity, SignActivity.class));
				else
					activity.startActivity(new Intent(activity, SignGuideActivity.class));
				break;
			case "property":
				activity.startActivityForResult(new Intent(activity, CarActivity.class), 0x101);
				break;
			default:
				break;
		}
	}
	
	public String getApp_type() {
		// An empty or null type becomes "1" and is written back to the field. After that, later
		// reads and serialization see "1". setApp_type can still store an empty value, which the
		// next get replaces again.
		if(TextUtils.isEmpty(app_type)){
			app_type = "1";
		}
		return app_type;
	}

	public String getAndroidDownload() {
		return androidDownload;
	}

	public void setAndroidDownload(String androidDownload) {
		this.androidDownload = androidDownload;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	
	public int getNewAnnounceNum() {
		return newAnnounceNum;
	}

	public void setNewAnnounceNum(int newAnnounceNum) {
		this.newAnnounceNum = newAnnounceNum;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	
	public String getNavShow() {
		return navShow;
	}

	public void setNavShow(String navShow) {
		this.navShow = navShow;
	}

	public String getNavColor() {
		return navColor;
	}

	public void setNavColor(String navColor) {
		this.navColor = navColor;
	}

	public String getSupportHorizontal() {
		return supportHorizontal;
	}

	public void setSupportHorizontal(String supportHorizontal) {
		this.supportHorizontal = supportHorizontal;
	}

	public int getCorner() {
		return corner;
	}

	public void setCorner(int corner) {
		this.corner = corner;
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
	
	
}
