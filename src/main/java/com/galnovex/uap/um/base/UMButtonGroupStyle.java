package com.galnovex.uap.um.base;

public enum UMButtonGroupStyle {
	SINGLE
}
