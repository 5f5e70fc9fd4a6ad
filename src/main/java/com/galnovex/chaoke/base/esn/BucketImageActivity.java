package com.galnovex.chaoke.base.esn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selrivo.youpu.library.GalleryActivity;
import com.selrivo.youpu.library.fragment.ImageFragment;
import com.selrivo.youpu.library.model.MediaModel;

import java.util.List;

/**
 * Picture picker by album (bucket), opened by the editors for a result; it is the file library's
 * gallery screen opened on its albums, and 上传 hands the chosen pictures back ("all_path",
 * "is_original") instead of uploading them into the library.
 */
public class BucketImageActivity extends GalleryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(ISBUCKET, true);
        super.onCreate(savedInstanceState);
        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
                List<MediaModel> models = fragment instanceof ImageFragment ? ((ImageFragment) fragment).getSelectList() : null;
                if (models != null && models.size() > 0) {
                    String[] allPath = new String[models.size()];
                    for (int i = 0; i < allPath.length; i++) {
                        allPath[i] = models.get(i).getUrl();
                    }
                    setResult(RESULT_OK, new Intent().putExtra("all_path", allPath).putExtra("is_original", false));
                    finish();
                }
            }
        });
    }
}
