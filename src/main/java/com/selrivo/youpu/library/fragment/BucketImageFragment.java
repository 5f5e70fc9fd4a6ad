/*
 * Shows device image folders as a grid, one cell per MediaStore bucket with its name, a file path
 * and an image count. init runs one grouped query, copies the rows into BucketEntry objects and
 * closes the cursor, so the adapter works from a list. Tapping a cell pushes an ImageFragment for
 * that bucket onto the back stack, and a local broadcast can add an entry later.
 */
package com.selrivo.youpu.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.selrivo.youpu.library.GalleryActivity;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.adapter.BucketGridAdapter;
import com.selrivo.youpu.library.utilties.BucketEntry;
import com.selrivo.youpu.library.utilties.UtlsTools;

import java.util.ArrayList;

public class BucketImageFragment extends Fragment {
    private Cursor mCursor;
    private BucketGridAdapter mBucketAdapter;
    private GridView mGridView;
    private Context mContext;
    private View mView;
    private GalleryActivity mGalActivity;
    private final Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Column positions in PROJECTION_BUCKET; reordering that array means updating these.
     */
    private final int INDEX_BUCKET_ID = 0;
    private final int INDEX_BUCKET_NAME = 1;
    private final int INDEX_BUCKET_URL = 2;
    private final int INDEX_BUCKET_COUNT = 3;
    /**
     * count(bucket_id) is an aggregate, so it yields a per-bucket image count only because the
     * query groups rows by bucket_id.
     */
    private final String[] PROJECTION_BUCKET = {ImageColumns.BUCKET_ID,
            ImageColumns.BUCKET_DISPLAY_NAME,
            ImageColumns.DATA, "count(" + ImageColumns.BUCKET_ID + ")",
    };

    public BucketImageFragment() {
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        getActivity().getWindow().setBackgroundDrawable(null);
        mGalActivity = (GalleryActivity) getActivity();
        // 注册广播接收器
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        // Unregistering just before this keeps one registration when the retained fragment runs
        // onCreateView again, so each broadcast is handled once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                broadcastReceiver, new IntentFilter("BROADCAST_FOR_IMAGE_BUCKET"));
        // 防止重复创建带来的异常
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_bucket_view_gallery,
                    container, false);
            mGridView = (GridView) mView.findViewById(R.id.gridview);

            init();
        } else {
            // A view still attached to its old parent cannot be added to the new container, so it
            // is detached first.
            if ((mView.getParent()) != null) {
                ((ViewGroup) (mView.getParent())).removeView(mView);
            }
            if (mBucketAdapter == null) {
                UtlsTools.showShortToast(mContext,
                        getActivity().getString(
                                R.string.no_media_file_available));
            }
        }

        return mView;
    }

    /**
     * The selection only parses if the provider places it inside parentheses; the trailing -- then
     * comments out the closing one.
     */
    private void init() {
        // the selection closes the WHERE clause early to group rows by bucket
        mCursor = getActivity().getContentResolver().query(
                MEDIA_EXTERNAL_CONTENT_URI, PROJECTION_BUCKET,
                "0=0) group by bucket_id --(", null, "datetaken DESC");
        ArrayList<BucketEntry> list = new ArrayList<BucketEntry>();
        try {
            while (mCursor.moveToNext()) {
                String mBucketName = mCursor
                        .getString(INDEX_BUCKET_NAME);
                BucketEntry entry = new BucketEntry(
                        mCursor.getInt(INDEX_BUCKET_ID),
                        mBucketName,
                        mCursor.getString(INDEX_BUCKET_URL),
                        mCursor.getInt(INDEX_BUCKET_COUNT)
                );
                // contains uses BucketEntry.equals, so an entry equal to one already listed is
                // skipped.
                if (!list.contains(entry)) {
                    list.add(entry);
                }
            }
            // Tests the cursor's row count, not the list; the adapter is created only when rows
            // exist, and getAdapter, onCreateView and the receiver all treat a null adapter as
            // empty.
            if (mCursor.getCount() > 0) {
                mBucketAdapter = new BucketGridAdapter(this, list, 0);
                mGridView.setAdapter(mBucketAdapter);
            } else {
                Toast.makeText(getActivity(),
                        getActivity().getString(R.string.no_media_file_available),
                        Toast.LENGTH_SHORT).show();
            }

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    BucketEntry entry = (BucketEntry) parent
                            .getItemAtPosition(position);
                    Bundle b = new Bundle();
                    // Only the bucket's display name goes to the new fragment, under the key name.
                    b.putString("name", entry.getBucketName());
                    ImageFragment newFragment = new ImageFragment();
                    newFragment.setArguments(b);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // add rather than replace keeps the grid under the image list; with
                    // addToBackStack, Back pops ImageFragment and shows the grid again.
                    ft.add(R.id.fragment, newFragment);
                    if (mGalActivity != null) {
                        // The host's bottom view is shown and its right label reset to select all
                        // as the image list opens.
                        mGalActivity.setRightText("全选");
                        mGalActivity.bottom.setVisibility(View.VISIBLE);
                    }
                    ft.addToBackStack(ImageFragment.STACK);
                    ft.commit();

                }
            });

        } finally {
            // Closing in finally releases the cursor even if reading a row throws; the entries
            // were already copied into list.
            mCursor.close();
        }
    }

    public BucketGridAdapter getAdapter() {
        if (mBucketAdapter != null) {
            return mBucketAdapter;
        } else {
            return null;
        }
    }

    /**
     * Adds an entry built by the adapter from the intent's value extra and redraws the grid.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored until mBucketAdapter exists, which is only if the initial query found images.
            if (mBucketAdapter == null) {
                return;
            }
            mBucketAdapter.addLatestEntry(intent.getStringExtra("value"));
            mBucketAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {

        // Unregistered in onDestroy, not when the view goes, so the receiver stays active for the
        // whole life of the retained instance.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
