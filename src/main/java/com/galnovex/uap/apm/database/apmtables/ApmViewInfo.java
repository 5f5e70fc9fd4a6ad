package com.galnovex.uap.apm.database.apmtables;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One opening of a page: window id, class, hash code of the page object, open / rendered / close times.
 */
@Table(name = "apm_view_info")
public class ApmViewInfo {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "windowid")
	private String windowid;
	@Column(name = "classname")
	private String classname;
	@Column(name = "hashcode")
	private int hashcode;
	@Column(name = "open_date")
	private long open_date;
	@Column(name = "rendered_date")
	private String rendered_date;
	@Column(name = "close_date")
	private String close_date;
	@Column(name = "app_version")
	private String app_version;
	@Column(name = "system_version")
	private String system_version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWindowid() {
		return windowid;
	}

	public void setWindowid(String windowid) {
		this.windowid = windowid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public int getHashcode() {
		return hashcode;
	}

	public void setHashcode(int hashcode) {
		this.hashcode = hashcode;
	}

	public long getOpen_date() {
		return open_date;
	}

	public void setOpen_date(long open_date) {
		this.open_date = open_date;
	}

	public String getRendered_date() {
		return rendered_date;
	}

	public void setRendered_date(String rendered_date) {
		this.rendered_date = rendered_date;
	}

	public String getClose_date() {
		return close_date;
	}

	public void setClose_date(String close_date) {
		this.close_date = close_date;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getSystem_version() {
		return system_version;
	}

	public void setSystem_version(String system_version) {
		this.system_version = system_version;
	}
}
