/*
 * Assembles request URLs and parameter maps for a red packet web API from one shared instance.
 * Each URL method starts from the same HTTPS host and appends a fixed path. It then adds the
 * caller's values URL-encoded as UTF-8, as query parameters or, for the city lookup, as a path
 * segment. The two map methods copy TokenData fields into a new HashMap on each call, under the
 * key names the server expects. Nothing is kept between calls, so the methods can be used in any
 * order.
 */
package com.ralnebex.redpacketsdk.utils;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.bean.TokenData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Build the URL string for API request.
 */
public class ApiUrlBuilder {
	/**
	 * volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
	 * built object.
	 */
	private static volatile ApiUrlBuilder instance = null;

	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from creating two instances.
	 */
	public static ApiUrlBuilder getInstance() {
		if (instance == null) {
			synchronized (ApiUrlBuilder.class) {
				if (instance == null) {
					instance = new ApiUrlBuilder();
				}
			}
		}
		return instance;
	}

	private ApiUrlBuilder() {
	}

	/**
	 * 获取RP签名参数
	 *
	 * @param tokenData TokenData object.
	 * @return 返回数据
	 */
	public  HashMap<String, String> getAuthParams(TokenData tokenData) {
		HashMap<String, String> params = new HashMap<String, String>();
		// authMethod must be non-null, since equals is called on it. Any value other than the two
		// compared here returns an empty map, and null TokenData fields become null map values.
		if (tokenData.authMethod.equals("AUTH_METHOD_EASE_MOB")) {
			params.put("orgName", tokenData.orgName);
			params.put("appName", tokenData.appName);
			params.put("imUserId", tokenData.imUserId);
			params.put("imToken", tokenData.imToken);
			params.put("userId", tokenData.appUserId);
		} else if (tokenData.authMethod.equals("AUTH_METHOD_YTX")) {
			params.put("appId", tokenData.appId);
			// For this method the userName field, not an id field, is sent under imUserId.
			params.put("imUserId", tokenData.userName);
			params.put("imToken", tokenData.imToken);
			params.put("timestamp", tokenData.timestamp);
		}

		return params;
	}

	/**
	 * 获取注册参数
	 *
	 * @param tokenData TokenData实体数据
	 * @return 返回数据
	 */
	public  HashMap<String, String> getRegisterParams(TokenData tokenData) {
		HashMap<String, String> params = new HashMap<String, String>();
		// All five keys are sent whatever the auth method is; unset fields become null values.
		params.put("partner", tokenData.authPartner);
		params.put("user_id", tokenData.appUserId);
		params.put("timestamp", tokenData.timestamp);
		params.put("reg_hongbao_user", tokenData.autoRegister);
		params.put("sign", tokenData.authSign);
		return params;
	}

	/**
	 * 获取详情URL
	 *
	 * @param id       红包ID
	 * @param userName 用户名
	 * @return 详情URL
	 */
	public  String getDetailUrl(String id, String userName, int offset, int length) {
		StringBuilder builder = new StringBuilder();

		try {
			// A null id makes URLEncoder.encode throw NullPointerException. Example: id "a b",
			// userName "", offset 0 and length 20 give
			// /api/hongbao/detail?ID=a+b&Offset=0&Length=20 after the host, because a space
			// encodes to '+' and an empty user name is left out.
			builder.append("https://rpv2.ralnebex.com")
					.append("/api/hongbao/detail")
					.append("?ID=")
					.append(URLEncoder.encode(id, "UTF-8"));
			if (!TextUtils.isEmpty(userName)){
				builder.append("&UserId=").append(URLEncoder.encode(userName + "", "UTF-8"));
			}
			builder.append("&Offset=").append(URLEncoder.encode(offset + "", "UTF-8"))
					.append("&Length=").append(URLEncoder.encode(length + "", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime must support UTF-8, so this branch does not run in practice. If
			// it did, the URL built up to the failing step would be returned.
			e.printStackTrace();
		}

		return builder.toString();
	}


	/**
	 * 获取检查红包是否全部领取
	 *
	 * @param id 红包ID
	 * @return URL
	 */
	public String getCheckUrl(String id) {
		StringBuilder builder = new StringBuilder();
		try {
			builder.append("https://rpv2.ralnebex.com")
					.append("/api/hongbao/check")
					.append("?ID=")
					.append(URLEncoder.encode(id, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}

	/**
	 * 获取我收到的红包列表
	 */
	public String getReceivedUrl(int offset, int length) {
		StringBuilder builder = new StringBuilder();

		try {
			builder.append("https://rpv2.ralnebex.com")
					.append("/api/hongbao/received")
					.append("?Offset=")
					.append(URLEncoder.encode(offset + "", "UTF-8"))
					.append("&Length=")
					.append(URLEncoder.encode(length + "", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}


	/**
	 * 获取我发出的红包列表
	 */
	public String getSentUrl(int offset, int length) {
		StringBuilder builder = new StringBuilder();

		try {
			builder.append("https://rpv2.ralnebex.com")
					.append("/api/hongbao/sent")
					.append("?Offset=")
					.append(URLEncoder.encode(offset + "", "UTF-8"))
					.append("&Length=")
					.append(URLEncoder.encode(length + "", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}


	/**
	 * 获取红包广告详情
	 */
	public String getAdDetailUrl(String id) {
		StringBuilder builder = new StringBuilder();

		try {
			builder.append("https://rpv2.ralnebex.com")
					.append("/api/hongbao/ad-detail")
					.append("?ID=")
					.append(URLEncoder.encode(id, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}

	/**
	 * 获取易支付卡bin查询
	 */
	public String getCardBinUrl(String id) {
		StringBuilder builder = new StringBuilder();

		try {
			// The id argument is sent as the Prefix parameter.
			builder.append("https://rpv2.ralnebex.com")
					.append("/api/hongbao/payment/card-bin")
					.append("?Prefix=")
					.append(URLEncoder.encode(id, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}

	/**
	 * 获取易支付订单确认
	 */
	public String getBillUrl(String id) {
		StringBuilder builder = new StringBuilder();

		try {
			// The id argument is sent as the BillRef parameter.
			builder.append("https://rpv2.ralnebex.com")
					.append("/api/hongbao/payment/bill")
					.append("?BillRef=")
					.append(URLEncoder.encode(id, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}


	/**
	 * 获取入口省的数据
	 */
	public String getProvinceUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append("https://rpv2.ralnebex.com")
				.append("/xy/bank/prov");
		return builder.toString();
	}

	/**
	 * 根据省份获取城市数据
	 *
	 * @param prov 省份
	 * @return URL
	 */
	public String getCityUrl(String prov) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("https://rpv2.ralnebex.com")
				.append("/xy/bank/prov/");
		try {
			// prov becomes a path segment, so "ab c" gives /xy/bank/prov/ab+c/city.
			buffer.append(URLEncoder.encode(prov, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// This sits outside the try, so /city is appended even if encoding had failed.
		buffer.append("/city");
		return buffer.toString();
	}


	/**
	 * 获取支行数据，参数:银行卡号,银行提额返回的带省市的字样,银行的城市返回的带省市的字样
	 *
	 * @return URL
	 */
	public String getSubBankUrl(String cno, String bankNo,
								String bankName) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("https://rpv2.ralnebex.com")
				.append("/xy/bank/subbank")
				.append("?cno=");
		try {
			// None of the three values may be null, and each one is encoded separately.
			buffer.append(URLEncoder.encode(cno, "UTF-8"))
					.append("&bankno=")
					.append(URLEncoder.encode(bankNo, "UTF-8"))
					.append("&bankname=")
					.append(URLEncoder.encode(bankName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}



}
