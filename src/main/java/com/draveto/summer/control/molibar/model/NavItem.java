package com.draveto.summer.control.molibar.model;

public class NavItem {
	private String type;

	private String color;

	private String icon;

	private String text;

	private String pull;

	private String onclick;

	private String eventType;

	public void setType(String arg0) {
		this.type = arg0;
	}

	public void setColor(String arg0) {
		this.color = arg0;
	}

	public void setIcon(String arg0) {
		this.icon = arg0;
	}

	public void setText(String arg0) {
		this.text = arg0;
	}

	public void setPull(String arg0) {
		this.pull = arg0;
	}

	public void setOnclick(String arg0) {
		this.onclick = arg0;
	}

	public void setEventType(String arg0) {
		this.eventType = arg0;
	}

	public String getPull() {
		return pull;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getColor() {
		return color;
	}

	public String getIcon() {
		return icon;
	}

	public String getEventType() {
		return eventType;
	}

	public String getOnclick() {
		return onclick;
	}

	public String getBackgroundColor() {
		return null;
	}
}
