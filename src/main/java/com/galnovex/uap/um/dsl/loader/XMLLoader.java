/*
 * Turns a parsed dom4j document into a UNode tree by walking its elements recursively from the
 * root. Each element becomes a node named by its qualified name, and its attribute values have
 * @{name} placeholders filled from the parameter map. Text content loses its leading newlines, and
 * child elements are appended in document order.
 */
package com.galnovex.uap.um.dsl.loader;

import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

class XMLLoader extends TemplateLoader {
	
	/**
	 * Matches @{ followed by one or more characters other than #, { and }, then }.
	 */
	protected static final Pattern pExpr = Pattern.compile("\\@{1}\\{{1}[^#{}]+\\}{1}");
	private Map<String, String> mParams = new HashMap<String, String>();
	
	public XMLLoader() {
	}
	
	public XMLLoader(Map<String, String> paramMap) {
		if (paramMap != null)
			mParams = paramMap;
	}
	
	@Override
	public UNode load(Document document) throws TemplateLoaderException {
		Element windowElement = document.getRootElement();
		UNode windowNode = convertTo(windowElement);
		return windowNode;
	}
	
	@SuppressWarnings("rawtypes")
	private UNode convertTo(Element element) throws TemplateLoaderException {

		UNode node = getNewNode(element.getQualifiedName());

		Iterator stepIt = element.attributeIterator();
		while (stepIt.hasNext()) {
			Attribute attr = (Attribute) stepIt.next();
			String value = attr.getText();
			value = findVar(value);
			node.addAttribute(attr.getName(), value);
		}

		node.setContent(trim(element.getText()));

		stepIt = element.elementIterator();
		while (stepIt.hasNext()) {
			Element element2 = (Element) stepIt.next();
			UNode newNode = convertTo(element2);
			node.addChilds(newNode);
		}

		return node;
	}
	
	private String findVar(String value) {
		// With no parameters, placeholders are left as written.
		if (mParams == null || mParams.size() < 1) return value;
        Matcher m = pExpr.matcher(value);
        int nLoop = 0;
        // After each replacement the value is scanned again from the start, up to 100 times. With
        // w=10, @{w}px becomes 10px, and an unknown @{h} becomes empty text.
        while(m.find() && nLoop < 100) {
        	String text = m.group();
        	String key = text.substring(2, text.length()-1);
        	String repl = "";
        	if (mParams.containsKey(key)) {
        		repl = mParams.get(key);
        		if (repl == null)
        			repl = "";
        	}
        	// Every occurrence of the same placeholder is replaced at once, so each pass uses up
        	// one distinct placeholder.
        	value = value.replace(text, repl);
        	++nLoop;
        	m = pExpr.matcher(value);
        }
		return value;
	}

	/**
	 * Only leading \n characters are removed, so \n\n  text keeps its two spaces, and text
	 * starting with \r\n is left unchanged.
	 */
	private String trim(String text) {
		while (text.startsWith("\n")) {
			text = text.substring(1);
		}
		return text;
	}
}
