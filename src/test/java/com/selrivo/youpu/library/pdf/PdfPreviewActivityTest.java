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
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.ImAppManager;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        sign.stop();
        session.stop();
    }

    @Test
    public void theContractOpensWithItsPagesAndScrollsToTheNext() {
        PdfPreviewActivity pdf = openFromWebPage();
        assertEquals("contract.pdf", ((com.galnovex.chaoke.base.esn.view.NavBar) pdf.findViewById(R.id.nav_bar)).getTitle());
        assertEquals(3, pdf.getPageCount());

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
    }

    /**
     * From the start: the work tab's web app, whose page calls previewFile for the contract on
     * its server; the preview screen it starts, once the first page shows.
     */
    private PdfPreviewActivity openFromWebPage() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitFor(() -> AppSession.texts(main.getWindow().getDecorView()).contains("[Expenses]"));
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
                    exchange.sendResponseHeaders(200, answer.length);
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
