/*
 * Cursor over one array path whose getPath renders, for example, "items[2]" for path "items" and
 * index 2. prev stops at 0, while next and setCurrentIndex have no upper bound.
 */
package com.galnovex.uap.um.core;

class SimpleCursor implements ICursor {

	@Override
	public String getArrayPath() {
		return mPath;
	}

	@Override
	public void setArrayPath(String arrayPath) {
		mPath = arrayPath;
	}

	@Override
	public int getCurrentIndex() {
		return mIndex;
	}

	@Override
	public void setCurrentIndex(int index) {
		mIndex = index;
	}

	@Override
	public void prev() {
		if (mIndex != 0) {
			mIndex--;
		}
	}

	@Override
	public void next() {
		mIndex++;

	}

	@Override
	public String getPath() {
		return getArrayPath() + "[" + getCurrentIndex() + "]";
	}

	private String mPath;
	private int mIndex;

	SimpleCursor() {
		mPath = "";
		mIndex = 0;
	}

}
