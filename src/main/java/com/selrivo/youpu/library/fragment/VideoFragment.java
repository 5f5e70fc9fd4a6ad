/*
 * Lists the device's external video files from MediaStore, newest first, and lets the user tick up
 * to nine of them for a GalleryActivity host. onCreateView builds the view once and calls
 * initVideos, which runs the query. setAdapter then copies every row with a positive size into
 * mVideoModels before the cursor is closed. Taps flip an item's status and keep the size counter
 * and the host's labels in step. selectAllOrNo sets every item at once, and getSelectList hands
 * back the ticked items.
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
import com.galnovex.chaoke.base.esn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Video files list fragment
 */
public class VideoFragment extends Fragment {

    public static final String STACK = VideoFragment.class.getSimpleName();
    private final Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    // 列表视图
    private ListView mListView;
    // 视图
    private View mView;
    // Cursor
    private Cursor mCursor;
    private FileListAdapter mVideoAdapter;

    /**
     * ID
     */
    private final String _ID = "_id";
    /**
     * DATA
     */
    private final String MEDIA_DATA = "_data";

    /**
     * Used only as the sort column and not requested in the projection, so rows come back ordered
     * by it without carrying it.
     */
    private final String MEDIA_DATA_TAKEN = "datetaken";
    /**
     * 大小
     */
    private final String MEDIA_SIZE = "_size";

    private final String MEDIA_DISPLAYNAME = "_display_name";
    /**
     * 标题
     */
    private final String MEDIA_TITLE = "title";
    /**
     * 文件时间
     */
    private final String MEDIA_DATEADD = "date_added";
    /**
     * DATA索引
     */
    private int mDataColumnIndex;
    /** 大小索引 */
    private int mSizeColumnIndex;

    private int mNameColumnIndex;
    private int mTitleColumnIndex;
    /**
     * 时间索引
     */
    private int mDateColumnIndex;
    /**
     * 文件列表对象
     */
    private ArrayList<MediaModel> mVideoModels = new ArrayList<>();

    /**
     * Number of items currently ticked; the click handler keeps it at nine or below, and
     * selectAllOrNo resets it to the full count or 0.
     */
    private int size = 0;

    private GalleryActivity mActivity;

    public VideoFragment() {
        // Retaining the instance keeps mView, mVideoModels and size when the host is recreated,
        // which is what lets onCreateView reuse the view instead of querying again.
        this.setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GalleryActivity or this cast throws ClassCastException; the click
        // handler relies on its label setters.
        mActivity = (GalleryActivity) getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 如果是首次创建Fragment
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_view_file, container, false);
            // View is created, execute query

            getActivity().getWindow().setBackgroundDrawable(null);

            mListView = (ListView) mView.findViewById(R.id.list);

