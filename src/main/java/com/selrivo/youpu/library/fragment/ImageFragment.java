/*
 * Shows the images of one media-store bucket in a grid and lets the user tick up to nine of them.
 * onCreateView inflates the layout once and reads the bucket name from the "name" argument.
 * initPhoneImages then queries the external image store, hands the cursor to setAdapter, which
 * copies rows into mGalleryModelList and builds the adapter, and finally closes the cursor. Item
 * clicks flip each model's status and keep the size counter and the host GalleryActivity's header
 * and upload labels in step. selectAllOrNo and getSelectList read or reset the same list and
 * counter, so they rely on the list having been built first.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.selrivo.youpu.library.GalleryActivity;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.adapter.GridViewAdapter;
import com.selrivo.youpu.library.model.MediaModel;
import com.selrivo.youpu.library.utilties.UtlsTools;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends Fragment {
    public static final String STACK = ImageFragment.class.getSimpleName();
    private final Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private final String MEDIA_DATA = MediaStore.Images.ImageColumns.DATA;    // 路径
    private final String MEDIA_SIZE = MediaStore.Images.ImageColumns.SIZE;    // 大小
    private final String MEDIA_DISPLAYNAME = MediaStore.Images.ImageColumns.DISPLAY_NAME; // 文件名称
    private final String MEDIA_TITLE = MediaStore.Images.ImageColumns.TITLE;
    private final String MEDIA_DATEADD = MediaStore.Images.ImageColumns.DATE_ADDED;
    private final String MEDIA_COUNT = MediaStore.Images.ImageColumns._COUNT;
    private GridViewAdapter mImageAdapter;
    private GalleryActivity mActivity;
    private View mView;
    private GridView mImageGridView;
    private Cursor mImageCursor;
    private int mDataColumnIndex;
    private int mSizeColumnIndex;
    private int mNameColumnIndex;
    private int mTitleColumnIndex;
    private int mDateColumnIndex;
    private int mCountColumnIndex;
    private ArrayList<MediaModel> mGalleryModelList;
    /**
     * Count of currently ticked items; the click handler moves it by one, selectAllOrNo resets it
     * wholesale, and its value is what the host's upload label shows.
     */
    private int size = 0;

    public ImageFragment() {
        // Retaining the instance keeps mView, the model list and the counter across activity
        // re-creation, which is why onCreateView can reuse the cached view.
        this.setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment only works inside a GalleryActivity, whose setRightText and
        // setUploadText the click handler calls.
        mActivity = (GalleryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflate, the query and the listener setup run only on first creation; later calls
        // reuse the retained view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_view_gallery, container, false);
            mImageGridView = (GridView) mView.findViewById(R.id.gridview);
            getActivity().getWindow().setBackgroundDrawable(null);
            Bundle bundle = getArguments();
            if (null != bundle) {
                String bucketName = bundle.getString("name");
                initPhoneImages(bucketName, MEDIA_EXTERNAL_CONTENT_URI);
            } else {
                // Without arguments no query runs, so mGalleryModelList and mImageAdapter stay
                // null.
                UtlsTools.showShortToast(mActivity, "请重新选择文件夹");
            }
            mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ticking a new item is refused once nine are ticked, while unticking is
                    // always allowed; with size 9, tapping an unticked cell shows the limit toast,
                    // and tapping a ticked one drops size to 8.
                    if (!mGalleryModelList.get(position).isStatus() && size >= 9) {
                        ToastUtil.showShortToast(getActivity(), getString(R.string.choose_limit_9));
                    } else {
                        mGalleryModelList.get(position).setStatus(!mGalleryModelList.get(position).isStatus());
                        mImageAdapter.notifyDataSetChanged();
                        if (mGalleryModelList.get(position).isStatus()) {
                            size++;
                        } else {
                            size--;
                        }
                        // When every item in the list is ticked, the host's right button gets the
                        // deselect-all label; otherwise it gets the select-all label.
                        if (size == mGalleryModelList.size()) {
                            mActivity.setRightText("全不选");
                        } else {
                            mActivity.setRightText("全选");
                        }
                        mActivity.setUploadText(size);
                    }
                }
            });
        } else {
            // A View can have only one parent, so the cached view is detached from its previous
            // container before being returned; adding it while still attached throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            // The empty branch means only a missing or empty adapter triggers the no-media toast.
            if (null != mImageAdapter && mImageAdapter.getCount() != 0) {
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            }
        }
        return mView;
    }

    /**
     * Ticks or unticks every item and returns the new selection count; with 12 items, true returns
     * 12 and leaves size at 12, while false returns 0 and sets size to 0 through the assignment in
     * the return.
     */
    public int selectAllOrNo(boolean all) {
        size = mGalleryModelList.size();
        for (int i = 0; i < size; i++) {
            mGalleryModelList.get(i).setStatus(all);
        }
        if (null != mImageAdapter) {
            mImageAdapter.notifyDataSetChanged();
        }
        return all ? (size) : (size = 0);
    }

    /**
     * Builds a new list of the ticked models in grid order without altering the backing list.
     */
    public List<MediaModel> getSelectList() {
        List<MediaModel> mediaModelList = new ArrayList<MediaModel>();
        for (int i = 0; i < mGalleryModelList.size(); i++) {
            if (mGalleryModelList.get(i).isStatus()) {
                mediaModelList.add(mGalleryModelList.get(i));
            }
        }
        return mediaModelList;
    }

    private void initPhoneImages(String name, Uri uri) {
        try {
            // the bucket name is bound as an argument, not spliced into the selection
            String params = "bucket_display_name = ?";
            String[] paramArgs = {String.valueOf(name)};
            String[] projectionPhotos = {MEDIA_DATA, MEDIA_TITLE, MEDIA_DISPLAYNAME, MEDIA_DATEADD, MEDIA_SIZE};
            // Filters on bucket name and sorts newest taken first; String.valueOf turns a null
            // name into the text "null".
            mImageCursor = getActivity().getContentResolver().query(uri, projectionPhotos, params, paramArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            setAdapter(mImageCursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mImageCursor != null) {
                // Closing here is possible because setAdapter has already copied every needed
                // value into MediaModel objects.
                mImageCursor.close();
            }
        }
    }

    private void setAdapter(Cursor mCursor) {
        // An empty cursor shows the no-media toast and leaves the list and adapter unbuilt.
        if (mCursor.getCount() > 0) {
            mGalleryModelList = new ArrayList<MediaModel>();
            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveToPosition(i);
                mDataColumnIndex = mCursor.getColumnIndex(MEDIA_DATA);
                mSizeColumnIndex = mCursor.getColumnIndex(MEDIA_SIZE);
                mNameColumnIndex = mCursor.getColumnIndex(MEDIA_DISPLAYNAME);
                mTitleColumnIndex = mCursor.getColumnIndex(MEDIA_TITLE);
                mDateColumnIndex = mCursor.getColumnIndex(MEDIA_DATEADD);
                String path = mCursor.getString(mDataColumnIndex);
                long mediaSize = mCursor.getLong(mSizeColumnIndex);
                String fileName = mCursor.getString(mNameColumnIndex);
                String title = mCursor.getString(mTitleColumnIndex);
                long albumAddDate = mCursor.getLong(mDateColumnIndex);
                MediaModel entity = new MediaModel(path, false, false, title, fileName, albumAddDate, mediaSize, "image/*");
                // Rows with a size of zero or less are dropped, so the list can be shorter than
                // the cursor, or even empty while an adapter is still set.
                if (mediaSize > 0) {
                    mGalleryModelList.add(entity);
                }
            }
            mImageAdapter = new GridViewAdapter(this, mGalleryModelList, 0);
            mImageGridView.setAdapter(mImageAdapter);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
        }
    }

    public GridViewAdapter getAdapter() {
        return mImageAdapter;
    }

}
