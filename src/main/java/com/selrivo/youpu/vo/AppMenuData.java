/*
 * A menu category with its id, name and order, and the AppDate entries listed under it, all held
 * in public fields.
 */
package com.selrivo.youpu.vo;

import java.util.List;

public class AppMenuData {
	public AppMenuData(){
		
	}

	public String classifyId;
	public String classifyName;
	public String classifyOrderNum;
	public List<AppDate> menuDatas;

}