            // 加载视频
            initVideos(MEDIA_EXTERNAL_CONTENT_URI);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // A tap goes through when it unticks an item or when fewer than nine are
                    // ticked; e.g. with size at 9, tapping an unticked item only shows the limit
                    // toast, while tapping a ticked one drops size to 8.
                    if (mVideoModels.get(position).isStatus() || size < 9) {
                        mVideoModels.get(position).setStatus(
                                !mVideoModels.get(position).isStatus()
                        );
                        mVideoAdapter.notifyDataSetChanged();
                        if (mVideoModels.get(position).isStatus()) {
                            size++;
                        }
                        else {
                            size--;
                        }

                        // The right-hand label offers to untick all once every item is ticked and
                        // offers to tick all otherwise; e.g. 3 of 3 ticked shows the untick-all
                        // text.
                        if (size == mVideoModels.size()) {
                            mActivity.setRightText("全不选");
                        }
                        else {
                            mActivity.setRightText("全选");
                        }
                        mActivity.setUploadText(size);
                    }
                    else {
                        ToastUtil.showShortToast(getActivity(), getString(R.string.choose_limit_9));
                    }
                }
            });
        }
        else {
            // 如果不是首次创建
            // 检查父布局
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }

            // On reuse, the empty-list notice is repeated when the first query produced no adapter
            // or an empty one.
            if (mVideoAdapter == null || mVideoAdapter.getCount() == 0) {
                Toast.makeText(getActivity(),
                        getActivity().getString(R.string.no_media_file_available),
                        Toast.LENGTH_SHORT).show();
            }
        }

        return mView;
    }

    public void initVideos(Uri uri) {
        try {
            String[] projection = {_ID, MEDIA_DATA, MEDIA_TITLE, MEDIA_DISPLAYNAME,
                    MEDIA_DATEADD, MEDIA_SIZE
            };

            // The cursor is read in full by setAdapter and then closed in finally, so later code
            // must not touch mCursor.
            mCursor = getActivity().getContentResolver().query(uri, projection, null,
                    null, MEDIA_DATA_TAKEN + " DESC");
            setAdapter();
        }
        catch (Exception e) {
            // A failure is only printed; the ListView keeps whatever adapter it had before.
            e.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Builds a new list of the ticked items in display order, holding the same MediaModel objects
     * as mVideoModels.
     */
    public List<MediaModel> getSelectList() {
        List<MediaModel> modelList = new ArrayList<>();
        for (int i = 0; i < mVideoModels.size(); i++) {
            if (mVideoModels.get(i).isStatus()) {
                modelList.add(mVideoModels.get(i));
            }
        }

        return modelList;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Set list's adapter to the video adapter
     */
    private void setAdapter() {
        // Column indexes are looked up once for the whole loop; with no rows the adapter stays
        // null and only a toast is shown.
        int num = mCursor.getCount();
        if (num > 0) {

            mDataColumnIndex = mCursor.getColumnIndex(MEDIA_DATA);
            mSizeColumnIndex = mCursor.getColumnIndex(MEDIA_SIZE);
            mNameColumnIndex = mCursor.getColumnIndex(MEDIA_DISPLAYNAME);
            mTitleColumnIndex = mCursor.getColumnIndex(MEDIA_TITLE);
            mDateColumnIndex = mCursor.getColumnIndex(MEDIA_DATEADD);
            mCursor.moveToFirst();

            mVideoModels = new ArrayList<>();

            for (int i = 0; i < num; i++) {
                mCursor.moveToPosition(i);
                String data = mCursor.getString(mDataColumnIndex); // 视频文件路径
                long size = mCursor.getLong(mSizeColumnIndex);// 视频大小
                String title = mCursor.getString(mTitleColumnIndex); // 视频标题

                long time = mCursor.getLong(mDateColumnIndex);// 时间
                // The name is the text after the last slash, e.g. "/sdcard/DCIM/a.mp4" gives
                // "a.mp4"; with no slash, lastIndexOf gives -1 and the whole path is kept.
                int startp = data.lastIndexOf("/") + 1;
                String filename = data.substring(startp);

                // Rows reporting a size of zero or less are left out, so the list can be shorter
                // than the cursor.
                if (size > 0) {
                    mVideoModels.add(new MediaModel(data, false, false, title, filename, time, size, "video/*"));
                }

            }

            mVideoAdapter = new FileListAdapter(this, mVideoModels, 1);
            mListView.setAdapter(mVideoAdapter);

        }
        else {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.no_media_file_available),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public int selectAllOrNo(boolean isSelect) {
        // Sets every item to isSelect with no nine-item cap, then returns the new count: the full
        // list size when ticking, 0 when unticking.
        size = mVideoModels.size();
        for (int i = 0; i < mVideoModels.size(); i++) {
            mVideoModels.get(i).setStatus(isSelect);
        }
        if (mVideoAdapter != null) {
            mVideoAdapter.notifyDataSetChanged();
        }

        if (isSelect) {
            return size;
        }

        size = 0;
        return size;
    }

    public FileListAdapter getAdapter() {
        if (mVideoAdapter != null) {
            return mVideoAdapter;
        }

        return null;
    }
}
