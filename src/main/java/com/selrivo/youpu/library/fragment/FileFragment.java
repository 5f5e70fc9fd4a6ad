/*
 * Lists document and archive files found through the media store and lets the user tick up to nine
 * of them for upload. onCreateView inflates the list once, then a ThreadPool task runs initFiles.
 * initFiles queries the external files table filtered by mime type and copies the rows into
 * mFileModels through setAdapter. Message 1 to mHandler then builds or refreshes the
 * FileListAdapter on the handler's thread. Taps and selectAllOrNo keep the size counter in step
 * with the ticked entries, pass the count and the select-all label to the hosting GalleryActivity,
 * and getSelectList returns the ticked models.
 */
package com.selrivo.youpu.library.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.selrivo.youpu.library.download.ThreadPool;
import com.selrivo.youpu.library.model.MediaModel;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FileFragment extends Fragment {

    /** 设置的标贴 */
    public static final String STACK = FileFragment.class.getSimpleName();

    /**
     * Inflated once and kept while the retained instance lives; onCreateView hands the same view
     * back instead of inflating again.
     */
    private View mView;

    /**
     * Cursor of the last query; initFiles closes it in its finally block after setAdapter has
     * copied the rows, so it is not usable afterwards.
     */
    private Cursor mCursor;

    private ListView mListView;

    /** 存储文件夹对应地址 */
    private final Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Files.getContentUri("external");

    private final Uri MEDIA_INTERNAL_CONTENT_URI = getContentUri("internal");

    private final String _ID = "_id";

    private final String MEDIA_DATA = "_data";

    private final String MEDIA_SIZE = "_size";

    private final String MEDIA_DISPLAYNAME = "_display_name";

    private final String MEDIA_TITLE = "title";

    private final String MEDIA_DATEADD = "date_added";

    private final String MEDIA_MIMETYPE = "mime_type";

    /**
     * Mime types the query accepts; initFiles joins every entry into one OR clause, so adding a
     * type here widens the listing with no other change.
     */
    private final String[] mimetype = {
            "text/plain", "application/pdf", "application/x-ppt",
            "application/msword", "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-powerpoint",
            "application/x-tar",
            "application/x-rar-compressed", "application/zip", "application/x-gzip"
    };

    /**
     * Backing list shared with FileListAdapter; setAdapter swaps in a new list on the worker
     * thread, and the adapter is only created later from message 1, so it receives the filled
     * list.
     */
    private ArrayList<MediaModel> mFileModels = new ArrayList<MediaModel>();

    private FileListAdapter mFileAdapter;

    private int mDataColumnIndex;// 文件地址

    private int mSizeColumnIndex;

    private int mDateColumnIndex;

    private int mNameColumnIndex;

    private int mTitleColumnIndex;

    private int mMimeTypeColumnIndex;

    /**
     * Number of ticked entries, kept in step by item taps and selectAllOrNo; a tap may raise it
     * only while it is below 9.
     */
    private int size = 0;

    private GalleryActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host, so attaching to any activity other than GalleryActivity throws
        // ClassCastException.
        mActivity = (GalleryActivity) getActivity();
    }

    public static Uri getContentUri(String volumeName) {
        return Uri.parse("content://media/" + volumeName + "/file");
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public FileFragment() {
        // Retained across configuration changes, which is why onCreateView can return the cached
        // mView.
        setRetainInstance(true);
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the fragment; the worker task posts message 1 here so the list view and adapter are touched
     * only on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mListView != null && !isDetached()) {
                        // The first load creates the adapter over mFileModels; later messages only
                        // refresh it.
                        if (mFileAdapter == null) {
                            if (getActivity() != null) {
                                mFileAdapter = new FileListAdapter(FileFragment.this, mFileModels, 3);
                                mListView.setAdapter(mFileAdapter);
                            }
                        } else {
                            mFileAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_view_file, container, false);
            getActivity().getWindow().setBackgroundDrawable(null);
            mListView = (ListView) mView.findViewById(R.id.list);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // An already ticked entry can always be unticked, but a new one is ticked only
                    // while fewer than nine are; with nine ticked, tapping an unticked row shows
                    // the limit toast and changes nothing.
                    if (mFileModels.get(position).isStatus() || size < 9) {
                        mFileModels.get(position).setStatus(!mFileModels.get(position).isStatus());
                    } else {
                        ToastUtil.showShortToast(getActivity(), getString(R.string.choose_limit_9));
                        return;
                    }
                    if (mFileModels.get(position).isStatus()) {
                        size++;
                    } else {
                        size--;
                    }
                    // When every row is ticked the host's button offers to clear all, otherwise to
                    // select all.
                    if (size == mFileModels.size()) {
                        mActivity.setRightText("全不选");
                    } else {
                        mActivity.setRightText("全选");
                    }
                    mActivity.setUploadText(size);
                    mFileAdapter.notifyDataSetChanged();
                }
            });

            // The query runs off the UI thread and only on the first inflation, so each fragment
            // instance loads once.
            ThreadPool.getInstance().runTask(new Runnable() {
                @Override
                public void run() {// 初始化adapter
                    initFiles(MEDIA_EXTERNAL_CONTENT_URI);
                    mHandler.sendEmptyMessage(1);
                }
            });
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned; adding it again otherwise throws.
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
            // On a reused view, a missing or empty adapter means the earlier load found nothing,
            // so the user is told.
            if (mFileAdapter == null || mFileAdapter.getCount() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            }
        }
        return mView;
    }

    public List<MediaModel> getSelectList() {
        List<MediaModel> models = new ArrayList<>();
        for (int i = 0; i < mFileModels.size(); i++) {
            if (mFileModels.get(i).isStatus()) {
                models.add(mFileModels.get(i));
            }
        }
        return models;
    }

    /**
     * 检索文件数据
     *
     * @param CONTENT_URI 要执行的存储器标识符
     */
    public void initFiles(Uri CONTENT_URI) {
        try {
            // Builds a where clause like (mime_type=='text/plain' OR ... OR
            // mime_type=='application/x-gzip' ), with no OR after the last entry.
            StringBuilder buff = new StringBuilder();
            buff.append("(");
            for (int i = 0; i < mimetype.length; i++) {
                if (i == mimetype.length - 1) {
                    buff.append(MEDIA_MIMETYPE + "=='" + mimetype[i] + "' ");
                } else {
                    buff.append(MEDIA_MIMETYPE + "=='" + mimetype[i] + "' OR ");
                }
            }
            buff.append(")");

            String[] projection = new String[]{
                    _ID, MEDIA_DATA, MEDIA_TITLE, MEDIA_DISPLAYNAME, MEDIA_DATEADD, MEDIA_SIZE, MEDIA_MIMETYPE
            };
            // Results are sorted by title descending, and the projection covers every column
            // setAdapter reads.
            mCursor = getActivity().getContentResolver().query(
                    CONTENT_URI,
                    projection,
                       buff.toString(),
                    null, MEDIA_TITLE + " DESC");

            setAdapter();
        } catch (Exception e) {
            // Any failure, including a null cursor or a null activity once detached, is printed
            // and swallowed, leaving mFileModels as it was.
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * 全选 全不选功能
     *
     * @param flag true为全选false全不选
     */
    public int selectAllOrNo(boolean flag) {
        // Select-all sets the counter to the full list length and marks each entry; clearing sets
        // it to zero.
        if (flag) {
            size = mFileModels.size();
        } else {
            size = 0;
        }
        for (int i = 0; i < mFileModels.size(); i++) {
            mFileModels.get(i).setStatus(flag);
        }
        if (mFileAdapter != null)
            mFileAdapter.notifyDataSetChanged();
        return size;
    }

    private void setAdapter() {
        // When the query returns no rows the previous mFileModels is kept untouched.
        int count = mCursor.getCount();
        if (count > 0) {
            mDataColumnIndex = mCursor.getColumnIndex(MEDIA_DATA);
            mSizeColumnIndex = mCursor.getColumnIndex(MEDIA_SIZE);
            mNameColumnIndex = mCursor.getColumnIndex(MEDIA_DISPLAYNAME);
            mTitleColumnIndex = mCursor.getColumnIndex(MEDIA_TITLE);
            mDateColumnIndex = mCursor.getColumnIndex(MEDIA_DATEADD);
            mMimeTypeColumnIndex = mCursor.getColumnIndex(MEDIA_MIMETYPE);
            mCursor.moveToFirst();
            // A fresh list is filled, so a reload never appends duplicates to the old one.
            mFileModels = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                mCursor.moveToPosition(i);
                String url = mCursor.getString(mDataColumnIndex);
                // This local size is the file's byte length and hides the selection counter field
                // inside the loop.
                long size = mCursor.getLong(mSizeColumnIndex);
                String mimetype = mCursor.getString(mMimeTypeColumnIndex);
                String title = mCursor.getString(mTitleColumnIndex);
                // Name is the path after the last slash, e.g. /sdcard/a/b.pdf gives b.pdf; a path
                // with no slash gives lastIndexOf -1 and is kept whole.
                String name = url == null ? null : url.substring(url.lastIndexOf("/") + 1);
                if ("七百.docx".equals(title) || "七百.docx".equals(name)) {
                    Log.i("UrlManager", mimetype);
                }
                long mDate = mCursor.getLong(mDateColumnIndex);
                // Rows whose recorded size is zero or negative are skipped and never shown.
                if (size > 0) {
                    mFileModels.add(new MediaModel(url, false, false, title, name, mDate, size, mimetype));
                }
            }
        }
    }

    public FileListAdapter getAdapter() {
        // Null until message 1 has created the adapter.
        if (mFileAdapter != null) {
            return mFileAdapter;
        }
        return null;
    }

}
