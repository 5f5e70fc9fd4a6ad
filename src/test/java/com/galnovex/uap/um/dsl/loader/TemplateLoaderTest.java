package com.galnovex.uap.um.dsl.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.uap.um.dsl.ICssContainer;
import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class TemplateLoaderTest {

	@Test
	public void loadsAPageDescriptionIntoANodeTree() throws Exception {
		UNode window = TemplateLoader.getLoader().loadFromString(
				"<window id=\"main\"><label id=\"title\" Text=\"Hello\">x</label><input id=\"name\"/></window>");
		assertEquals("window", window.getName());
		assertEquals("main", window.getAttributeValue("id", ""));
		assertEquals(2, window.getChilds().length());
		UNode label = window.getChild(0);
		assertEquals("label", label.getName());
		assertEquals("Hello", label.getAttributeValue("text", ""));
		assertEquals("x", label.getContent());
		assertEquals("name", window.getChild(1).getAttributeValue("ID", ""));
	}

	@Test
	public void fillsPlaceholdersFromTheParameters() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", "li");
		UNode node = TemplateLoader.getXmlLoader(params).loadFromString("<label text=\"hi @{user}@{none}\"/>");
		assertEquals("hi li", node.getAttributeValue("text", ""));
	}

	@Test
	public void copiesATreeWithItsAttributes() throws Exception {
		UNode window = TemplateLoader.getLoader().loadFromString("<window id=\"w\"><label id=\"a\"/></window>");
		UNode copy = window.clone();
		copy.getChild(0).addAttribute("id", "b", true);
		assertEquals("a", window.getChild(0).getAttributeValue("id", ""));
		assertEquals("b", copy.getChild(0).getAttributeValue("id", ""));
	}

	@Test
	public void aStyleMergedIntoOneSelectorOfAListStaysOutOfTheOthers() throws Exception {
		final Map<String, UNode> styles = new HashMap<String, UNode>();
		ILoader loader = TemplateLoader.getLoader(TemplateLoader.LoaderType.CSS, new ICssContainer() {
			public void addRefCss(UNode css) { styles.put(css.getName(), css); }
			public UNode getRefCss(String name) { return styles.get(name); }
		});
		loader.loadFromString(".big{font-size:20}");
		loader.loadFromString("a:big,b{color:red}");
		assertEquals("20", styles.get("a").getAttributeValue("font-size", ""));
		assertEquals("", styles.get("b").getAttributeValue("font-size", ""));
	}

	@Test
	public void refusesTextThatIsNoXml() throws Exception {
		try {
			TemplateLoader.getLoader().loadFromString("<window><label></window>");
			fail("broken xml loaded");
		} catch (TemplateLoaderException expected) {
			assertTrue(expected.getMessage().contains("load failed"));
		}
	}
}
