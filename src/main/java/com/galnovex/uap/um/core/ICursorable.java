package com.galnovex.uap.um.core;

/**
 * Keeps named cursors over the data context and resolves their markers in paths.
 */
public interface ICursorable {
	boolean containsCursor(String name);

	ICursor createCursor(String path);

	ICursor createCursor(String name, String path);

	ICursor getCursor(String name);

	void putCursor(String name, ICursor cursor);

	/** The path with each "#{cursor.name}" marker replaced by the cursor's array path and index. */
	String parserPath(String path);
}
