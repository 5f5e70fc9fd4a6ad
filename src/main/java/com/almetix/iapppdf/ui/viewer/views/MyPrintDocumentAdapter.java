/*
 * Feeds the Android print framework with the viewer's pages: a layout pass reports a fixed page
 * count, and a write pass renders each requested page as a bitmap into a PrintedPdfDocument and
 * streams it to the destination. onLayout stores the latest print attributes in a field that the
 * write task reads when it builds its document, so a layout has to come before each write. Both
 * passes run as AsyncTasks on the thread pool and turn the framework's CancellationSignal into
 * AsyncTask cancellation. After writing, the page indices actually drawn are folded back into
 * PageRange blocks for the callback.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.SparseIntArray;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MyPrintDocumentAdapter extends PrintDocumentAdapter {
    public static final String TAG = "PageShowActivity";
    private IAppPDFActivity activity;
    public PrintedPdfDocument myPdfDocument;
    /**
     * Page count reported to the framework at layout, upper bound of the page loop in onWrite, and
     * the switch between the two drawing modes in drawPage.
     */
    private int totalpages;
    private static final int RESULT_LAYOUT_FAILED = 1;
    private static final int RESULT_LAYOUT_FINISHED = 2;
    /**
     * Written by each onLayout before its task starts and read when onWrite creates its
     * PrintedPdfDocument; stays null until the first layout.
     */
    private PrintAttributes printAttributes;
    public MyPrintDocumentAdapter(IAppPDFActivity activity, int totalpages) {
        super();
        this.totalpages = totalpages;
        this.activity = activity;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         final PrintAttributes newAttributes,
                         final CancellationSignal cancellationSignal,
                         final LayoutResultCallback callback,
                         Bundle metadata) {
        // onPreExecute runs on the thread that calls executeOnExecutor, so the new attributes are
        // stored before onLayout returns; only the per-page loop runs on the pool.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                cancellationSignal.setOnCancelListener(
                        new CancellationSignal.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // cancel(true) sends the task to onCancelled instead of
                                // onPostExecute, which reports the layout as cancelled to the
                                // framework.
                                cancel(true);
                            }
                        }
                );
                printAttributes = newAttributes;
            }

            @Override
            protected Integer doInBackground(Void... arg0) {
                try {
                    // Cancellation is checked once per page; the null returned here never reaches
                    // onPostExecute, because a cancelled task finishes through onCancelled.
                    for (int j = 0; j < totalpages; j++) {
                        if (isCancelled()) {
                            return null;
                        }
                        pretendDoingLayoutWork();
                    }
                } catch (Exception e) {
                    return RESULT_LAYOUT_FAILED;
                }
                return RESULT_LAYOUT_FINISHED;
            }

            @Override
            protected void onPostExecute(Integer result) {
                switch (result) {
                    case RESULT_LAYOUT_FAILED:
                        callback.onLayoutFailed(null);
                        break;
                    case RESULT_LAYOUT_FINISHED:
                        // The page count comes from the constructor's totalpages, not from
                        // anything measured against newAttributes.
                        PrintDocumentInfo info = new PrintDocumentInfo.Builder(
                                "print_view.pdf")
                                .setContentType(
                                        PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                .setPageCount(totalpages).build();
                        // Passing true reports that the content may have changed, so the framework
                        // requests a fresh write for the current attributes.
                        callback.onLayoutFinished(info, true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            protected void onCancelled(Integer result) {
                callback.onLayoutCancelled();
            }

            private void pretendDoingLayoutWork() throws Exception {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onWrite(final PageRange[] pages,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {
        // Unlike layout, the pages are drawn in onPreExecute on the calling thread, and
        // doInBackground only serializes the finished document to the destination descriptor.
        new AsyncTask<Void, Void, Integer>() {
            // Keys are the drawing order (0, 1, 2 and so on), values the zero-based page indices,
            // so the values ascend as computePageRanges expects.
            private final SparseIntArray mWrittenPages = new SparseIntArray();
            private static final int RESULT_WRITE_FAILED = 1;
            private static final int RESULT_WRITE_FINISHED = 2;
            // Built when this task object is constructed, from whatever attributes the most recent
            // onLayout stored.
            private final PrintedPdfDocument mPdfDocument = new PrintedPdfDocument(
                    activity, printAttributes);

            @Override
            protected void onPreExecute() {
                cancellationSignal.setOnCancelListener(
                        new CancellationSignal.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                cancel(true);
                            }
                        }
                );

                // Visits pages in ascending order and stops early once cancelled; a page outside
                // every requested range is neither drawn nor recorded.
                for (int i = 0; i < totalpages && !isCancelled(); i++) {

                    if (pageInRange(pages, i)) {
                        mWrittenPages.append(mWrittenPages.size(), i);
                        PdfDocument.Page page = mPdfDocument.startPage(i);
                        drawPage(page, i);
                        mPdfDocument.finishPage(page);
                    }
                }

            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                } catch (IOException e) {
                    return RESULT_WRITE_FAILED;
                }
                return RESULT_WRITE_FINISHED;
            }

            @Override
            protected void onPostExecute(Integer result) {

                switch (result) {
                    case RESULT_WRITE_FAILED:
                        // Write failed.
                        callback.onWriteFailed(null);
                        break;
                    case RESULT_WRITE_FINISHED:
                        // Reports only the pages that were drawn, e.g. drawn indices 0, 1, 2, 5
                        // become ranges [0-2] and [5-5].
                        PageRange[] writtenPages = computePageRanges(mWrittenPages);
                        callback.onWriteFinished(writtenPages);
                        break;
                    default:
                        break;
                }
                // Closed after either result here; the cancel path closes it in onCancelled, since
                // onPostExecute does not run then.
                mPdfDocument.close();
            }

            @Override
            protected void onCancelled(Integer result) {
                callback.onWriteCancelled();
                mPdfDocument.close();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Walks the ascending indices and grows a range while each next index is at most one past the
     * current end. Example: values 0, 1, 2, 5, 6 give start 0 extended to 2, then start 5 extended
     * to 6, returning [0-2] and [5-6]. An empty input yields a zero-length array.
     */
    private PageRange[] computePageRanges(SparseIntArray writtenPages) {
        List<PageRange> pageRanges = new ArrayList<PageRange>();

        int count = writtenPages.size();
        for (int i = 0; i < count; i++) {
            int start = writtenPages.valueAt(i);
            int end = start;
            // extend the range while the following pages are consecutive
            while (i + 1 < count && writtenPages.valueAt(i + 1) - end <= 1) {
                // Advancing the outer index here makes the for loop resume at the first page after
                // the range just closed.
                i++;
                end = writtenPages.valueAt(i);
            }
            pageRanges.add(new PageRange(start, end));
        }

        PageRange[] pageRangesArray = new PageRange[pageRanges.size()];
        pageRanges.toArray(pageRangesArray);
        return pageRangesArray;
    }

    /**
     * True if any range contains the page, both ends inclusive; e.g. page 5 matches [5-5] but not
     * [0-4]. An empty array gives false.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        boolean falg = false;
        for (int i = 0; i < pageRanges.length; i++) {
            if (page >= pageRanges[i].getStart()
                    && page <= pageRanges[i].getEnd()) {
                falg = true;
                break;
            }
        }
        return falg;
    }

    /**
     * Fills one PDF page's canvas from a bitmap obtained from the activity for that zero-based
     * page index, then releases the bitmap.
     */
    private void drawPage(PdfDocument.Page page, int index2) {
        Bitmap bitmap = null;

        Canvas canvas = page.getCanvas();
        int index = index2 + 1;
        // Documents of more than two pages stretch the bitmap over the whole page, ignoring its
        // aspect ratio; shorter ones are scaled to fit and centered.
        if (totalpages > 2) {
            bitmap = this.activity.pageToBitmap(index - 1);
            canvas.drawBitmap(
                    bitmap,
                    null,
                    new Rect(0, 0, page.getInfo().getPageWidth(), page.getInfo()
                            .getPageHeight()), null);
        } else {
            bitmap = this.activity.getPageScaleBitmap(index - 1, 2);
            float pdfWidth = canvas.getWidth();
            float pdfHeight = canvas.getHeight();
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            // Fit-inside scale: a 1224x1224 bitmap on a 612x792 canvas gives min(0.5, 0.647) =
            // 0.5, so it is drawn at 612x612.
            float scale = Math.min(pdfWidth / bitmapWidth, pdfHeight / bitmapHeight);
            // Centers the scaled image; in the example above the target is left 0, top 90, right
            // 612, bottom 702.
            RectF target = new RectF(pdfWidth / 2 - bitmapWidth * scale / 2, pdfHeight / 2 - bitmapHeight * scale / 2, pdfWidth / 2 + bitmapWidth * scale / 2, pdfHeight / 2 + bitmapHeight * scale / 2);
            canvas.drawBitmap(bitmap, new Rect(0, 0, (int) bitmapWidth, (int) bitmapHeight), target, null);
        }
        // Releases this page's bitmap before the next page is drawn; System.gc then asks the
        // runtime to reclaim the memory.
        if (bitmap != null && ! bitmap.isRecycled()) {
            bitmap.recycle();
        }
        System.gc();
    }
}
