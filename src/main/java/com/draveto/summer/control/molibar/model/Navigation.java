package com.draveto.summer.control.molibar.model;

import java.util.List;

/**
 * The navigation bar of a summer window, as config.json describes it.
 */
public class Navigation {
	private String type;
	private String text;
	private String textColor;
	private String lineColor;
	private String backgroundColor;
	private String backgroundImage;
	private List<NavItem> navItems;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getLineColor() {
		return lineColor;
	}

	public void setLineColor(String lineColor) {
		this.lineColor = lineColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public List<NavItem> getNavItems() {
		return navItems;
	}

	public void setNavItems(List<NavItem> navItems) {
		this.navItems = navItems;
	}
}
