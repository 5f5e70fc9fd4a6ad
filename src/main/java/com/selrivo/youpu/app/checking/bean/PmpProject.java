package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PmpProject implements Serializable {
	private String ProjectCode;
	private String ProjectName;
	private String ProjectType;
	private ArrayList<PmpSection> sections;
	private boolean IsPmp;
	private String signIn_dateTime;

	/**
	 * @return the signIn_dateTime
	 */
	public String getSignIn_dateTime() {
		return signIn_dateTime;
	}

	/**
	 * @param signIn_dateTime
	 *            the signIn_dateTime to set
	 */
	public void setSignIn_dateTime(String signIn_dateTime) {
		this.signIn_dateTime = signIn_dateTime;
	}

	/**
	 * @return the ProjectCode
	 */
	public String getProjectCode() {
		return ProjectCode;
	}

	/**
	 * @param ProjectCode
	 *            the ProjectCode to set
	 */
	public void setProjectCode(String projectCode) {
		ProjectCode = projectCode;
	}

	/**
	 * @return the ProjectName
	 */
	public String getProjectName() {
		return ProjectName;
	}

	/**
	 * @param ProjectName
	 *            the ProjectName to set
	 */
	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

	/**
	 * @return the ProjectType
	 */
	public String getProjectType() {
		return ProjectType;
	}

	/**
	 * @param ProjectType
	 *            the ProjectType to set
	 */
	public void setProjectType(String projectType) {
		ProjectType = projectType;
	}

	/**
	 * @return the IsPmp
	 */
	public boolean isPmp() {
		return IsPmp;
	}

	/**
	 * @param IsPmp
	 *            the IsPmp to set
	 */
	public void setIsPmp(boolean isPmp) {
		// The setter is setIsPmp while the getter is isPmp, and both work on the same field.
		IsPmp = isPmp;
	}

	/**
	 * @return the sections
	 */
	public ArrayList<PmpSection> getSections() {
		return sections;
	}

	/**
	 * @param sections
	 *            the sections to set
	 */
	public void setSections(ArrayList<PmpSection> sections) {
		this.sections = sections;
	}

	public PmpProject() {
		super();
		// sections starts as an empty list, so getSections is non-null unless setSections is given
		// null.
		sections = new ArrayList<PmpSection>();
	}
}
