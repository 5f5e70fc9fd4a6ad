package com.draveto.summer.control.molibar.model;

import java.util.List;

public class Navigation {
	private String text;

	private String textColor;

	private String lineColor;

	private String backgroundColor;

	private String backgroundImage;

	private List<NavItem> navItems;

	private String type;

	public void setText(String arg0) {
		this.text = arg0;
	}

	public void setTextColor(String arg0) {
		this.textColor = arg0;
	}

	public void setLineColor(String arg0) {
		this.lineColor = arg0;
	}

	public void setBackgroundColor(String arg0) {
		this.backgroundColor = arg0;
	}

	public void setBackgroundImage(String arg0) {
		this.backgroundImage = arg0;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setNavItems(List<NavItem> arg0) {
		this.navItems = arg0;
	}

	public void setType(String arg0) {
		this.type = arg0;
	}

	public String getTextColor() {
		return textColor;
	}

	public String getType() {
		return type;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public String getText() {
		return text;
	}

	public String getLineColor() {
		return lineColor;
	}

	public List<NavItem> getNavItems() {
		return navItems;
	}
}
