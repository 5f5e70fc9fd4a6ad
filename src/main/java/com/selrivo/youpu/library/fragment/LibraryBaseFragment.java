/*
 * Abstract base for the library's fragments that stores a file-choose listener and a file-list
 * listener for subclasses and callers to use. Its initView returns null and its initData does
 * nothing, so subclasses override them.
 */
package com.selrivo.youpu.library.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.selrivo.youpu.library.BaseFragment;
import com.selrivo.youpu.library.listener.FileChooseListener;
import com.selrivo.youpu.library.listener.FileListListener;

public abstract class LibraryBaseFragment extends BaseFragment{
	public FileChooseListener fileChooseListener;//文件选择监听；
	public FileListListener fileListListener;

	@Override
	public View initView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void initData() {
	}

	public void setFileListListener(FileListListener fileListListener) {
		this.fileListListener = fileListListener;
	}

	public FileListListener getFileListListener() {
		return fileListListener;
	}
}
