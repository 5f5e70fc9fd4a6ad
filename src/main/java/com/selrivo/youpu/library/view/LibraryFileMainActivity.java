/*
 * Lets the user pick a media category (picture, video, music, file or all) and forwards the choice
 * to a gallery screen. The static launchers pack the type codes, qz id, name path and upload
 * origin into the intent. init reads these back and defaults the qz id to the current user's. Each
 * category click copies them into a bundle for the gallery, along with a type code. When the
 * gallery returns RESULT_OK, this screen also finishes with RESULT_OK, passing success back to
 * whoever launched it.
 */
package com.selrivo.youpu.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrivo.youpu.library.GalleryActivity;
import com.selrivo.youpu.library.LibraryListActivity;
import com.selrivo.youpu.library.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.ArrayList;

public class LibraryFileMainActivity extends MFragmentActivity2 {
    private int firstType;
    private int secondType;
    private int thirdType;
    private int qzId;
    private ArrayList<String> nameList;
    private NavBar mNavBar;
    /**
     * These origin codes travel in the upload_from extra; FROM_OTHER is used when the extra is
     * absent.
     */
    public static final int FROM_OTHER = 0;
    public static final int FROM_LIBRARY = 1;
    public static final int FROM_IM = 2;
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            Intent intent = new Intent(LibraryFileMainActivity.this, GalleryActivity.class);
            int i = v.getId();
            // All categories share the same extras and differ only in type: picture 0, video 1,
            // music 2, file 3, all 4.
            if (i == R.id.picture || i == R.id.file || i == R.id.music || i == R.id.video || i == R.id.all) {
                Bundle bundle = new Bundle();
                bundle.putInt("first_type", firstType);
                bundle.putInt("second_type", secondType);
                bundle.putInt("third_type", thirdType);
                bundle.putInt("qz_id", qzId);
                bundle.putInt("upload_from", getIntent().getIntExtra("upload_from", FROM_OTHER));
                bundle.putBoolean("is_bucket", true);
                bundle.putSerializable("namelist", nameList);
                if (i == R.id.picture) {
                    bundle.putInt("type", 0);
                } else if (i == R.id.file) {
                    bundle.putInt("type", 3);
                } else if (i == R.id.music) {
                    bundle.putInt("type", 2);
                } else if (i == R.id.video) {
                    bundle.putInt("type", 1);
                } else if (i == R.id.all) {
                    bundle.putInt("type", 4);
                }
                intent.putExtras(bundle);
                // The request code is 0, but onActivityResult ignores request codes, so any
                // RESULT_OK return finishes this screen.
                startActivityForResult(intent, 0);
            } else if (i == R.id.nav_left_bt) {
                finish();
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_library_file_main);
        firstType = getIntent().getIntExtra("first_type", 0);
        secondType = getIntent().getIntExtra("second_type", 0);
        thirdType = getIntent().getIntExtra("third_type", 0);
        qzId = getIntent().getIntExtra("qz_id", UserInfoManager.getInstance().getQzId());
        // If the launcher put no namelist extra, this is null and is handed to the gallery as is.
        nameList = (ArrayList<String>) getIntent().getSerializableExtra("namelist");
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        mNavBar.setOnClickListener(mAntiFastClickListener);
        findViewById(R.id.picture).setOnClickListener(mAntiFastClickListener);
        findViewById(R.id.file).setOnClickListener(mAntiFastClickListener);
        findViewById(R.id.music).setOnClickListener(mAntiFastClickListener);
        findViewById(R.id.video).setOnClickListener(mAntiFastClickListener);
        findViewById(R.id.all).setOnClickListener(mAntiFastClickListener);
    }

    public static void uploadFile(Activity activity, int firstType, int qzId, int secondType, String thirdTitle) {
        uploadFile(activity, firstType, qzId, secondType, thirdTitle, FROM_OTHER);
    }

    /**
     * Builds the name path with a group or project label first and thirdTitle last. For example, a
     * group type with title Reports gives [doc_group text, Reports], while any other first type
     * gives just [Reports]. Note that qzId comes before secondType here but after names in the
     * launcher below, and thirdType is always 0.
     */
    public static void uploadFile(Activity activity, int firstType, int qzId, int secondType, String thirdTitle, int uploadForm) {
        ArrayList<String> nameList = new ArrayList<String>();
        if (firstType == LibraryListActivity.DOC_TYPE_GROUP) {
            nameList.add(activity.getString(R.string.doc_group));
        } else if (firstType == LibraryListActivity.DOC_TYPE_PROJECT) {
            nameList.add(activity.getString(R.string.doc_project));
        }
        nameList.add(thirdTitle);

        getLibraryFileMainInstance(activity, firstType, secondType, 0, nameList, qzId, uploadForm);
    }

    public static void getLibraryFileMainInstance(Activity activity, int firstType, int secondType, int thirdType, ArrayList<String> names) {
        getLibraryFileMainInstance(activity, firstType, secondType, thirdType, names, UserInfoManager.getInstance().getQzId(), FROM_OTHER);
    }

    public static void getLibraryFileMainInstance(Activity activity, int firstType, int secondType, int thirdType, ArrayList<String> names, int qzId, int uploadFrom) {
        Intent intent = new Intent(activity, LibraryFileMainActivity.class);
        intent.putExtra("first_type", firstType);
        intent.putExtra("second_type", secondType);
        intent.putExtra("third_type", thirdType);
        intent.putExtra("namelist", names);
        intent.putExtra("qz_id", qzId);
        intent.putExtra("upload_from", uploadFrom);
        // The caller gets RESULT_OK with request code 6 only after the gallery has reported
        // success.
        activity.startActivityForResult(intent, 6);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
