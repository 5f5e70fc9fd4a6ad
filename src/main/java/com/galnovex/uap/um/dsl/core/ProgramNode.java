/*
 * A script node in the DSL tree that holds a Fragmentization, merges fragments up the tree and
 * prints itself as indented tag text.
 */
package com.galnovex.uap.um.dsl.core;

import com.galnovex.uap.um.dsl.Fragmentization;

/**
 * 表达脚本语言的节点。例如javascript等节点
 * 
 */
public class ProgramNode extends UNode {

	Fragmentization frag = new Fragmentization();

	public ProgramNode(String n) {
		super(n);
	}

	public ProgramNode(String n, UNode parent) {
		super(n, parent);
	}

	public Fragmentization getFrag() {
		return frag;
	}

	@Override
	public Object getCode() {
		return null;
	}

	@Override
	public Object getObject() {
		return null;
	}

	@Override
	public UNode clone(boolean childs) {
		return copyTo(new ProgramNode(this.getName()), childs);
	}

	/**
	 * 合并脚本节点碎片
	 */
	public void merge() {
		// Depth first: each child's own descendants are merged into it before its fragments are
		// merged into this node, so fragments flow upward; every child must be a ProgramNode, as
		// convertProgramNode ensures.
		for (int i = 0; i < this.getChilds().length(); i++) {
			ProgramNode n = (ProgramNode) this.getChild(i);
			if (n.getChilds().length() > 0) {
				n.merge();
			}
			this.getFrag().merge(n.getFrag());
		}
	}

	@Override
	public String toString() {
		return toString(true);
	}

	@Override
	public String toString(boolean isContractContent) 
	{
		return toString(isContractContent, "");
	}

	@Override
	public String toString(boolean isContractContent, String spacecode) 
	{
		StringBuffer result = new StringBuffer();

		// 前置缩进+标签名称
		result.append(spacecode + "<" + this.getName());

		UAttributeCollection attrs = this.getAttributes();
		UNodeCollection childs = null;
		// With isContractContent false the children are left out, so a node that has only children
		// prints as a self-closing tag.
		if (isContractContent) {
			childs = this.getChilds();
		}

		// 属性
		if (!UAttributeCollection.isEmpty(attrs)) {
			result.append(" " + attrs.toString());
		}
		String newText = (this.getContent() == null) ? "" : this.getContent();
		newText = newText.trim();
		// Content is trimmed first, so whitespace-only content also gives a self-closing tag such
		// as <a/>; each level of nesting adds one tab of indent.
		if (StdList.isEmpty(childs) && (newText.isEmpty())) {
			// 自动闭合的标签
			result.append("/>\n");
		} else {
			// 非自动闭合的标签(标签内换行、闭合缩进、另起一行)
			result.append(">");
			// 子标签内缩进+换行
			if (!StdList.isEmpty(childs)) {
				result.append("\n");
				result.append(childs.toString(isContractContent,
						spacecode + "\t"));
			}
			// 包含内容
			if (!newText.isEmpty()) {
				result.append(newText);
			}
			// 后置方括号缩进+标签名称>
			result.append(spacecode + "</" + this.getName() + ">\n");
		}
		return result.toString();
	}
}
