/*
 * Holds the WallSpaceEntity list returned by a wall-space search next to the status code and
 * message kept by ReceivedResult, and prints each entry on its own line ahead of the inherited
 * text.
 */
package com.galnovex.sns.im.wallspace.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 查询微空间结果的列表bean
 */

public class WSSearchListResult extends ReceivedResult {

	/** 查询微空间结果的列表bean **/
	private List<WallSpaceEntity> wsList = new ArrayList<WallSpaceEntity>();

	public WSSearchListResult(int statusCode, String msg) {
		super(statusCode, msg);
	}

	public WSSearchListResult(int statusCode, List<WallSpaceEntity> wsList, String msg) {
		super(statusCode, msg);
		// The list is stored as passed, so a null here makes addSpaceEntity do nothing and leaves
		// toString with the inherited text only.
		this.wsList = wsList;
	}

	/**
	 * 获取微空间结果列表
	 *
	 */
	public List<WallSpaceEntity> getWsList() {
		return wsList;
	}

	public void setWsList(List<WallSpaceEntity> statusList) {
		this.wsList = statusList;
	}

	public void addSpaceEntity(WallSpaceEntity status) {
		if (wsList != null) {
			wsList.add(status);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (wsList != null) {
			for (WallSpaceEntity status : wsList) {
				builder.append(status.toString() + "\n");
			}
		}
		builder.append(super.toString());
		return builder.toString();
	}
}
