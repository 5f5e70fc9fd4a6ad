package com.almetix.iapppdf.company.annotations;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordSoundTest {

    @Test
    public void pauseKeepsTheRecordingThatStartGoesOnWith() {
        RecordSound sound = new RecordSound(new Handler(Looper.getMainLooper()));
        sound.start(new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.amr").getPath());
        MediaRecorder recorder = ReflectionHelpers.getField(sound, "mRecorder");
        sound.pause();
        // stopped back to its initial state, the recorder could not start again without its setup
        assertNotEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder).getState());
        sound.start();
        sound.stop();
    }
}
