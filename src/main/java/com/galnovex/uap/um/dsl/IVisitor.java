package com.galnovex.uap.um.dsl;

import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateException;

/**
 * Visits the nodes of a tree top-down; the node it returns takes the visited node's place.
 */
public interface IVisitor {
	UNode visit(UNode node) throws TemplateException;
}
