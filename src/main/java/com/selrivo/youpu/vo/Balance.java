/*
 * Gson-mapped balance result: an amount, an is_yyfax flag, a YYfax object read from the YYfax key,
 * and a link read from the moreurl key.
 */
package com.selrivo.youpu.vo;

import com.google.gson.annotations.SerializedName;

public class Balance {
	@SerializedName("YYfax")
	private YYfax yyFax;
	@SerializedName("is_yyfax")
	private int isYyfax;
	private float amount;
	@SerializedName("moreurl")
	private String moreUrl;

	public YYfax getYyFax() {
		return yyFax;
	}

	public void setYyFax(YYfax yyFax) {
		this.yyFax = yyFax;
	}
	
	/**
	 * 获取余额
	 * @return
	 */
	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	/**
	 * 获取是否是短信平台
	 * @return
	 */
	public boolean getIsYyfax() {
		// Any positive stored value counts as true, so 2 from the JSON gives true, while 0 or a
		// negative value gives false.
		return isYyfax > 0;
	}
	
	public void setIsYyfax(boolean isYyfax) {
		if (isYyfax) {
			this.isYyfax = 1;
		} else {
			this.isYyfax =0;
		}
	}

	/**
	 * 获取套餐购买链接
	 * @return
	 */
	public String getMoreUrl() {
		return moreUrl;
	}

	public void setMoreUrl(String moreUrl) {
		this.moreUrl = moreUrl;
	}
}
