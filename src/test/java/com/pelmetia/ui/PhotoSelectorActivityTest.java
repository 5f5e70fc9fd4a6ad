package com.pelmetia.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmetia.R;
import com.pelmetia.module.UpLoadFileGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorActivityTest {

    @Test
    public void showsTheGroupsPhotosUnderItsName() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        UpLoadFileGroup group = new UpLoadFileGroup("invoice-7", ctx);
        File dir = new File(group.path);
        dir.mkdirs();
        for (int i = 0; i < 2; i++) {
            FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".jpg"));
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        }
        Intent intent = new Intent(ctx, PhotoSelectorActivity.class).putExtra("item_photo", group);

        PhotoSelectorActivity activity = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("invoice-7", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(2, ((GridView) activity.findViewById(R.id.gv_photos_ar)).getAdapter().getCount());
    }
}
