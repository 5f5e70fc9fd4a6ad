// Stand-in for the MuPDF native renderer: pages, sizes and bitmaps from android.graphics.pdf.PdfRenderer.
package com.almetix.iapppdf.core.codec;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.core.ViewState;

import java.io.File;
import java.io.IOException;

/**
 * Used where the MuPDF engine cannot be loaded. It views a document (page count, page sizes,
 * rendering); editing needs the engine.
 */
public class PdfRendererDocument extends AbstractCodecDocument {
    private final PdfRenderer renderer;
    private final ParcelFileDescriptor fd;

    public PdfRendererDocument(CodecContext context, File file) throws IOException {
        super(context, file.getAbsolutePath().hashCode());
        fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        renderer = new PdfRenderer(fd);
    }

    @Override
    public CodecPage getPage(final int pageIndex) {
        return new CodecPage() {
            private boolean recycled;

            @Override
            public int getWidth() {
                CodecPageInfo info = getPageInfo(pageIndex);
                return info == null ? 0 : info.width;
            }

            @Override
            public int getHeight() {
                CodecPageInfo info = getPageInfo(pageIndex);
                return info == null ? 0 : info.height;
            }

            @Override
            public ByteBufferBitmap renderBitmap(ViewState viewState, int width, int height, RectF slice) {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFFFFFFFF);
                synchronized (renderer) {
                    PdfRenderer.Page page = renderer.openPage(pageIndex);
                    try {
                        float sx = width / (slice.width() * page.getWidth());
                        float sy = height / (slice.height() * page.getHeight());
                        Matrix m = new Matrix();
                        m.setScale(sx, sy);
                        m.postTranslate(-slice.left * page.getWidth() * sx, -slice.top * page.getHeight() * sy);
                        page.render(bitmap, null, m, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    } finally {
                        page.close();
                    }
                }
                return new ByteBufferBitmap(bitmap);
            }

            @Override
            public void recycle() {
                recycled = true;
            }

            @Override
            public boolean isRecycled() {
                return recycled;
            }
        };
    }

    @Override
    public int getPageCount() {
        return renderer.getPageCount();
    }

    @Override
    public CodecPageInfo getPageInfo(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            return null;
        }
        CodecPageInfo info = new CodecPageInfo();
        synchronized (renderer) {
            PdfRenderer.Page page = renderer.openPage(pageIndex);
            info.width = page.getWidth();
            info.height = page.getHeight();
            page.close();
        }
        info.dpi = 72;
        return info;
    }

    @Override
    protected void freeDocument() {
        renderer.close();
        try {
            fd.close();
        } catch (IOException ignored) {
        }
    }
}
