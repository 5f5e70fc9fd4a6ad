package com.galnovex.chaoke.base.esn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The local file screen as a group's file list opens it (MessageFileActivity's upload button):
 * files picked in the gallery are uploaded by the job queue and the result is posted on EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

    private AppSession session;
    private volatile Jmodel uploaded;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        session.stop();
    }

    public void onEvent(Jmodel model) {
        uploaded = model;
    }

    @Test
    public void pickedFileIsUploaded() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        Files.write(picked.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        LocalFileActivity local = Robolectric.buildActivity(LocalFileActivity.class, new Intent()).setup().get();

        local.findViewById(R.id.picture).performClick();
        Intent gallery = shadowOf(local).getNextStartedActivity();
        shadowOf(local).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[] {picked.getPath()}));
        assertTrue(local.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(local).getResultCode());

        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return uploaded != null;
            }
        });
        assertEquals("0", uploaded.getError_code());
        FileInfo info = ((List<FileInfo>) uploaded.getData()).get(0);
        assertArrayEquals(Files.readAllBytes(picked.toPath()),
                session.server.getStore().files.get(info.getFid()).content);
    }
}
