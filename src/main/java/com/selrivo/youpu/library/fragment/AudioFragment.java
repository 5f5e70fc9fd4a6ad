/*
 * Lists device audio from MediaUtil.getMp3Infos and lets the user pick up to nine entries for
 * upload. Each row's chosen flag lives on its MediaModel, while size counts the chosen ones; the
 * click handler and selectAllOrNo keep the two in step and report the count and the select-all
 * label to the hosting GalleryActivity. The fragment is retained and caches its view, so
 * onCreateView builds the list once and afterwards only reattaches it.
 */
package com.selrivo.youpu.library.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selrivo.youpu.library.GalleryActivity;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.adapter.FileListAdapter;
import com.selrivo.youpu.library.model.MediaModel;
import com.selrivo.youpu.library.utilties.MediaUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends Fragment {
	public final static String STACK = AudioFragment.class.getSimpleName();
	private Cursor mCursor;
	private final Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	private final Uri MEDIA_INTERNAL_CONTENT_URI = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
	private GalleryActivity mActivity;

	public AudioFragment() {
		setRetainInstance(true);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GalleryActivity, otherwise this cast throws.
		mActivity = (GalleryActivity) getActivity();
	}

	private View mView;
	private ListView mListView;
	private FileListAdapter mAudioAdapter;
	private ArrayList<MediaModel> mAudioModels = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// 防止重复创建带来的异常
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_view_file, container,
					false);
			mListView = (ListView) mView.findViewById(R.id.list);
			initAudios();
		} else {
			// A view that still has a parent cannot be added to the new container, so the cached
			// view is detached first.
			if ((mView.getParent()) != null) {
				((ViewGroup) (mView.getParent())).removeView(mView);
			}
			if (mAudioAdapter == null || mAudioAdapter.getCount() == 0) {
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.no_media_file_available),
						Toast.LENGTH_SHORT).show();
			}
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// Deselecting is always allowed; a new selection is refused once nine are chosen.
				// With size 9, tapping an unchosen row only shows the toast, while tapping a
				// chosen one drops size to 8.
				if (!mAudioModels.get(position).isStatus() && size >= 9) {
					ToastUtil.showShortToast(getActivity(), getString(R.string.choose_limit_9));
				} else {
					mAudioModels.get(position).setStatus(!mAudioModels.get(position).isStatus());
					mAudioAdapter.notifyDataSetChanged();
					if (mAudioModels.get(position).isStatus()) {
						size++;
					} else {
						size--;
					}
					// When every row is chosen the label offers deselect all, otherwise select
					// all.
					if (size == mAudioModels.size()) {
						mActivity.setRightText("全不选");
					} else {
						mActivity.setRightText("全选");
					}
					mActivity.setUploadText(size);
				}
			}
		});

		return mView;
	}

	public List<MediaModel> getSelectList() {
		List<MediaModel> list = new ArrayList<>();
		for (int i = 0; i < mAudioModels.size(); i++) {
			if (mAudioModels.get(i).isStatus()) {
				list.add(mAudioModels.get(i));
			}
		}
		return list;
	}

	private int size;

	/**
	 * Clears before refilling so repeated calls do not duplicate rows; it needs mListView, so it
	 * only runs after the view is inflated.
	 */
	public void initAudios() {
		mAudioModels.clear();
		mAudioModels.addAll(MediaUtil.getMp3Infos(getActivity()));
		mAudioAdapter = new FileListAdapter(this, mAudioModels, 2);
		mListView.setAdapter(mAudioAdapter);

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Sets every row's flag and returns the new count for the caller to show: with 12 rows, true
	 * gives 12 and false gives 0.
	 */
	public int selectAllOrNo(boolean isAllSelect) {
		size = mAudioModels.size();
		for (int i = 0; i < size; i++) {
			mAudioModels.get(i).setStatus(isAllSelect);
		}
		if (mAudioAdapter != null) {
			mAudioAdapter.notifyDataSetChanged();
		}
		if (isAllSelect) {
			size = size;
		} else {
			size = 0;
		}
		return size;
	}

	public FileListAdapter getAdapter(){
		if (mAudioAdapter != null) {
			return mAudioAdapter;
		} else {
			return null;
		}
	}

}
