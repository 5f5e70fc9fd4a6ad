package com.galnovex.uap.um.core.nativeweb;

import org.json.JSONObject;

/**
 * A view of a native-web project: its id, controller and DSL page.
 */
public class NativeWebViewDefine {
	private String id;
	private String controller;
	private String dsl;

	/** The view of a project entry: "id", "controller", "dsl". */
	public static NativeWebViewDefine parseViewDefine(JSONObject json) {
		NativeWebViewDefine d = new NativeWebViewDefine();
		d.id = json.optString("id");
		d.controller = json.optString("controller");
		d.dsl = json.optString("dsl");
		return d;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getController() {
		return controller;
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	public String getDsl() {
		return dsl;
	}

	public void setDsl(String dsl) {
		this.dsl = dsl;
	}
}
