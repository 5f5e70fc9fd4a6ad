package com.selrivo.youpu.library.pdf.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.almetix.pdfservice.Annotation;
import com.selrivo.youpu.library.R;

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
}
