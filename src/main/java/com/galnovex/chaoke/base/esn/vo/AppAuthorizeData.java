/*
 * Response object for an app authorization request: it extends BaseRespBean and adds a data member
 * holding one AppAuthorizeInfo. Gson fills the nested object from JSON. act_detail and warm_detail
 * are mapped to camel-case fields through @SerializedName, and getHasPower turns the numeric power
 * flag into a boolean.
 */
package com.galnovex.chaoke.base.esn.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 应用授权信息响应对象
 */
public class AppAuthorizeData extends BaseRespBean {
	
	public static class AppAuthorizeInfo implements Serializable {
		/**
		 * Kept as the raw number from the response; callers read it only as a boolean through
		 * getHasPower.
		 */
		private int hasPower;
		/**
		 * Stays null when the response has no such key, because Gson leaves absent fields at their
		 * defaults.
		 */
		private String[] power_qz_list;
		private String account_detail;
		/**
		 * The annotation ties the JSON key act_detail to this field, so renaming the field does
		 * not affect parsing but changing the annotation does.
		 */
		@SerializedName("act_detail")
		private String actDetail;
		@SerializedName("warm_detail")
		private String warmDetail;
		private String exchange_center;
		private String send_user;
		private String send_group;
		private String detail_user;
		private String detail_group;
		private String api_user;
		private String user_detail;
		/**
		 * Defaults to 0 when the key is missing from the response.
		 */
		private int openapp_id;
		private String unit;
		
		public String getRain_detail() {
			return rain_detail;
		}

		public void setRain_detail(String rain_detail) {
			this.rain_detail = rain_detail;
		}
		public String getRain_tosend() {
			return rain_tosend;
		}

		public void setRain_tosend(String rain_tosend) {
			this.rain_tosend = rain_tosend;
		}

		/**
		 * Declared after their accessors, which makes no difference, since Gson matches fields by
		 * name and not by position.
		 */
		private  String rain_detail;
		private  String  rain_tosend;
		public int getOpenapp_id() {
			return openapp_id;
		}

		public void setOpenapp_id(int openapp_id) {
			this.openapp_id = openapp_id;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getApi_user() {
			return api_user;
		}

		public void setApi_user(String api_user) {
			this.api_user = api_user;
		}

		public String getUser_detail() {
			return user_detail;
		}

		public void setUser_detail(String user_detail) {
			this.user_detail = user_detail;
		}

		public String getSend_user() {
			return send_user;
		}

		public void setSend_user(String send_user) {
			this.send_user = send_user;
		}

		public String getSend_group() {
			return send_group;
		}

		public void setSend_group(String send_group) {
			this.send_group = send_group;
		}

		public String getDetail_user() {
			return detail_user;
		}

		public void setDetail_user(String detail_user) {
			this.detail_user = detail_user;
		}

		public String getDetail_group() {
			return detail_group;
		}

		public void setDetail_group(String detail_group) {
			this.detail_group = detail_group;
		}

		/**
		 * Only the value 1 yields true; 0, 2, -1 and an absent key, which leaves 0, all yield
		 * false.
		 */
		public boolean getHasPower() {
			return hasPower==1;
		}

		public void setHasPower(int hasPower) {
			this.hasPower = hasPower;
		}

		public String[] getPower_qz_list() {
			return power_qz_list;
		}

		public void setPower_qz_list(String[] power_qz_list) {
			this.power_qz_list = power_qz_list;
		}

		public String getAccount_detail() {
			return account_detail;
		}

		public void setAccount_detail(String account_detail) {
			this.account_detail = account_detail;
		}

		public String getExchange_center() {
			return exchange_center;
		}

		public void setExchange_center(String exchange_center) {
			this.exchange_center = exchange_center;
		}
		
		public String getActDetail() {
			return actDetail;
		}

		public void setActDetail(String actDetail) {
			this.actDetail = actDetail;
		}

		public String getWarmDetail() {
			return warmDetail;
		}

		public void setWarmDetail(String warmDetail) {
			this.warmDetail = warmDetail;
		}

	}

	/**
	 * Stays null if the response has no data object, so callers must check it before reading
	 * authorization details.
	 */
	private AppAuthorizeInfo data;

	public void setData(AppAuthorizeInfo data) {
		this.data = data;
	}

	public AppAuthorizeInfo getData() {
		return data;
	}

}
