package com.galnovex.chaoke.base.esn.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.model.MediaModel;
import com.galnovex.chaoke.base.esn.util.MediaImage;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The picture preview as the attachment panel (ToolsPagerView) opens it: a picture checked there is handed back. */
@RunWith(RobolectricTestRunner.class)
public class PreviewImageActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void pictureCheckedInThePreviewIsHandedBack() {
        for (String name : new String[] {"first.jpg", "second.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.SIZE, 2048);
            values.put(MediaStore.Images.Media.WIDTH, 640);
            values.put(MediaStore.Images.Media.HEIGHT, 480);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        ArrayList<MediaModel> pictures = new MediaImage(RuntimeEnvironment.getApplication()).getAllMediaImageByTime();
        assertEquals(2, pictures.size());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class)
                .putExtra("text", "发送").putExtra("list", pictures)
                .putExtra("selectedlist", new ArrayList<MediaModel>())
                .putExtra("image_index", 1).putExtra("selected_size", 0);
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.title)).getText().toString());

        preview.findViewById(R.id.checked).performClick();
        TextView ok = (TextView) preview.findViewById(R.id.ok);
        assertEquals("发送（1）", ok.getText().toString());
        ok.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertArrayEquals(new String[] {pictures.get(1).getUrl()},
                shadowOf(preview).getResultIntent().getStringArrayExtra("all_path"));
    }
}
