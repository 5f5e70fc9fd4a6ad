package com.galnovex.uap.um.dsl.core;

public enum NodeType {
	Markup
}
