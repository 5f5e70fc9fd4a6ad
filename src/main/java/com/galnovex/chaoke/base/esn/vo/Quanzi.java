/*
 * Gson model of one circle and its nested sub-circles. qz_id, qz_name and short_name are mapped
 * explicitly, and the other fields bind by their own names. Several int flags are exposed as
 * boolean tests, some true for any positive value and others only for exactly 1. equals and
 * hashCode use the same field set, leaving out isMarker and feedMarkerText.
 */
package com.galnovex.chaoke.base.esn.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Quanzi{

	/**
	 * Gson reads these three fields from snake_case JSON keys; the remaining fields need JSON keys
	 * spelled exactly like the field names.
	 */
	@SerializedName("qz_id")
	private int qzId;

	@SerializedName("qz_name")
	private String qzName;

	@SerializedName("short_name")
	private String shortName;

	/**
	 * Stored as int and tested with "> 0", so 2 counts as true here, while iswatermark,
	 * isSaleSpace and isOrgSub count only the value 1.
	 */
	private int isMainQz;
	
	private int isOuter;
	
	private List<Quanzi> subChildren;

	private int qz_instance_id;

	private boolean isDefault;

	private boolean isRed;

	private boolean isAdmin;

	private boolean isFeedType;

	private int iswatermark;

	/**
	 * Defaults to true, so an object built without this key still reports jumpToMain.
	 */
	private boolean jumpToMain = true;

	private boolean isMarker;

	private String feedMarkerText;

	private int isSaleSpace;

	private int isOrgSub;

	private int diworkType;

	private String tenantId;

    public boolean isMarker() {
		return isMarker;
	}

	public void setMarker(boolean marker) {
		isMarker = marker;
	}

	public String getFeedMarkerText() {
		return feedMarkerText;
	}

	public void setFeedMarkerText(String feedMarkerText) {
		this.feedMarkerText = feedMarkerText;
	}

	public boolean isJumpToMain() {
		return jumpToMain;
	}

	public void setJumpToMain(boolean jumpToMain) {
		this.jumpToMain = jumpToMain;
	}

	public int getQzId() {
		return qzId;
	}

	public void setQzId(int qzId) {
		this.qzId = qzId;
	}

	public String getQzName() {
		return qzName;
	}

	public void setQzName(String qzName) {
		this.qzName = qzName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public boolean isMainQz() {
		return isMainQz > 0;
	}

	public void setIsMainQz(int isMainQz) {
		this.isMainQz = isMainQz;
	}
	
	public boolean isOuter() {
		return isOuter > 0;
	}
	
	public void setIsOuter(int isOuter) {
		this.isOuter = isOuter;
	}

	public List<Quanzi> getSubChildren() {
		return subChildren;
	}

	public void setSubChildren(List<Quanzi> subChildren) {
		this.subChildren = subChildren;
	}

	public int getQz_instance_id() {
		return qz_instance_id;
	}

	public void setQz_instance_id(int qz_instance_id) {
		this.qz_instance_id = qz_instance_id;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean aDefault) {
		isDefault = aDefault;
	}

	/**
	 * Returns the isRed flag, which setRed sets.
	 */
	public boolean isOnCloudAccount() {
		return isRed;
	}

	public void setRed(boolean red) {
		isRed = red;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean admin) {
		isAdmin = admin;
	}

	public boolean isShowWaterMark() {
		return iswatermark == 1;
	}

	public boolean isFeedType() {
		return isFeedType;
	}

	public void setFeedType(boolean isFeedType) {
		this.isFeedType = isFeedType;
	}

	public void setIswatermark(int iswatermark) {
		this.iswatermark = iswatermark;
	}

	public boolean isSaleSpace() {
		return isSaleSpace == 1;
	}

	public void setIsSaleSpace(int isSaleSpace) {
		this.isSaleSpace = isSaleSpace;
	}

	public boolean isOrgSub() {
		return isOrgSub == 1;
	}

	public void setIsOrgSub(int isOrgSub) {
		this.isOrgSub = isOrgSub;
	}

	public int getDiworkType() {
		return diworkType;
	}

	public void setDiworkType(int diworkType) {
		this.diworkType = diworkType;
	}

	/**
	 * diworkType 0, 1 and 2 select space, group and company. Any other value makes all three tests
	 * false.
	 */
	public boolean isDiworkGroup(){
		return diworkType == 1;
	}

	public boolean isDiworkCompany(){
		return diworkType == 2;
	}

	public boolean isSpace(){
		return diworkType == 0;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * Compares every field except isMarker and feedMarkerText. subChildren is compared by
	 * List.equals, which recurses into each child circle.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		Quanzi quanzi = (Quanzi) o;
		return qzId == quanzi.qzId && isMainQz == quanzi.isMainQz && isOuter == quanzi.isOuter
				&& qz_instance_id == quanzi.qz_instance_id && isDefault == quanzi.isDefault && isRed == quanzi.isRed
				&& isAdmin == quanzi.isAdmin && isFeedType == quanzi.isFeedType && iswatermark == quanzi.iswatermark
				&& isSaleSpace == quanzi.isSaleSpace && isOrgSub == quanzi.isOrgSub && jumpToMain == quanzi.jumpToMain
				&& diworkType == quanzi.diworkType && (qzName != null ? qzName.equals(quanzi.qzName) : quanzi.qzName
				== null) && (tenantId != null ? tenantId.equals(quanzi.tenantId) : quanzi.tenantId == null)
				&& (shortName != null ? shortName.equals(quanzi.shortName) : quanzi.shortName == null) && (subChildren != null ? subChildren
				.equals(quanzi.subChildren) : quanzi.subChildren == null);
	}

	@Override
	public int hashCode() {
		// Folds in the same fields as equals with the usual 31 multiplier, booleans as 1 or 0 and
		// null references as 0, so equal objects hash alike.
		int result = qzId;
		result = 31 * result + (qzName != null ? qzName.hashCode() : 0);
		result = 31 * result + (shortName != null ? shortName.hashCode() : 0);
		result = 31 * result + isMainQz;
		result = 31 * result + isOuter;
		result = 31 * result + (subChildren != null ? subChildren.hashCode() : 0);
		result = 31 * result + qz_instance_id;
		result = 31 * result + (isDefault ? 1 : 0);
		result = 31 * result + (isRed ? 1 : 0);
		result = 31 * result + (isAdmin ? 1 : 0);
		result = 31 * result + (isFeedType ? 1 : 0);
		result = 31 * result + iswatermark;
		result = 31 * result + isSaleSpace;
		result = 31 * result + isOrgSub;
		result = 31 * result + (jumpToMain ? 1 : 0);
		result = 31 * result + diworkType;
		result = 31 * result + (tenantId != null ? tenantId.hashCode() : 0);
		return result;
	}
}
