package com.galnovex.uap.um.dsl.core;

public enum AttributeType {
	STRING, INTEGER, DOUBLE, UNKNOWN
}
