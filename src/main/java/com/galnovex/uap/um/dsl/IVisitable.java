package com.galnovex.uap.um.dsl;

import com.galnovex.uap.um.dsl.exception.TemplateException;

/**
 * A node tree that a visitor walks.
 */
public interface IVisitable<T> {
	T accept(IVisitor visitor) throws TemplateException;
}
