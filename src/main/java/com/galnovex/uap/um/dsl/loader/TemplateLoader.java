/*
 * Base for loaders that build UNode trees, and the factory that hands out CSS or XML loaders.
 * Subclasses create nodes through getNewNode, whose class follows the NodeType set by setNodeType.
 * XML from a file, a stream or a string is parsed with dom4j into a Document and passed to the
 * subclass's load(Document).
 */
package com.galnovex.uap.um.dsl.loader;

import com.galnovex.uap.um.dsl.ICssContainer;
import com.galnovex.uap.um.dsl.core.MarkupNode;
import com.galnovex.uap.um.dsl.core.NodeType;
import com.galnovex.uap.um.dsl.core.ProgramNode;
import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public abstract class TemplateLoader extends ILoader {
	
	public enum LoaderType {
		CSS, XML
	}

	/**
	 * Markup unless setNodeType chooses otherwise; any other type makes getNewNode return a
	 * ProgramNode.
	 */
	private NodeType mNodeType = NodeType.Markup;

	protected UNode getNewNode(String tagName) {
		if (mNodeType == NodeType.Markup) {
			return new MarkupNode(tagName);
		} else {
			return new ProgramNode(tagName);
		}
	}

	@Override
	public void setNodeType(NodeType type) {
		this.mNodeType = type;
	}

	@Override
	public UNode load(File modelFile) throws IOException, TemplateLoaderException {
		// Any failure, including a parse error from load(InputStream), is rethrown with the file's
		// absolute path in the message.
		InputStream in = null;
		try {
			in = new FileInputStream(modelFile);
			return load(in);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TemplateLoaderException("Load failed : " + modelFile.getAbsolutePath() + " \n\r " + e.getMessage());
		}
	}

	@Override
	public UNode load(InputStream in) throws IOException, TemplateLoaderException {
		Reader reader = null;
		
		try {
			// The bytes are decoded as UTF-8 before the parser sees them.
			reader = new InputStreamReader(in, Charset.forName("UTF-8"));
			return load(createSafeReader().read(reader));
		} catch (Exception e) {
			throw new TemplateLoaderException(e);
		} finally {
			if (reader != null)
				reader.close();
		}
	}
	
	public abstract UNode load(Document document) throws IOException, TemplateLoaderException;

	@Override
	public UNode loadFromString(String xml) throws IOException, TemplateLoaderException {
		Document document = null;
		try {
			document = createSafeReader().read(new StringReader(xml));
			return load(document);
		} catch (Exception e) {
			// The whole source text is included in the error message.
			throw new TemplateLoaderException("load failed : " + xml + "\n\r" + e.getMessage());
		}
	}

	// 禁止解析外部实体与外部DTD
	private static SAXReader createSafeReader() throws SAXException {
		SAXReader saxReader = new SAXReader();
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxReader;
	}
	
	/**
	 * Any type other than CSS gives an XMLLoader without variables; ctx is used only by the CSS
	 * loader.
	 */
	public static final ILoader getLoader(LoaderType type, ICssContainer ctx) {
		return (type == LoaderType.CSS) ? new CSSLoader(ctx) : new XMLLoader();
	}
	
	/**
	 * The map supplies values for @{name} placeholders in attribute values.
	 */
	public static ILoader getXmlLoader(Map<String, String> variables) {
		ILoader ldr = new XMLLoader(variables);
		return ldr;
	}
	
	/**
	 * Gives an XML loader with no CSS container and no variables.
	 */
	public static final ILoader getLoader() {
		return getLoader(LoaderType.XML, null);
	}
}
