package com.galnovex.uap.um.dsl.loader;

import com.galnovex.uap.um.dsl.core.NodeType;
import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a page description (XML or CSS) into a tree of nodes.
 */
public abstract class ILoader {
	public abstract void setNodeType(NodeType type);

	public abstract UNode load(File modelFile) throws IOException, TemplateLoaderException;

	public abstract UNode load(InputStream in) throws IOException, TemplateLoaderException;

	public abstract UNode loadFromString(String xml) throws IOException, TemplateLoaderException;
}
