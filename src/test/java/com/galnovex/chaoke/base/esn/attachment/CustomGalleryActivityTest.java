package com.galnovex.chaoke.base.esn.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The picture picker as the feedback form opens it: pictures from MediaStore, two picked, handed back. */
@RunWith(RobolectricTestRunner.class)
public class CustomGalleryActivityTest {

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
    public void picturesPickedInTheGridAreHandedBack() throws Exception {
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> paths = new ArrayList<String>();
        for (String name : new String[] {"c.jpg", "b.png", "a.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
            Cursor row = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                    new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            row.moveToFirst();
            File picture = new File(row.getString(0));
            row.close();
            picture.getParentFile().mkdirs();
            Files.write(picture.toPath(), new byte[] {1, 2, 3});
            paths.add(picture.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomGalleryActivity.class)
                .setAction("action_multiple_pick").putExtra("selectnum", 0);
        final CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, intent)
                .setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return grid.getAdapter() != null;
            }
        });
        assertEquals(3, grid.getAdapter().getCount());

        // Newest first: position 2 is the first picture taken (c.jpg), position 0 the last (a.jpg).
        for (int position : new int[] {2, 0}) {
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        TextView complete = (TextView) gallery.findViewById(R.id.nav_right_tv);
        assertEquals(gallery.getString(R.string.complete) + " (2)", complete.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        complete.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertArrayEquals(new String[] {paths.get(0), paths.get(2)},
                shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
    }
}
