package com.galnovex.uap.um.core;

/**
 * Keeps named cursors over the data context.
 */
public interface ICursorable {
	boolean containsCursor(String name);

	ICursor createCursor(String path);

	ICursor createCursor(String name, String path);

	ICursor getCursor(String name);

	void putCursor(String name, ICursor cursor);
}
