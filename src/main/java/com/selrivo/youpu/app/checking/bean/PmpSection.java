package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

/**
 * Id and name of one section, held in a PmpProject's section list.
 */
public class PmpSection implements Serializable {
	private String SectionId;
	private String SectionName;

	/**
	 * @return the SectionId
	 */
	public String getSectionId() {
		return SectionId;
	}

	/**
	 * @param SectionId
	 *            the SectionId to set
	 */
	public void setSectionId(String sectionId) {
		SectionId = sectionId;
	}

	/**
	 * @return the SectionName
	 */
	public String getSectionName() {
		return SectionName;
	}

	/**
	 * @param SectionName
	 *            the SectionName to set
	 */
	public void setSectionName(String sectionName) {
		SectionName = sectionName;
	}

}
