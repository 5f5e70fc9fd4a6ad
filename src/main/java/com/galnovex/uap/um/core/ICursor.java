package com.galnovex.uap.um.core;

/**
 * A position in an array of the data context: arrayPath[currentIndex].
 */
public interface ICursor {
	String getArrayPath();

	void setArrayPath(String arrayPath);

	int getCurrentIndex();

	void setCurrentIndex(int index);

	void prev();

	void next();

	String getPath();
}
