package com.selrivo.youpu.library.pdf;

import static com.selrivo.youpu.AppSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TabHost;

import com.almetix.iapppdf.ui.viewer.PDFHandWriteView;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.views.LocateSignatureView;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.ImAppManager;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * PDF reading and signing: a web app's page asks the app (JS bridge "previewFile") to show a
 * contract that its own server holds; the viewer opens it, the signer annotates it, and going
 * back saves it and sends it to the page's upload address.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfPreviewActivityTest {
    /** The contract's pages (400 x 600 points), each line 16 pt Helvetica, baselines 60 pt apart from 60 pt down. */
    private static final String[][] CONTRACT = {
            {"Supply contract 2024-117", "Delivery within ten working days", "Goods insured by the seller"},
            {"Payment terms thirty days net", "Late payment interest two percent"},
            {"Signed at the Harbor Light office"}};

    private AppSession session;
    private SignServer sign;

    @Before
    public void setUp() throws IOException {
        // as in a fresh process: the app tables open for this session
        AppDb.clearInstance();
        AppPluginDb.clearInstance();
        ReflectionHelpers.setStaticField(ImAppManager.class, "instance", null);
        session = new AppSession().login("13800000003", "secret03");
        sign = new SignServer(contract());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        sign.stop();
        session.stop();
    }

    @Test
    public void theContractOpensWithItsPagesAndScrollsToTheNext() {
        PdfPreviewActivity pdf = openFromWebPage();
        assertEquals("contract.pdf", ((NavBar) pdf.findViewById(R.id.nav_bar)).getTitle());
        assertEquals(3, pdf.getPageCount());
        // the viewer's licence is refused, and the viewer does not wait on it
        assertEquals("授权验证失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        GLView view = pageView(pdf);
        Bitmap first = drawn(pdf, 0);
        assertEquals(view.getWidth(), first.getWidth());
        assertEquals(Math.round(view.getWidth() * 600f / 400f), first.getHeight(), 1);
        float scale = view.getWidth() / 400f;
        // the first line's ink is dark, the margin above it is white
        assertTrue(hasInk(first, (int) (40 * scale), (int) (48 * scale), (int) (200 * scale), (int) (60 * scale)));
        assertTrue(!hasInk(first, 0, 0, first.getWidth(), (int) (30 * scale)));

        drag(view, view.getHeight() * 0.9f, view.getHeight() * 0.1f);
        drag(view, view.getHeight() * 0.9f, view.getHeight() * 0.1f);
        AppSession.waitFor(() -> "2/3".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2/3", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pdf.getCurrentPageNo());
        Bitmap second = drawn(pdf, 1);
        assertTrue(hasInk(second, (int) (40 * scale), (int) (48 * scale), (int) (200 * scale), (int) (60 * scale)));

        // a tap on the page where nothing is noted shows nothing
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void annotationsFromTheMenuShowWhenTappedAndStayAfterSaving() throws Exception {
        PdfPreviewActivity pdf = openFromWebPage();
        GLView view = pageView(pdf);
        drawn(pdf, 0);
        byte[] voice = tone();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int at;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                pause(10);
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = voice[at++ % voice.length];
                }
                return sizeInBytes;
            }
        });

        // a long press on the first line selects it: the menu's text annotation shows the line and takes the note
        longPress(view, 80, line(0) - 5);
        menu("tv_word_annot");
        View input = latestPopup();
        assertEquals("Supplycontract2024-117", ((TextView) input.findViewById(R.id.show_sign_content)).getText().toString());
        ((EditText) input.findViewById(R.id.et_annot_content)).setText("Check the delivery date");
        input.findViewById(R.id.tv_sure).performClick();

        // on the second line, a voice note recorded from the microphone
        longPress(view, 80, line(1) - 5);
        menu("tv_voice_annot");
        View recorder = latestPopup();
        recorder.findViewById(R.id.iv_sound).performClick();
        pause(700);
        recorder.findViewById(R.id.iv_sound).performClick();
        AppSession.waitFor(() -> recorder.findViewById(R.id.tv_right).isEnabled());
        recorder.findViewById(R.id.tv_right).performClick();
        AppSession.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // under the third line, handwriting
        longPress(view, 80, line(2) - 5);
        menu("tv_hand_write_sign");
        PDFHandWriteView canvas = find(pdf.findViewById(R.id.book_frame), PDFHandWriteView.class);
        stroke(canvas, 100, 230, 220, 260);
        ((View) canvas.getParent()).findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(() -> find(pdf.findViewById(R.id.book_frame), PDFHandWriteView.class) == null);

        showsTheNotes(pdf, voice);

        // back: the contract is saved and sent to the page's upload address
        byte[] before = sign.contract();
        pause(600);
        pdf.findViewById(R.id.nav_left_bt).performClick();
        AppSession.waitFor(() -> sign.contract() != before && pdf.isFinishing());
        assertTrue(pdf.isFinishing());

        showsTheNotes(openFromWebPage(), voice);
    }

    @Test
    public void aSignaturePlacedInItsFrameIsStampedAndStaysAfterSaving() throws Exception {
        PdfPreviewActivity pdf = openFromWebPage();
        GLView view = pageView(pdf);
        assertTrue(!signatureShows(pdf));
        // the picture that 文字签批 hands on (legacy graphics draws no text, so here a dark bar), framed below the last line
        Bitmap picture = Bitmap.createBitmap(120, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff202060);
        float scale = view.getWidth() / 400f;
        float[] at = screen(view, 200, 210);
        pdf.openPNGLocateSignature(picture, new RectF(at[0], at[1], at[0] + 120 * scale, at[1] + 30 * scale));
        shadowOf(Looper.getMainLooper()).idle();
        // a tap in the frame, then 确定
        View frame = find(pdf.findViewById(R.id.book_frame), LocateSignatureView.class);
        long down = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 60 * scale, at[1] + 15 * scale, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0] + 60 * scale, at[1] + 15 * scale, 0));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_ok, 0);
        assertEquals(null, find(pdf.findViewById(R.id.book_frame), LocateSignatureView.class));
        AppSession.waitFor(() -> signatureShows(pdf));
        assertTrue(signatureShows(pdf));

        // back: the upload holds it as a stamp by the signer
        byte[] before = sign.contract();
        pause(600);
        pdf.findViewById(R.id.nav_left_bt).performClick();
        AppSession.waitFor(() -> sign.contract() != before && pdf.isFinishing());
        try (PDDocument signed = Loader.loadPDF(sign.contract())) {
            PDAnnotation stamp = signed.getPage(0).getAnnotations().get(0);
            assertEquals("Stamp", stamp.getSubtype());
            assertEquals("Zhao Lei", stamp.getCOSObject().getString(COSName.T));
        }

        // opened again it shows, and a tap tells its author
        PdfPreviewActivity again = openFromWebPage();
        AppSession.waitFor(() -> signatureShows(again));
        assertTrue(signatureShows(again));
        int toasts = ShadowToast.shownToastCount();
        tap(pageView(again), 260, 225);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Zhao Lei "));
    }

    @Test
    public void aMeetingSignatureTellsItsListenerTheFrameOnThePage() {
        PdfPreviewActivity pdf = openFromWebPage();
        GLView view = pageView(pdf);
        drawn(pdf, 0);
        final float[] told = new float[4];
        pdf.setOnLocalSignatureListener((path, left, top, right, bottom, page) -> {
            told[0] = left;
            told[1] = top;
            told[2] = right;
            told[3] = bottom;
        });
        // the frame is a quarter of the view wide (100 of the page's 400 points), centred across it
        pdf.openLocateSignature(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 4, true);
        shadowOf(Looper.getMainLooper()).idle();
        View frame = find(pdf.findViewById(R.id.book_frame), LocateSignatureView.class);
        long down = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 3f, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 3f, 0));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_ok, 0);
        assertEquals(150, told[0], 1);
        assertEquals(250, told[2], 1);
        assertEquals(100, told[3] - told[1], 1);
    }

    @Test
    public void aSigningTheServerRefusesStaysOnTheDevice() {
        PdfPreviewActivity pdf = openFromWebPage();
        java.io.File signed = new java.io.File(pdf.getIntent().getStringExtra(PdfPreviewActivity.FILE_PATH));
        assertTrue(signed.exists());
        sign.status = 500;
        pause(600);
        pdf.findViewById(R.id.nav_left_bt).performClick();
        AppSession.waitFor(pdf::isFinishing);
        assertTrue(pdf.isFinishing());
        assertTrue(signed.exists());
    }

    @Test
    public void aSideEdgeOfTheSignatureFrameDraggedSidewaysWidensIt() {
        PdfPreviewActivity pdf = openFromWebPage();
        GLView view = pageView(pdf);
        float scale = view.getWidth() / 400f;
        float[] at = screen(view, 200, 210);
        pdf.openPNGLocateSignature(Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888),
                new RectF(at[0], at[1], at[0] + 120 * scale, at[1] + 100 * scale));
        shadowOf(Looper.getMainLooper()).idle();
        View frame = find(pdf.findViewById(R.id.book_frame), LocateSignatureView.class);
        ViewGroup parent = (ViewGroup) frame.getParent();
        View picture = parent.getChildAt(parent.indexOfChild(frame) - 1);
        int width = picture.getLayoutParams().width;
        // the right edge, halfway down, dragged 20 px to the right along the line
        float x = at[0] + 120 * scale;
        float y = at[1] + 50 * scale;
        long down = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + 20, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + 20, y, 0));
        assertTrue(picture.getLayoutParams().width + " after " + width, picture.getLayoutParams().width > width);
    }

    /** Whether the first page shows ink where the signature is framed (200, 210 to 320, 240, inside its edges). */
    private static boolean signatureShows(PdfPreviewActivity pdf) {
        float scale = pageView(pdf).getWidth() / 400f;
        return hasInk(drawn(pdf, 0), (int) (210 * scale), (int) (215 * scale), (int) (310 * scale), (int) (235 * scale));
    }

    /** Taps on the three notes: the text note and the voice note show in their popups, the handwriting tells its author. */
    private void showsTheNotes(PdfPreviewActivity pdf, byte[] voice) {
        GLView view = pageView(pdf);
        drawn(pdf, 0);
        tap(view, lineEnd(0), line(0) - 10);
        View note = latestPopup();
        assertEquals("Check the delivery date", ((EditText) note.findViewById(R.id.et_annot_content)).getText().toString());
        assertTrue(((TextView) note.findViewById(R.id.authorAndtime)).getText().toString().startsWith("Zhao Lei "));
        note.findViewById(R.id.saveAndCancel).performClick();

        tap(view, lineEnd(1), line(1) - 6);
        View player = latestPopup();
        assertTrue(((TextView) player.findViewById(R.id.tv_author_time)).getText().toString().startsWith("Zhao Lei "));
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        player.findViewById(R.id.tv_play).performClick();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        byte[] sound = played.toByteArray();
        assertTrue("played " + sound.length + " bytes", sound.length >= voice.length);
        for (int i = 0; i < voice.length; i++) {
            assertEquals(voice[i], sound[i]);
        }
        player.findViewById(R.id.tv_close).performClick();

        int toasts = ShadowToast.shownToastCount();
        tap(view, 160, 245);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Zhao Lei "));
    }

    /**
     * From the start: the work tab's web app, whose page calls previewFile for the contract on
     * its server; the preview screen it starts, once the first page shows.
     */
    private PdfPreviewActivity openFromWebPage() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitForApps(main, "Expenses");
        View cell = find(main.getWindow().getDecorView(), "Expenses");
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        Intent started = AppSession.waitForStart(main, WebBrowserActivity.class);
        WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class, started).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(web);
        shadow.performSuccessfulPageLoadClientCallbacks();
        try {
            // the page's bridge signals a queued call; the app fetches the queue, which holds previewFile
            shadow.getWebViewClient().shouldOverrideUrlLoading(web, "wvjbscheme://__WVJB_QUEUE_MESSAGE__");
            JSONObject call = new JSONObject().put("function", "previewFile").put("parameters", new JSONObject()
                    .put("fid", sign.url("contract.pdf")).put("from_type", 9).put("filename", "contract.pdf")
                    .put("upload_url", sign.url("upload")).put("isfinished", false).put("be_sign", true));
            JSONArray queue = new JSONArray().put(new JSONObject().put("data", call).put("callbackId", "cb_1"));
            shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(queue.toString()));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent preview = AppSession.waitForStart(page, PdfPreviewActivity.class);
        assertNotNull("no preview screen", preview);
        final PdfPreviewActivity pdf = Robolectric.buildActivity(PdfPreviewActivity.class, preview).setup().get();
        // the first visit's guide covers the page until it is tapped
        View mask = pdf.findViewById(R.id.mask_view);
        if (mask.getVisibility() == View.VISIBLE) {
            pdf.findViewById(R.id.iv_mask_view).performClick();
        }
        AppSession.waitFor(() -> pdf.getPageCount() > 0);
        return pdf;
    }

    /** Baseline of a line of the first page, in points from the page's top. */
    private static float line(int index) {
        return 60 + 60 * index;
    }

    /** Where a line of the first page ends, in points from the page's left. */
    private static float lineEnd(int index) {
        try {
            return 40 + new PDType1Font(Standard14Fonts.FontName.HELVETICA).getStringWidth(CONTRACT[0][index]) / 1000f * 16;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen point of a point of the first page (points from its top-left corner). */
    private static float[] screen(GLView view, float x, float y) {
        float scale = view.getWidth() / 400f;
        return new float[]{x * scale, y * scale - view.getScrollY()};
    }

    private static void longPress(GLView view, float x, float y) {
        float[] at = screen(view, x, y);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(GLView view, float x, float y) {
        float[] at = screen(view, x, y);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A pen stroke on the handwriting canvas from one point of the first page to another. */
    private static void stroke(View canvas, float x0, float y0, float x1, float y1) {
        GLView view = find(((View) canvas.getParent()).getRootView(), GLView.class);
        float[] from = screen(view, x0, y0);
        float[] to = screen(view, x1, y1);
        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    /** The content of the popup shown last. */
    private static View latestPopup() {
        AppSession.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps an item of the menu over the selection. */
    private static void menu(String item) {
        View menu = latestPopup();
        View entry = menu.findViewById(menu.getResources().getIdentifier(item, "id", menu.getContext().getPackageName()));
        assertNotNull(item, entry);
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Real time passing (the app's click throttles and the microphone count it). */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Half a second of a 16-bit stereo tone. */
    private static byte[] tone() {
        byte[] pcm = new byte[22050 * 4 / 2];
        for (int i = 0; i < pcm.length / 4; i++) {
            short v = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 22050));
            pcm[4 * i] = pcm[4 * i + 2] = (byte) v;
            pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (v >> 8);
        }
        return pcm;
    }

    private static GLView pageView(PdfPreviewActivity pdf) {
        return find(pdf.findViewById(R.id.book_frame), GLView.class);
    }

    /** Draws the page view as the screen does until page index shows; its bitmap. */
    private static Bitmap drawn(PdfPreviewActivity pdf, final int index) {
        final GLView view = pageView(pdf);
        final Bitmap[] page = new Bitmap[1];
        AppSession.waitFor(() -> {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            page[0] = pdf.getController().getDocumentController().getPageBitmap(index);
            return page[0] != null;
        });
        assertNotNull("page " + index + " not drawn", page[0]);
        return page[0];
    }

    private static boolean hasInk(Bitmap b, int left, int top, int right, int bottom) {
        for (int y = Math.max(0, top); y < Math.min(b.getHeight(), bottom); y++) {
            for (int x = Math.max(0, left); x < Math.min(b.getWidth(), right); x++) {
                int p = b.getPixel(x, y);
                if (((p >> 16) & 0xff) < 128 && ((p >> 8) & 0xff) < 128 && (p & 0xff) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger moving from one height to another in the middle of the view. */
    private static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static byte[] contract() throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (String[] lines : CONTRACT) {
                PDPage page = new PDPage(new PDRectangle(400, 600));
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(font, 16);
                    text.newLineAtOffset(40, 540);
                    for (String line : lines) {
                        text.showText(line);
                        text.newLineAtOffset(0, -60);
                    }
                    text.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** The web app's own server: the contract to sign, replaced by what the app uploads (form part FileData). */
    static final class SignServer {
        private final HttpServer server;
        private volatile byte[] contract;
        volatile int status = 200;

        SignServer(byte[] contract) throws IOException {
            this.contract = contract;
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] answer;
                    if ("POST".equals(exchange.getRequestMethod())) {
                        SignServer.this.contract = fileData(read(exchange.getRequestBody()),
                                exchange.getRequestHeaders().getFirst("Content-Type"));
                        answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
                    } else {
                        answer = SignServer.this.contract;
                    }
                    exchange.sendResponseHeaders(status, answer.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(answer);
                    out.close();
                }
            });
            server.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
        }

        byte[] contract() {
            return contract;
        }

        void stop() {
            server.stop(0);
        }

        private static byte[] read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        /** The content of the multipart body's FileData part. */
        private static byte[] fileData(byte[] body, String contentType) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int part = text.indexOf("name=\"FileData\"");
            int start = text.indexOf("\r\n\r\n", part) + 4;
            int end = text.indexOf("\r\n" + boundary, start);
            return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
