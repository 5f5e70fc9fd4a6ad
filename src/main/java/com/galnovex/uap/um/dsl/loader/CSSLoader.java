/*
 * Parses CSS text into a tree: a root node named CSS with one child per selector, each carrying
 * the rule's declarations as attributes, and registers nodes in the ICssContainer for later style
 * lookup. Both load paths strip comments with removeCommits. They then repeatedly cut the text
 * before the next { as the selector and the text up to the next } as the declaration block, and
 * pass both to convert. load(InputStream) registers only class selectors, with the dot removed.
 * loadFromString registers every rule, after merging in earlier registered styles named after a
 * colon.
 */
package com.galnovex.uap.um.dsl.loader;

import com.galnovex.uap.um.dsl.ICssContainer;
import com.galnovex.uap.um.dsl.core.AttributeType;
import com.galnovex.uap.um.dsl.core.CoreBase;
import com.galnovex.uap.um.dsl.core.UAttribute;
import com.galnovex.uap.um.dsl.core.UAttributeCollection;
import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.core.UNodeCollection;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.dom4j.Document;

class CSSLoader extends TemplateLoader {
	private ICssContainer ctx = null;
	
	public CSSLoader(ICssContainer ctx) {
		this.ctx = ctx;
	}
	
	@Override
	public UNode load(Document document) throws IOException, TemplateLoaderException {
		// Rules come only from raw text, never from a parsed XML document.
		throw new TemplateLoaderException("css loader is not suppot the document object.");
	}
	
	@Override
	public UNode load(File modelFile) throws IOException, TemplateLoaderException {
		InputStream in = new FileInputStream(modelFile);
		return load(in);
	}
	
	@Override
	public UNode load(InputStream in) throws IOException, TemplateLoaderException {
		UNode rootNode = getNewNode("CSS");
		BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
		StringBuffer sb = new StringBuffer();
		String line;
		// Lines are joined with no separator, so a declaration split across lines is joined end to
		// end.
		while ((line = buffer.readLine()) != null) {
			sb.append(line);
		}
		buffer.close();
		
		String allCss = sb.toString();
		allCss = removeCommits(allCss);
		
		String tmpSelector = ""; 
		String tmpAttribute = "";
		while(true) {
			int startIndex = allCss.indexOf("{");
			// A { at position 0, meaning no selector text, ends parsing, as does the lack of any
			// further {; any remaining text is ignored.
			if(startIndex > 0) {
				tmpSelector = allCss.substring(0, startIndex);
				
				//去掉选择器
				allCss = allCss.substring(startIndex);

				//取属性
				int endIndex = allCss.indexOf("}");
				if(endIndex < 0)
					throw new TemplateLoaderException("CSS文件异常,{}不匹配");
				tmpAttribute = allCss.substring(0,endIndex + 1);
				
				//去掉已经解析好的内容
				allCss =  allCss.substring(endIndex +1);
				
				UNodeCollection nodes = convert(tmpSelector.trim(),tmpAttribute.trim());
				
				rootNode.addChilds(nodes);
				for (UNode c : nodes) {//添加class引用的自定义样式
					String name = c.getName();
					// Only .name selectors are registered here, under the name without the dot, so
					// .btn becomes btn.
					if(name.startsWith(".")) {
						c.setName(c.getName().substring(1));
						ctx.addRefCss(c);
					}
				}
			}
			else{
				break;
			}
		}
		
		return rootNode;
	}
	
