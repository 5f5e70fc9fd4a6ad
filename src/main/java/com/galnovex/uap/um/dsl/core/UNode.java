/*
 * Represents one element of a markup-like tree: a name, text content, an attribute collection and
 * an ordered child collection, with parent links set by addChilds, before and after. Subclasses
 * supply the payload through getCode, getObject and clone(boolean), and copyTo does the shared
 * copying. The tree is written out as tag text by toString, by toDSLString (content escaped with
 * CoreBase.dslEncoding) and by the indented toFormatString. It is rewritten by accept, which lets
 * a visitor replace, drop or expand each node from the top down. Ids come from the id attribute
 * and can be generated on demand as mSYS plus a zero-padded sequence.
 */
package com.galnovex.uap.um.dsl.core;

import com.galnovex.uap.um.dsl.ICloneable;
import com.galnovex.uap.um.dsl.IVisitable;
import com.galnovex.uap.um.dsl.IVisitor;
import com.galnovex.uap.um.dsl.exception.TemplateException;

import java.util.ArrayList;
import java.util.List;

public abstract class UNode implements ICloneable<UNode>, IVisitable<UNode>,
		INameable {

	public static final String WINDOW = "WINDOW";
	
	/**
	 * Name that a visitor result must carry, compared ignoring case, for accept to splice that
	 * result's children in place of the visited node.
	 */
	public static final String COLLECTION_NODE = "UNodeCollection";


	private String name;

	private String content = "";

	private UNode parent = null;

	private boolean isReportNoMethod = false;

	/**
	 * Child order matters: rendering, getNextNode, before and after all work by position in this
	 * collection.
	 */
	private UNodeCollection childs = new UNodeCollection();

	private UAttributeCollection attributes = new UAttributeCollection();

	/**
	 * The parent is only referenced here; this node is not added to the parent's children, which
	 * addChilds on the parent does.
	 */
	public UNode(String nodeName, String nodeContent, UNode nodeParent) {
		setName(nodeName);
		setContent(nodeContent);
		this.parent = nodeParent;
	}

	/**
	 * Content becomes null here, replacing the empty default; the renderers print null content as
	 * empty text.
	 */
	public UNode(String nodeName) {
		this(nodeName, null, null);
	}

	public UNode(String nodeName, String nodeContent) {
		this(nodeName, nodeContent, null);
	}

	public UNode(String nodeName, UNode nodeParent) {
		this(nodeName, "", nodeParent);
	}

	/**
	 * The tab argument is ignored, so the output equals toString(containsChild).
	 */
	public String toString(boolean containsChild, String tab) {
		return toString(containsChild);
	}

	public String toDSLString(boolean containsChild, String tab) {
		return toDSLString(containsChild);
	}

	public abstract Object getCode();

	@Override
	public String toString() {
		return toString(true);
	}

	/**
	 * 节点内容
	 * 
	 * @param childs
	 *            节点内容是否递归unode的Childs，true为需要递归
	 * @return 字符串
	 */
	public String toString(boolean childs) {
		// The children's text is written inside the open tag before this node's own content, and
		// both come before the closing tag.
		StringBuffer buf = new StringBuffer();
		buf.append("<" + this.name);
		UAttributeCollection attr = getAttributes();
		UNodeCollection chil = childs ? getChilds() : null;
		if (!UAttributeCollection.isEmpty(attr)) {
			buf.append(" " + attr.toString());
		}

		buf.append(">");
		if (!StdList.isEmpty(chil)) {
			buf.append(chil.toString());
		}
		buf.append(getContent() == null ? "" : getContent());
		buf.append("</" + this.name + ">");
		return buf.toString();
	}

	public String toDSLString() {
		return toDSLString(true);
	}

	/**
	 * 节点内容
	 * 
	 * @param childs
	 *            节点内容是否递归unode的Childs，true为需要递归
	 * @return 字符串
	 */
	public String toDSLString(boolean childs) {
		StringBuffer buf = new StringBuffer();
		buf.append("<" + this.name);
		UAttributeCollection attr = getAttributes();
		if (!UAttributeCollection.isEmpty(attr)) {
			buf.append(" " + attr.toDSLString());
		}
		buf.append(">");
		UNodeCollection chil = childs ? getChilds() : null;
		if (!StdList.isEmpty(chil)) {
			buf.append(chil.toDSLString());
		}
		// Only the content goes through dslEncoding here; attributes rely on the collection's own
		// toDSLString.
		buf.append(getContent() == null ? "" : CoreBase
				.dslEncoding(getContent()));
		buf.append("</" + this.name + ">");
		return buf.toString();
	}

	@Override
	public UNode accept(IVisitor visitor) throws TemplateException {
		// The visitor may return this node, a replacement, null to drop it, or a node named
		// COLLECTION_NODE whose children take its place. Recursion goes on into whatever node it
		// returns.
		UNode visitAfterNode = visitor.visit(this);
		if (visitAfterNode == null)
			return null;
		int i = 0;
		// The length is read again on each pass because removals and insertions change the list
		// while it is walked.
		while (i < visitAfterNode.childs.length()) {
			// 自顶向下
			UNode visited = visitAfterNode.childs.get(i).accept(visitor);
			if (visited == null) {
				// A dropped child is removed without advancing i, so the next child is examined at
				// the same index.
				visitAfterNode.childs.remove(i);
			} else if (visited.getName().equalsIgnoreCase(COLLECTION_NODE)) {
				// Each child of the returned collection is inserted at i, which pushes the
				// original entry one slot right, and i then moves past it. The original entry
				// therefore ends at i and is removed there. With two children A and B at index 2,
				// A lands at 2, B at 3, and the entry at 4 is removed. Spliced nodes are not
				// visited again.
				int childSize = visited.getChilds().length();
				for (int j = 0; j < childSize; ++j) {
					UNode subNode = visited.getChild(j);
					visitAfterNode.childs.add(i, subNode);
					i++;
				}
				
				visitAfterNode.childs.remove(i);
			} else {
				visitAfterNode.childs.set(i, visited);
				i++;
			}

		}
		return visitAfterNode;
	}

	public void removeAttribute(String name) {
		this.attributes.remove(name);
	}

	public void addAttribute(UAttribute att) {
		attributes.add(att);
	}

	public abstract Object getObject();

	public void addChilds(UNodeCollection child) {
		for (UNode o : child) {
			addChilds(o);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public UNode clone() {
		return this.clone(true);
	}

	public abstract UNode clone(boolean containsChild);

	/**
	 * Attributes are cloned. Children, when requested, are cloned and appended through setChilds,
	 * which makes newnode their parent. The parent reference is shared with the source.
	 */
	public UNode copyTo(UNode newnode, boolean containsChild) {
		newnode.setName(this.getName());
		newnode.setAttributes(this.attributes.clone());
		if (containsChild)
			newnode.setChilds(this.childs.clone());
		newnode.setContent(this.content);
		newnode.parent = this.parent;
		return newnode;
	}

	public UNode getChild(int i) {
		return getChilds().get(i);
	}

	public String getId() {
		return getId(true);
	}

	private String generateId() {
		// The sequence is padded to at least three digits: 7 gives mSYS007, 42 gives mSYS042 and
		// 1234 gives mSYS1234.
		int sequence = CoreBase.getSequence();
		StringBuilder strid = new StringBuilder("mSYS");
		strid.append(sequence < 100 ? "0" : "");
		strid.append(sequence < 10 ? "0" : "");
		strid.append(sequence);
		return strid.toString();
	}

	/**
	 * Gives true for any non-empty id that starts with mSYS, generated or not; gives false for a
	 * missing or empty id.
	 */
	public boolean isSysId() {
		UAttribute att = this.getAttribute("id");
		if (att == null || CoreBase.isEmpty(att.getValue()))
			return false;
		return att.getValue().startsWith("mSYS");
	}

	/**
	 * With generate false, a node that has no id throws instead of getting one. Dots become
	 * underscores, so an id of a.b is returned as a_b, while the stored attribute keeps the dot.
	 */
	public String getId(boolean generate) {
		UAttribute att = this.getAttribute("id");
		if (att == null && generate) {
			att = new UAttribute("id", generateId());
			addAttribute(att);
		}
		if (att == null)
			throw new RuntimeException("节点" + getName() + "没有ID\n" + toString());
		if (CoreBase.isEmpty(att.getValue()))
			throw new RuntimeException("节点" + getName() + "的属性ID值为空\n"
					+ toString());

		return att.getValue().replace('.', '_');
	}

	public String getAndroidId() {
		UAttribute att = this.getAttribute("android:id");
		if (att == null)
			throw new RuntimeException("节点" + getName() + "没有ID\n" + toString());
		if (CoreBase.isEmpty(att.getValue()))
			throw new RuntimeException("节点" + getName() + "的属性ID值为空\n"
					+ toString());

		// Only two prefixes are accepted: @+id/title and @android:id/title both give title, and
		// anything else throws.
		String value = att.getValue();
		String id = null;
		if (value.startsWith("@+id/")) {
			id = value.substring("@+id/".length());
		} else if (value.startsWith("@android:id/")) {
			id = value.substring("@android:id/".length());
		} else {
			throw new RuntimeException("不能识别的ID格式：" + value);
		}
		return id;
	}

	public UAttributeCollection getAttributes() {
		return attributes;
	}

	public void setAttributes(UAttributeCollection atts) {
		this.attributes = atts;
	}

	public UNode getParent() {
		return parent;
	}

	public void setParent(UNode parent) {
		this.parent = parent;
	}

	public UNodeCollection getChilds() {
		return childs;
	}

	public List<UNode> getChild(String name) {
		return this.childs.findByName(name);
	}

	public UNode getChildOne(String name) {
		return this.childs.find(name);
	}

	/**
	 * Appends each node of the given collection and makes this node its parent; existing children
	 * stay in place.
	 */
	public void setChilds(UNodeCollection childs) {
		this.addChilds(childs);
	}

	public void addChilds(UNode child) {
		child.parent = this;
		childs.add(child);
	}

	/**
	 * Returns null when the node has no parent or is its parent's last child.
	 */
	public UNode getNextNode() {
		UNode next = null;
		if (getParent() != null) {
			int index = getParent().getChilds().indexOf(this);
			if (index != getParent().getChilds().length() - 1) {
				next = this.getParent().getChilds().get(index + 1);
			}
		}
		return next;
	}

	/**
	 * The parent must be set. The new node is inserted at this node's current index, so this node
	 * moves one place right.
	 */
	public void before(UNode node) {
		UNodeCollection arglist = parent.getChilds();
		node.parent = parent;
		arglist.add(arglist.indexOf(this), node);
	}

	/**
	 * The parent must be set. When this node is last, the new node is appended; otherwise it is
	 * inserted at the index after this node.
	 */
	public void after(UNode node) {
		UNodeCollection arglist = parent.getChilds();
		node.parent = parent;

		if (arglist.length() < 1)
			arglist.add(node);
		else {
			int i = arglist.indexOf(this);
			if (i >= arglist.length() - 1)
				arglist.add(node);
			else
				arglist.add(i + 1, node);
		}
	}

	public String getBindField() {
		return this.getAttributeValue("bindfield", null);
	}

	/**
	 * Without override, an attribute already present under that name is left unchanged; with
	 * override the value goes through the collection's add again.
	 */
	public void addAttribute(String name, String value, boolean override) {
		if (!this.attributes.containsKey(name) || override) {
			this.attributes.add(name, value);
		}
	}

	public void addAttribute(String name, String value) {
		addAttribute(name, value, false);
	}

	public void addAttribute(String name, Object value) {
		addAttribute(name, value, false);
	}

	/**
	 * A null value becomes an empty string, so the attribute is still added, with empty text.
	 */
	public void addAttribute(String name, Object value, boolean override) {
		if (value == null) {
			value = "";
		}
		String strAttrValue = value.toString();
		this.addAttribute(name, strAttrValue, override);
	}

	/**
	 * The name is lowercased before lookup, so getAttribute("ID") looks up id.
	 */
	public UAttribute getAttribute(String name) {
		return this.attributes.get(name.toLowerCase());
	}

	public String getAttributeValue(String name, String defaultValue) {
		UAttribute attr = this.getAttribute(name);
		return (attr != null) ? attr.getValue() : defaultValue;
	}

	/**
	 * Depth first, with a parent checked before its children. It returns this node if its
	 * attribute equals attValue, otherwise the first match among the descendants, otherwise null.
	 * A null attValue always gives null.
	 */
	public UNode getNodeByAttributeValue(String attName, String attValue) {
		UNode result = this;
		if (attValue == null) {
			result = null;
		} else if (!attValue.equals(this.getAttributeValue(attName, null))) {
			UNodeCollection childs = this.getChilds();
			for (UNode child : childs) {
				if (child != null) {
					result = child.getNodeByAttributeValue(attName, attValue);
					if (result != null) { return result; }
				}
			}
			return null;
		}
		return result;
	}

	/**
	 * The parent must be set. This node leaves the parent's children but keeps its own parent
	 * reference.
	 */
	public void remove() {
		UNodeCollection arglist = parent.getChilds();
		arglist.remove(arglist.indexOf(this));
	}

	/**
	 * 根据标签名获得标签列表
	 */
	public List<UNode> getNodeByTagName(String tagName) {
		// An empty name is rejected as well as null.
		if (tagName == null || tagName.length() == 0)
			throw new IllegalArgumentException("Tag name can not be null.");

		// Matches are compared case-sensitively and collected in document order, with this node
		// first.
		List<UNode> lstMatchedChildren = new ArrayList<>();
		if (tagName.equals(this.getName()))
			lstMatchedChildren.add(this);
		UNodeCollection collChildren = this.getChilds();
		for (UNode child : collChildren) {
			if (child != null)
				lstMatchedChildren.addAll(child.getNodeByTagName(tagName));
		}

		return lstMatchedChildren;
	}

	public String toFormatString() {
		return toFormatString(0);
	}
	
	private String toFormatString(int level) {
		final StringBuffer buf = new StringBuffer();
		
		// Two spaces per level: a node at level 2 starts with four spaces.
		for (int i = 0; i < level * 2; ++i) {
			buf.append(" ");
		}
		final String pre = buf.toString();
		buf.append("<").append(name);

		final UAttributeCollection attrs = getAttributes();
		if (!UAttributeCollection.isEmpty(attrs)) {
			buf.append(" ").append(attrs.toString());
		}

		buf.append(">");

		final UNodeCollection childs = getChilds();
		for (final UNode child : childs) {
			buf.append("\n");
			buf.append(child.toFormatString(level + 1));
		}

		// Trimmed content goes on its own line, two spaces deeper than the tag.
		final String content = (getContent() == null) ? "" : getContent().trim();
		if (!content.isEmpty()) {
			buf.append("\n").append(pre).append("  ").append(content);
		}
		
		// A node with neither children nor content closes on the same line, as in <a></a>.
		if (childs.length() != 0 || !content.isEmpty()) {
			buf.append("\n").append(pre);
		}
		
		buf.append("</").append(this.name).append(">");

		return buf.toString();
	}

}
