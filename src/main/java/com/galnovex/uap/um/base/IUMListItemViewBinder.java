package com.galnovex.uap.um.base;

/**
 * Binds the views of one kind of list row; a list keeps one per row type.
 */
public interface IUMListItemViewBinder {
}
