package com.galnovex.sns.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.PhotoFragment;
import com.galnovex.sns.im.entity.IPhotoSeclectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the album. EXTRA_SELECTED_ALBUM_LIST preselects items; EXTRA_TYPE
 * "TYPE_SINGLE" returns the first tapped image at once. The send button returns ALBUM_PHOTOS
 * (YYMediaItems) and IS_ORIGANL (send the originals).
 */
public class AlbumPhotoActivity extends SimpleTopbarActivity implements IPhotoSeclectListener {

    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String TYPE_SINGLE = "TYPE_SINGLE";
    public static final String EXTRA_SELECTED_ALBUM_LIST = "EXTRA_SELECTED_ALBUM_LIST";

    private ArrayList<YYMediaItem> selectItems = new ArrayList<YYMediaItem>();
    private boolean original;
    private boolean videoSelect;

    @Override
    @SuppressWarnings("unchecked")
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_album_photo);
        List<YYMediaItem> preselected = (List<YYMediaItem>) getIntent().getSerializableExtra(EXTRA_SELECTED_ALBUM_LIST);
        if (preselected != null) {
            selectItems.addAll(preselected);
        }
        final CheckBox originalBox = (CheckBox) findViewById(R.id.album_original);
        originalBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originalChanged();
            }
        });
        findViewById(R.id.album_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        changeFragment(new PhotoFragment(), getString(R.string.im_album_title));
    }

    @Override
    protected Object getTopbarTitle() {
        return getString(R.string.im_album_title);
    }

    private boolean isSingle() {
        return TYPE_SINGLE.equals(getIntent().getStringExtra(EXTRA_TYPE));
    }

    private void returnSelection() {
        Intent data = new Intent();
        data.putExtra("ALBUM_PHOTOS", selectItems);
        data.putExtra("IS_ORIGANL", original);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void selectedChanged(YYMediaItem mediaItem) {
        for (YYMediaItem item : selectItems) {
            if (item.getMediaPath().equals(mediaItem.getMediaPath())) {
                selectItems.remove(item);
                return;
            }
        }
        selectItems.add(mediaItem);
        if (isSingle()) {
            returnSelection();
        }
    }

    @Override
    public boolean isSelected(YYMediaItem mediaItem) {
        for (YYMediaItem item : selectItems) {
            if (item.getMediaPath().equals(mediaItem.getMediaPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<YYMediaItem> getselectItems() {
        return selectItems;
    }

    @Override
    public boolean isOriginal() {
        return original;
    }

    @Override
    public void originalChanged() {
        original = !original;
        ((CheckBox) findViewById(R.id.album_original)).setChecked(original);
    }

    @Override
    public void changeFragment(PhotoFragment photoFragment, String title) {
        getSupportFragmentManager().beginTransaction().replace(R.id.album_container, photoFragment).commit();
        resetTopbarTitle(title);
    }

    @Override
    public boolean isVideoSelect() {
        return videoSelect;
    }

    @Override
    public void setSelectVideo(boolean value) {
        videoSelect = value;
    }
}
