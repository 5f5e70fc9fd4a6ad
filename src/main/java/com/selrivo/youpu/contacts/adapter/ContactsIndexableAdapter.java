/*
 * Adds SectionIndexer support to ContactsAdapter by passing each call on to an indexer supplied
 * through setSectionIndexer. The section indexers in this package are such indexers. With no
 * indexer set, it reports an empty section array and answers 0 for both positions and sections.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import com.galnovex.chaoke.base.esn.data.SubjectData;

/**
 * 构造类，可以添加索引的adapter
 * 
 * @param <T> 通讯录各个界面数据对象，比如UserData
 */
public abstract class ContactsIndexableAdapter<T extends SubjectData> extends ContactsAdapter<T> implements SectionIndexer {

	/**
	 * 索引提供类
	 */
	private SectionIndexer mSectionIndexer;

	/**
	 * This field hides ContactsAdapter.mSearchStr. The setSearchStr override below writes only
	 * this field, so subclasses of this class read the value from here.
	 */
	protected String mSearchStr;
	
	public ContactsIndexableAdapter(Context context, int resourseId) {
		super(context, resourseId);
	}
	
	public void setSectionIndexer(SectionIndexer indexer) {
		mSectionIndexer = indexer;
	}	

	@Override
	public int getPositionForSection(int section) {
		return mSectionIndexer == null ? 0 : mSectionIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mSectionIndexer == null ? 0 : mSectionIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		// Returns an empty array rather than null when no indexer is set.
		return mSectionIndexer == null ? new Object[] {} : mSectionIndexer.getSections();
	}

	@Override
	public void setSearchStr(String str){
		mSearchStr = str;
	}
}
