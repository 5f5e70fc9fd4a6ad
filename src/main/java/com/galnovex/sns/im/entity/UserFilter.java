/*
 * A single shared instance decides which contact fields a list may show. Every field is shown when
 * the IM settings report users loaded in the customer; otherwise only the fields named in the
 * latest setAllowShowFeilds call are shown.
 */
package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.core.YYIMChatManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM搜索联系人相关的过滤管理类
 * 
 * 
 */
public class UserFilter {

	private static UserFilter instance = new UserFilter();
	/**
	 * Holds only true values; a field absent from the map counts as hidden.
	 */
	private Map<String, Boolean> enableFeild;

	private UserFilter() {
		enableFeild = new HashMap<String, Boolean>();
	}

	/***
	 * 获取UserFilter实例
	 * 
	 * @return UserFilter实例
	 */
	public static UserFilter getInstance() {
		return instance;
	}

	/***
	 * 检查列表中是否显示联系人的字段
	 * 
	 * @param field
	 *            需要过滤的字段
	 * @return true标识显示
	 */
	public boolean isAllowShowFeild(String field) {
		if (YYIMChatManager.getInstance().getYmSettings()
				.getUserLoadedInCustomer()) {
			return true;
		} else {
			return null == enableFeild.get(field) ? false : enableFeild
					.get(field);
		}
	}

	/***
	 * 设置显示联系人字段
	 * 
	 * @param fields
	 *            需要过滤的字段
	 */
	public void setAllowShowFeilds(List<String> fields) {
		// Replaces the previous set entirely; duplicates collapse, and a null list throws
		// NullPointerException after the old set has already been cleared.
		enableFeild.clear();
		for (String s : fields)
			enableFeild.put(s, true);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof UserFilter))
			return false;

		UserFilter that = (UserFilter) o;

		if (enableFeild != null ? !enableFeild.equals(that.enableFeild)
				: that.enableFeild != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return enableFeild != null ? enableFeild.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "UserFilter{" + "enableFeild=" + enableFeild + '}';
	}
}
