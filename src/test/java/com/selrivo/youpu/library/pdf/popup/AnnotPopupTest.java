package com.selrivo.youpu.library.pdf.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.almetix.pdfservice.Annotation;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.view.VoiceLineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnnotPopupTest {

    private Activity activity;
    private Annotation saved;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(com.galnovex.chaoke.base.esn.view.popup.BaseCustomPopup popup) {
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void textAnnotationIsSavedTrimmedWithItsAuthorAndThePopupCloses() {
        TextAnnotPopup popup = new TextAnnotPopup(activity, "selected words", "alice", "7");
        popup.setSaveAnnotListener(new TextAnnotPopup.OnSaveAnnotListener() {
            @Override
            public void onAnnotSave(Annotation annot) {
                saved = annot;
            }
        });
        show(popup);
        EditText input = popup.getView(R.id.et_annot_content);
        input.setText("  looks good  ");
        View sure = popup.getView(R.id.tv_sure);
        assertTrue(sure.isEnabled());
        sure.performClick();

        assertEquals("looks good", saved.getAnnoContent());
        assertEquals("alice", saved.getAuthorName());
        assertEquals("7", saved.getAuthorId());
        assertFalse(popup.isShowing());
    }

    @Test
    public void anotherUsersAnnotationIsReadOnlyAndCannotBeSaved() {
        Annotation annot = new Annotation();
        annot.setAuthorName("bob");
        annot.setAuthorId("8");
        annot.setAnnoContent("bob's note");
        annot.setCurDateTime("2026-12-15 10:00:00");
        ShowAnnotPopup popup = new ShowAnnotPopup(activity, annot, "alice", "7", false, true);
        popup.setSaveAnnotListener(new ShowAnnotPopup.OnSaveAnnotListener() {
            @Override
            public void onAnnotSave(Annotation a) {
                saved = a;
            }
        });
        show(popup);

        EditText content = popup.getView(R.id.et_annot_content);
        assertEquals("bob's note", content.getText().toString());
        assertFalse(content.isEnabled());
        assertEquals(View.INVISIBLE, popup.getView(R.id.iv_delete).getVisibility());
        View save = popup.getView(R.id.tv_sure_anno);
        assertEquals(View.GONE, save.getVisibility());
        save.performClick();
        assertNull(saved);
    }

    @Test
    public void theRecordPopupsVoiceLinesAreFullHeightAtTheLoudestVolume() {
        RecordSoundPopup popup = new RecordSoundPopup(activity, "alice", "7");
        show(popup);
        VoiceLineView line = popup.getView(R.id.voiceLineView_left);
        // 11 maps to full height, the layout's bars keep the default height of 100 px.
        line.setVolume(11);
        final float[] longest = new float[1];
        line.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                longest[0] = Math.max(longest[0], stopY - startY);
            }
        });
        assertEquals(100, longest[0], 0.01);
    }
}
