/*
 * Markup node whose code form is its own string; it has no object form and clones into a new
 * MarkupNode.
 */
package com.galnovex.uap.um.dsl.core;

/**
 * 标记语言节点。例如xml、html、xhtml 等节点
 * 
 */
public class MarkupNode extends UNode {

	public MarkupNode(String n) {
		super(n);
	}

	@Override
	public Object getCode() {

		return this.toString();
	}

	@Override
	public Object getObject() {
		return null;
	}

	@Override
	public UNode clone(boolean childs) {
		return copyTo(new MarkupNode(this.getName()), childs);
	}
}
