/*
 * Models a user record built from JSON. Each factory overload packs its arguments into a
 * JSONObject and sends it through newInstance(JSONObject), which coerces muid and member_id to
 * integers, maps the object onto the fields with GsonUtils, then fills the avatar fields in
 * parseAvatar. String getters turn null into an empty string. Identity comes from getId, which
 * picks the first positive of muid, memberId, id and mid; equals, isSame, getMuid, the parcel form
 * and toISelectUser all build on it. Parcelling keeps only the id, mobile, name and avatar, in
 * that order.
 */
package com.galnovex.chaoke.base.esn.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.sns.im.entity.avatar.IUser;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UserData extends SubjectData implements Parcelable, Serializable {

	/**
	 * JSON keys shared by the factories, the parser and toISelectUser; MUID and MEMBER_ID are the
	 * two keys rewritten as integers before mapping.
	 */
	public static final String MUID = "muid";
	
	public static final String MEMBER_ID = "member_id";
	
	public static final  String ISDEPTLEADER = "isDeptLeader";
	
	/**
	 * 解析 数据{@link JSONObject}
	 * 
	 * @param obj
	 *            解析数据源
	 * @return 实例 {@link IllegalArgumentException} 解析异常则抛出
	 */
	public static UserData newInstance(String obj) throws JSONException {
		// Throws JSONException when the string is not a JSON object; otherwise it follows the
		// JSONObject path below.
		return newInstance(new JSONObject(obj));
	}

	/**
	 * 解析 数据{@link JSONObject}
	 * 
	 * @param obj
	 *            解析数据源
	 * @return 实例 {@link IllegalArgumentException} 解析异常则抛出
	 */
	public static UserData newInstance(JSONObject obj) {
		// Stays null for a null input, so callers get null rather than an exception in that case.
		UserData userData = null;
		if (obj == null) {

		} else {
			// muid 与 member_id 统一写成整型
			int muidIntValue =obj.optInt(MUID);
			// The optInt above turns a numeric string into an int and a missing or unparsable
			// value into 0; for example "muid":"15" becomes 15. The key is then rewritten, so the
			// int field always receives a number, the key is present afterwards even if it was
			// absent, and the caller's object is changed too.
			obj.remove(MUID);
			try {
				obj.put(MUID, muidIntValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Same rewrite for member_id; a missing key ends up as member_id 0, which getId treats
			// as absent.
			int memberIdInt = obj.optInt(MEMBER_ID);
			obj.remove(MEMBER_ID);
			try {
				obj.put(MEMBER_ID, memberIdInt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null result from GsonUtils.toObject counts as a parse failure: it is logged with
			// the JSON and thrown as IllegalArgumentException.
			userData = GsonUtils.toObject(obj, UserData.class);
			if (userData == null) {
				String msg = "UserData newInstance, parse error, json=" + obj.toString();
				MLog.e("UserData", msg);
				throw new IllegalArgumentException(msg);
			}
			// Runs after mapping because it only fills avatar fields that are still empty.
			userData.parseAvatar(obj);
		}
		return userData;
	}

	/**
	 * memberId is the second choice in getId; enterpriseId comes from instance_id and is compared
	 * by isSame.
	 */
	@SerializedName("member_id")
	private int memberId;
	@SerializedName("instance_id")
	private int enterpriseId;
	private int uid;
	private int muid;
	private String name;
	private String uname;
	private String pinyin;
	private int follow;
	private String mobile;
	private String sex;
	private String duty;
	private String email;
	/**
	 * Shared with the subclasses, which fall back to these when their own avatar fields are empty.
	 */
	protected String avatarStr;
	/**
	 * Starts as three null slots until parseAvatar or setAvatars replaces it, so its length is not
	 * fixed at 3.
	 */
	protected String[] avatarArr = new String[3];
	private String key;
	
	public static UserData newInstance(ISelectUser selectUser) throws JSONException {
		// ISelectUser ids are strings, so this takes the String overload, and optInt later
		// converts the id.
		return newInstance(selectUser.getId(), selectUser.getName(), selectUser.getAvatar());
	}
	
	public static UserData newInstance(IUser user) throws JSONException {
		return newInstance(user.getId(), user.getName(), user.getIcon());
	}
	
	/**
	 * mobile comes before uname here, unlike the String-id overloads, where uname is second.
	 */
	public static UserData newInstance(int muid,String mobile,String uname) throws JSONException {
		JSONObject obj  =  new JSONObject();
		obj.put(MUID, muid);
		obj.put("mobile", mobile);
		obj.put("uname", uname);
		return newInstance(obj);
	}
	
	public static UserData newInstance(int muid,String mobile,String uname,String avatar) throws JSONException {
		JSONObject obj  =  new JSONObject();
		obj.put(MUID, muid);
		obj.put("mobile", mobile);
		obj.put("uname", uname);
		obj.put("avatar", avatar);
		return newInstance(obj);
	}

	/**
	 * @param muid
	 *            用户id
	 * @param uname
	 *            用户名
	 * @param avatar
	 *            头像url
	 */
	public static UserData newInstance(String muid, String uname, String avatar) throws JSONException {
		// Passes nulls for the other fields; org.json put with a null value removes the key, so
		// those keys are absent from the object.
		return newInstance(muid, uname, avatar,
				null, null, null, null, null);
	}

	public static UserData newInstance(String muid, String uname,
			String avatar, String mobile, String deptId, String deptName, String isAdmin,
			String isDeptLeader) throws JSONException {
		
		// Inserts a null email between avatar and mobile to reach the 9-argument overload.
		return newInstance(muid, uname, avatar,null, mobile, deptId, deptName, isAdmin, isDeptLeader);
	}
	
	public static UserData newInstance(String muid, String uname,
			String avatar, String email, String mobile, String deptId, String deptName,
			String isAdmin,String isDeptLeader) throws JSONException {
		
		JSONObject obj  =  new JSONObject();
		// muid is stored as a string here; newInstance(JSONObject) converts it with optInt, so
		// "42" becomes 42 and a null muid becomes 0.
		obj.put(MUID, muid);
		obj.put("uname", uname);
		obj.put("email", email);
		obj.put("avatar", avatar);
		obj.put("dept_id",deptId);
		obj.put("mobile", mobile);
		obj.put("dept_name",deptName);
		obj.put("is_admin",isAdmin);
		obj.put(ISDEPTLEADER,isDeptLeader);
		return newInstance(obj);
	}
	
	public static UserData newInstance(String muid, String uname,
			String avatar, String email, String mobile, String deptId,String deptName, String isAdmin,
			String isDeptLeader,String isOutMail) throws JSONException {
		JSONObject obj  =  new JSONObject();
		obj.put(MUID, muid);
		obj.put("uname", uname);
		obj.put("email", email);
		obj.put("avatar", avatar);
		obj.put("dept_id",deptId);
		obj.put("mobile", mobile);
		obj.put("dept_name",deptName);
		obj.put("is_admin",isAdmin);
		obj.put("is_out_mail",isOutMail);
		obj.put(ISDEPTLEADER,isDeptLeader);
		return newInstance(obj);
	}
	
	/**
	 * @param muid
	 *            用户ID
	 * @param mobile
	 *            用户手机号
	 * @param uname
	 *            用户名
	 * @param avatar
	 *            头像
	 * @param is_admin
	 *            是否为超级管理员
	 * @param mobile_visibile
	 *            手机号码是否显示
	 */
	public static UserData newInstance(int muid, String mobile, String uname,
			String avatar, String is_admin, String mobile_visibile) throws JSONException {
		JSONObject obj  =  new JSONObject();
		obj.put(MUID, muid);
		obj.put("mobile", mobile);
		obj.put("uname", uname);
		obj.put("avatar", avatar);
		obj.put("is_admin",is_admin);
		obj.put("mobile_visibile",mobile_visibile);
		return newInstance(obj);
	}

	public static UserData newInstance(int muid, int uid, String uname,
			String[] avatar, String pname, int follow, String mobile,
			int dept_id, String dept_name, String sex, String duty, String email,
			String description, String success) throws JSONException {
		// Delegates with update_time 0.
		return newInstance(muid, uid, uname, avatar, pname, follow, mobile, dept_id, dept_name, sex,
				duty, email, description, success, 0);
	}
	
	public static UserData newInstance(int muid, int uid, String uname,
			String[] avatar, String pname, int follow, String mobile,
			int dept_id, String dept_name, String sex, String duty, String email,
			String description, String success, long update_time) throws JSONException {
		JSONObject obj  = new JSONObject();
		obj.put(MUID, muid);
		obj.put("uid", uid);
		obj.put("uname", uname);
		// A null avatar array still yields an empty JSONArray. parseAvatar then takes the array
		// branch, which leaves avatarArr with length 0 and avatarStr unset.
		JSONArray ags = new JSONArray();
		if(avatar!=null){
			for(String s : avatar){
				ags.put(s);
			}
		}
		obj.put("avatar",ags);
		obj.put("pinyin",pname);
		obj.put("follow",follow);
		obj.put("mobile",mobile);
		obj.put("dept_id",dept_id);
		obj.put("dept_name",dept_name);
		obj.put("sex",sex);
		obj.put("duty",duty);
		obj.put("email",email);
		obj.put("description",description);
		// The success argument is stored under is_admin.
		obj.put("is_admin",success);
		obj.put("updatetime",update_time);
		return newInstance(obj);
	}

	@Override
	public int getId() {
		// Priority is muid, memberId, id, then mid, and only positive values count. For example,
		// muid 0 with memberId 42 gives 42, and all non-positive values give -1.
		if (this.muid > 0) {
			return muid;
		} else if(this.memberId > 0) {
			return memberId;
		} else if(this.id > 0) {
			return id;
		} else if(this.mid > 0) {
			return mid;
		} else {
			return -1;
		}
	}
	
	@Override
	public String getStrId() {
		// Unlike getId, this looks only at muid and memberId and has no -1 fallback: with both at
		// 0 it returns "0".
		return muid > 0 ? String.valueOf(muid) : String.valueOf(memberId);
	}
	
	@Override
	public String getIs_admin() {
		return getNotNullStr(isAdmin);
	}
	
	public boolean isDeptLeader(){
		// Only the string "1" counts as true; null or any other value is false.
		return "1".equals(isDeptLeader);
	}

	@Override
	public String getName() {
		// Falls through uname, username, then name, skipping empty strings, and never returns
		// null.
		if (!TextUtils.isEmpty(uname)) {
			return uname;
		} else if (!TextUtils.isEmpty(username)) {
			return username;
		} else if (!TextUtils.isEmpty(name)) {
			return name;
		} else {
			return "";
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}

	private void parseAvatar(JSONObject obj) {
		// Skips when avatarStr is already non-empty. An "avatar" array is copied whole and its
		// first entry becomes avatarStr, while an empty array leaves avatarStr unset. Any other
		// value is read with optString (a missing key gives "") and wrapped in a one-element
		// array.
		if (TextUtils.isEmpty(avatarStr)) {
			JSONArray ags = obj.optJSONArray("avatar");
			if(ags != null){
				this.avatarArr = new String[ags.length()];
				for(int i = 0 ; i< ags.length(); i++){
					this.avatarArr[i] = ags.optString(i);
				}
				if(this.avatarArr.length > 0 ){
					this.avatarStr = this.avatarArr[0];
				}
			} else{
				avatarStr = obj.optString("avatar");
				this.avatarArr = new String[1];
				this.avatarArr[0] = avatarStr;
			}
		}
	}

	@Override
	public String getAvatar() {
		return getNotNullStr(avatarStr);
	}
	
	@Override
	public String[] getAvatars() {
		return avatarArr;
	}
	
	public void setAvatars(String avatar) {
		// Derives three sizes from one base; for example "a" gives a.thumb.jpg, a.middle.jpg and
		// a.big.jpg. An empty or null base gives three empty strings, and avatarStr takes the
		// first entry either way.
		this.avatarArr = new String[3];
		if(!TextUtils.isEmpty(avatar)){
			avatarArr[0] = avatar + ".thumb.jpg";
			avatarArr[1] = avatar + ".middle.jpg";
			avatarArr[2] = avatar + ".big.jpg";
		}
		else{
			avatarArr[0] = "";
			avatarArr[1] = "";
			avatarArr[2] = "";
		}
		this.avatarStr = avatarArr[0];
	}
	
	public int getQzId() {
		return qzId;
	}
	
	public void setQzId(int qzId) {
		this.qzId = qzId;
	}

	public String getPname() {
		return getNotNullStr(pinyin);
	}
	
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Deprecated
	public int getUid() {
		return uid;
	}
	
	public void setDeptId(int deptId){
		this.deptId = deptId;
	}

	public String getGname() {
		return getNotNullStr(agname);
	}

	public int getMuid() {
		// Returns getId, not the muid field, so it can yield memberId, id, mid or -1 when muid is
		// not positive.
		return getId();
	}
	
	public void setMuid(int muid) {
		this.muid = muid;
	}
	
	public int getMemberType() {
		return memberType;
	}
	
	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}
	
	public int getFollow() {
		return follow;
	}
	
	public void setFollow(int follow) {
		this.follow = follow;
	}
	
	public int getFollowStatus() {
		return followStatus;
	}
	
	public String getMobilePhone() {
		return getNotNullStr(mobile);
	}
	
	public void setMobilePhone(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public int getMobileVisible() {
		return mobileVisibile;
	}
	
	public String getTelPhone() {
		return getNotNullStr(phone);
	}
	
	public void setTelPhone(String phone) {
		this.phone = phone;
	}
	
	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public int getDeptId() {
		return deptId;
	}
	
	public String getDeptName() {
		return getNotNullStr(deptName);
	}
	
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getSex() {
		return getNotNullStr(sex);
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getCompany() {
		return getNotNullStr(company);
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDuty() {
		return getNotNullStr(duty);
	}
	
	public void setDuty(String duty) {
		this.duty = duty;
	}
	
	@Override
	public String getEmail() {
		return getNotNullStr(email);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDesc() {
		return getNotNullStr(description);
	}
	
	public int getSpcNum() {
		return spcNum;
	}
	
	public int getFavNum() {
		return favNum;
	}

	public int getFlwNum() {
		return flwNum;
	}
	
	public void setFlwNum(int flwNum){
		this.flwNum = flwNum;
	}
	
	public int getFannum() {
		return fanNum;
	}

	public boolean isPhoneBind() {
		return mobileBind;
	}
	
	public void setPhoneBind(boolean mobileBind) {
		this.mobileBind = mobileBind;
	}
	
	public boolean isEmailBind() {
		return emailBind;
	}
	
	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public String getKey() {
		return getNotNullStr(key);
	}

	@Override
	public boolean isMobileHidden() {
		// True only when mobileVisibile is exactly 1; getMobileVisible exposes the raw value.
		return mobileVisibile == 1;
	}

	@Override
	public String getMobile() {
		return getNotNullStr(mobile);
	}

	public String getOrgName() {
		return orgName;
	}
	
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	

	private String agname;
	@SerializedName("dept_id")
	private int deptId;
	@SerializedName("spcnum")
	private int spcNum;
	@SerializedName("favnum")
	private int favNum;
	@SerializedName("flwnum")
	private int flwNum;
	@SerializedName("fannum")
	private int fanNum;
	private String description;
	private String username;
	@SerializedName("dept_name")
	private String deptName;
	@SerializedName("organization_name")
	private String orgName;
	@SerializedName("mobile_bind")
	private boolean mobileBind;
	
	private String phone;
	private int mid;
	private String jobNumber;// 工号
	@SerializedName("email_bind")
	private boolean emailBind;
	@SerializedName("is_admin")
	private String isAdmin;
	private String company; // 公司
	@SerializedName("mobile_visibile")
	private int mobileVisibile;
	@SerializedName("updatetime")
	private long updateTime;
	@SerializedName("member_type")
	private int memberType;
	@SerializedName("followstatus")
	private int followStatus;
	@SerializedName("qz_id")
	private int qzId;
	private int id;
	
	private String isDeptLeader;
	

	/**
	 * Rebuilds through the four-value factory, reading int, string, string, string in the same
	 * order writeToParcel writes them; every other field comes back at its default.
	 */
	public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {

		@Override
		public UserData createFromParcel(Parcel source) {
			UserData userData = null;
			try {
				userData = UserData.newInstance(source.readInt(), // muid
						source.readString(), // mobile
						source.readString(), // uname
						source.readString() // avatarstr
						);
			} catch (JSONException e) {
			}

			// Null when the factory throws JSONException.
			return userData;
		}

		@Override
		public UserData[] newArray(int size) {
			return new UserData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes getId, so a user with only memberId 42 is read back with muid 42, and one with no
		// positive id comes back with muid -1.
		dest.writeInt(getId()); // muid
		dest.writeString(getMobilePhone()); // mobile
		dest.writeString(getName()); // uname
		dest.writeString(getAvatar()); // avatarstr
	}

	@Override
	public boolean equals(Object o) {
		// Equal when super.equals matches, when both share the same positive getId, or when this
		// email is non-empty and equals the other's; anything that is not a UserData is unequal.
		if (o instanceof UserData)
			return super.equals(o) || 
					getId() > 0 && o instanceof UserData && getId() == ((UserData) o).getId() || 
					!TextUtils.isEmpty(getEmail()) && getEmail().equals(((UserData) o).getEmail());
		else
			return false;
	}

	public ISelectUser toISelectUser() {
		return new ISelectUser() {

			@Override
			public String getName() {
				return UserData.this.getName();
			}

			@Override
			public String getId() {
				// A positive getId is used as text. Otherwise the id is read from mObject, first
				// under muid and then under member_id, and "-1" is returned when mObject is null.
				String userId = "";
				int id = UserData.this.getId();
				if(id > 0){
					userId = String.valueOf(id);
				} else{
					if(mObject == null){
						userId = "-1";
					} else{
						userId = mObject.optString(MUID);
						if(TextUtils.isEmpty(userId)){
							userId = mObject.optString(MEMBER_ID);
						}
					}
				}
				return userId;
			}

			@Override
			public String getAvatar() {
				return UserData.this.getAvatar();
			}

			@Override
			public ISelectUser.MType getType() {
				return ISelectUser.MType.USER;
			}
		};
	}
	
	private String getNotNullStr(String str){
		// Maps both null and "" to "", so the getters that use it never return null.
		return TextUtils.isEmpty(str) ? "" : str;
	}
	
	public boolean isSame(UserData oldUser) {
		// Compares getMuid (that is, getId) and enterpriseId; a null argument gives false.
		return oldUser != null && this.getMuid() == oldUser.getMuid() &&
				this.enterpriseId == oldUser.getEnterpriseId();
	}
	
	public int getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	
	@Override
	public String toString() {
		// Serialises the whole object with GsonUtils, so the text is JSON rather than a short
		// summary.
		return GsonUtils.toJson(this);
	}
	
}