	@Override
	public UNode loadFromString(String content) throws IOException, TemplateLoaderException {
		UNode rootNode = getNewNode("CSS");
		
		String allCss = removeCommits(content);
		
		String tmpSelector = ""; 
		String tmpAttribute = "";
		while(true) {
			int startIndex = allCss.indexOf("{");
			if(startIndex > 0) {
				tmpSelector = allCss.substring(0, startIndex);
				
				//去掉选择器
				allCss = allCss.substring(startIndex);

				//取属性
				int endIndex = allCss.indexOf("}");
				if(endIndex < 0)
					throw new TemplateLoaderException("CSS文件异常,{}不匹配");
				tmpAttribute = allCss.substring(0,endIndex + 1);
				
				//去掉已经解析好的内容
				allCss =  allCss.substring(endIndex +1);
				
				UNodeCollection nodes = convert(tmpSelector.trim(),tmpAttribute.trim());
				
				rootNode.addChilds(nodes);
				for (UNode c : nodes) {//合并伪类引用的样式并注册
					String name = c.getName();
					// For a name such as btn:focus, the styles registered as focus, #focus and
					// .focus are merged into the node in that order, and the node is renamed btn
					// before it is registered.
					int pos = name.indexOf(":");
					if ( pos > 0 ) {
						String styleName = name.substring(pos+1);
						name = name.substring(0,pos);
						
						UNode refCss = ctx.getRefCss(styleName);
						if(refCss!=null){
							CoreBase.mergeAttribute(c, refCss);
						}
						
						refCss = ctx.getRefCss("#"+styleName);
						if(refCss!=null){
							CoreBase.mergeAttribute(c, refCss);
						}
						
						refCss = ctx.getRefCss("."+styleName);
						if(refCss!=null){
							CoreBase.mergeAttribute(c, refCss);
						}
					}
					// Every node is registered, including those without a colon, under its name as
					// written, with any dot or hash kept.
					c.setName(name);
					ctx.addRefCss(c);
				}
			}
			else{
				break;
			}
		}
		
		return rootNode;
	}
	
	private String removeCommits(String allCss) throws TemplateLoaderException {
		while(true) {
			int startIndex = allCss.indexOf("/*");
			if(startIndex < 0) 
				return allCss;
			
			int endIndex  = allCss.indexOf("*/");
			if(endIndex < startIndex + 1) {
				throw new TemplateLoaderException("没有找到匹配的*/，位置在" + String.valueOf(startIndex));
			}
			
			String pre = allCss.substring(0, startIndex);
			String end = allCss.substring(endIndex + 2);
			allCss = pre + end;
		}
	}

	private UNodeCollection convert(String selector, String attr) throws TemplateLoaderException {
		UNodeCollection result = new UNodeCollection();
		// Each selector in a comma list gets its own copy of the attributes, so styles merged into
		// one node stay out of the others.
		String[] names = selector.split(",");
		UAttributeCollection attrs = convertAttribute(attr);
		for(String n : names) { 
			UNode node = convertSelector(n);
			node.setAttributes(attrs.clone());
			result.add(node);
		}
		
		return result;
	}

	private UNode convertSelector(String text) {
		UNode node = getNewNode(text.trim());
	
		return node;
	}

	private UAttributeCollection convertAttribute(String text) throws TemplateLoaderException {
		UAttributeCollection result = new UAttributeCollection();
		// A block of two characters or fewer, such as {}, has no declarations.
		if(text.length() <= 2) return result;
		
		// The braces are stripped and declarations are split on ;. For {color: red; font:'Arial'}
		// this gives color=red typed UNKNOWN and font=Arial typed STRING.
		String newText = text.substring(1, text.length() - 1);
		String[] lines = newText.split(";");
		for(String line :lines) {
			if(line.trim().isEmpty()) continue;
			
			UAttribute attr = null;
			int index = line.indexOf(":");
			// The split is at the first colon, so the value keeps any later colons. A declaration
			// with no colon, or one that starts with a colon, throws.
			if(index <= 0) {
				throw new TemplateLoaderException("css属性" + line + "格式异常");
			}
			
			String attrName = line.substring(0, index).trim();
			String value = line.substring(index + 1).trim(); //去冒号开始截取
			
			if(attrName.isEmpty()) {
				throw new TemplateLoaderException("css属性" + line + "的属性名为空");
			}
			
			// A value wrapped in matching single or double quotes loses the quotes and is marked
			// as a string; a lone quote character is too short to count.
			boolean isString = value.length() < 2 ? false : 
				(value.startsWith("'") && value.endsWith("'")) 
					|| (value.startsWith("\"") && value.endsWith("\"")) ;
			
			if(isString) {
				value = value.substring(1, value.length() -1);
			}
			
			attr = getAttribute(attrName,value);
			if(attr != null) {
				attr.setType(isString ? AttributeType.STRING : AttributeType.UNKNOWN);
				result.add(attr);
			}
		}

		return result;
	}

	private UAttribute getAttribute(String name, String value) throws TemplateLoaderException {
		UAttribute result = new UAttribute(name, value);
		
		return result;
	}
}
