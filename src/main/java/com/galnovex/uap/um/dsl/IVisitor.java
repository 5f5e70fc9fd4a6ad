package com.galnovex.uap.um.dsl;

public interface IVisitor {
	UNode visit(UNode arg0);
}
