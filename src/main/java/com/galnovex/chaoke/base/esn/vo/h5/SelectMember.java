/*
 * Mutable settings object for a member-selection page, with plain getters and setters and no
 * validation or coupling between fields. Nothing keeps select_num at or below max_num, and every
 * field except canDel starts at 0 or null.
 */
package com.galnovex.chaoke.base.esn.vo.h5;

/**
 * 选人vo
 */
public class SelectMember   {
	protected  int qzid;  //圈子id
	protected String mode;  //模式
	protected  int max_num;  //最大选择人
	protected  int select_num; //已选择人;
	protected String nav_title; //标题
	protected String nav_color ;  //主题色
	protected String multi;   //handle_multi_select 表示提交时操作多个人  handle_select 一个人
	protected  int type;
	/**
	 * Starts true, so a newly built object counts as deletable until setCanDel(false) is called.
	 */
	private boolean canDel = true;  //表示是否可被删除

	
	public int getQzid() {
		return qzid;
	}
	public void setQzid(int qzid) {
		this.qzid = qzid;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public int getMax_num() {
		return max_num;
	}
	public void setMax_num(int max_num) {
		this.max_num = max_num;
	}
	public int getSelect_num() {
		return select_num;
	}
	public void setSelect_num(int select_num) {
		this.select_num = select_num;
	}
	public String getNav_title() {
		return nav_title;
	}
	public void setNav_title(String nav_title) {
		this.nav_title = nav_title;
	}
	public String getNav_color() {
		return nav_color;
	}
	public void setNav_color(String nav_color) {
		this.nav_color = nav_color;
	}
	public String getMulti() {
		return multi;
	}
	public void setMulti(String multi) {
		this.multi = multi;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isCanDel() {
		return canDel;
	}
	public void setCanDel(boolean canDel) {
		this.canDel = canDel;
	}
	
	
}
