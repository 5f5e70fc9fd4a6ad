/*
 * Parcels each of the three page view modes as its int format, and decodes by indexing mFormats
 * with that int, so every format must equal its position in mFormats. An int outside 0 to 2 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.almetix.pdfservice;

import android.os.Parcel;
import android.os.Parcelable;

public enum PageViewMode implements Parcelable
{
	SINGLEH(0), SINGLEV(1), VSCROLL(2);
	static PageViewMode mFormats[] = { SINGLEH, SINGLEV, VSCROLL };

	int format = 0;

	PageViewMode(int format)
	{
		this.format = format;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(format);
	}

	public static final Creator<PageViewMode> CREATOR = new Creator<PageViewMode>()
	{

		@Override
		public PageViewMode createFromParcel(Parcel source)
		{
			return mFormats[source.readInt()];
		}

		@Override
		public PageViewMode[] newArray(int size)
		{
			return new PageViewMode[size];
		}
	};
}
