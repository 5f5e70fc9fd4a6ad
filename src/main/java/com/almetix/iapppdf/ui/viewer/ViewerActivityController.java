package com.almetix.iapppdf.ui.viewer;

import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.iapppdf.core.AbstractViewController;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.PageIndex;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.core.models.ZoomModel;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfContext;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;

import java.util.List;

/**
 * The viewer's controller: opens the document (the intent's file, else IAppPDFActivity.fileData),
 * keeps its models and moves the view. The document is opened when the view is created.
 */
public class ViewerActivityController implements IActivityController, ZoomModel.ZoomListener,
        AbstractViewController.PageChangeListener {
    private static final String TAG = "ViewerActivityController";

    public interface LoadPageFinishedListener {
        void onLoadPageFinished();
    }

    private IAppPDFActivity activity;
    private Uri documentUri;
    private final DecodeServiceBase decodeService = new DecodeServiceBase(new MuPdfContext());
    private final DocumentModel documentModel = new DocumentModel(decodeService);
    private final ZoomModel zoomModel = new ZoomModel();
    private final AbstractViewController documentController;
    private BookSettings bookSettings;
    private LoadPageFinishedListener loadPageFinishedListener;
    private OutlineLink currentOutline;
    private int searchPageHeight;
    private boolean decoded;

    public ViewerActivityController(IAppPDFActivity activity) {
        this.activity = activity;
        documentController = new AbstractViewController(this);
        documentController.setPageChangeListener(this);
        zoomModel.addListener(this);
    }

    @Override
    public IAppPDFActivity getActivity() {
        return activity;
    }

    /** Sets the document to open next (startDecoding opens it). */
    public void afterCreate(IAppPDFActivity activity, Uri documentUri) {
        this.activity = activity;
        this.documentUri = documentUri;
    }

    private String documentName() {
        if (documentUri != null) return documentUri.getLastPathSegment();
        if (IAppPDFActivity.fileName != null) return IAppPDFActivity.fileName;
        Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        return data == null ? "document.pdf" : data.getLastPathSegment();
    }

    /**
     * Opens the document and lays out its pages; a document that cannot be opened is reported to
     * the activity's OnMuPdfExceptionListener.
     */
    public void startDecoding(String password) {
        Uri uri = documentUri;
        if (uri == null && activity.getIntent() != null && activity.getIntent().getData() != null
                && IAppPDFActivity.fileData == null) {
            uri = activity.getIntent().getData();
        }
        try {
            if (uri != null) {
                decodeService.open(uri.getPath(), password);
            } else if (IAppPDFActivity.fileData != null) {
                decodeService.open(IAppPDFActivity.fileData, password);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "open document", e);
        }
        decoded = true;
        if (decodeService.document == null) {
            if (activity.mupdfExceptionListener != null) {
                activity.mupdfExceptionListener.onMuPdfFileFormatException();
            }
            return;
        }
        bookSettings = IAppPDFActivity.loadPDFReaderCache ? SettingsManager.getBookSettings(documentName())
                : new BookSettings(documentName());
        documentModel.initPages();
        zoomModel.setZoom(bookSettings.zoom);
        zoomModel.commit();
        IView view = getView();
        if (view != null && view.getWidth() > 0) {
            documentController.layoutPages(view.getWidth());
        }
        documentController.goToPage(bookSettings.currentPage.viewIndex);
        documentController.redraw();
        if (loadPageFinishedListener != null) {
            loadPageFinishedListener.onLoadPageFinished();
        }
    }

    /** Called by the view once it exists; opens the document the first time. */
    public void onViewCreated() {
        if (!decoded) {
            startDecoding("");
        }
    }

    public void setLoadPageFinishedListener(LoadPageFinishedListener listener) {
        this.loadPageFinishedListener = listener;
    }

    @Override
    public BookSettings getBookSettings() {
        if (bookSettings == null) {
            bookSettings = new BookSettings(documentName());
        }
        return bookSettings;
    }

    @Override
    public DecodeServiceBase getDecodeService() {
        return decodeService;
    }

    @Override
    public DocumentModel getDocumentModel() {
        return documentModel;
    }

    @Override
    public ZoomModel getZoomModel() {
        return zoomModel;
    }

    @Override
    public IView getView() {
        return activity.view;
    }

    @Override
    public AbstractViewController getDocumentController() {
        return documentController;
    }

    @Override
    public void zoomChanged(float oldZoom, float newZoom) {
        getBookSettings().zoom = newZoom;
        activity.zoomChanged(newZoom);
    }

    @Override
    public void currentPageChanged(int viewIndex, int pageCount) {
        Page page = documentModel.getPageObject(viewIndex);
        if (page != null) {
            getBookSettings().currentPage = new PageIndex(page.index.docIndex, viewIndex);
        }
        activity.currentPageChanged((viewIndex + 1) + "/" + pageCount, documentName());
    }

    public OutlineLink getCurrentOutline() {
        if (currentOutline == null) {
            List<OutlineLink> outline = decodeService.getOutline();
            currentOutline = outline.isEmpty() ? null : outline.get(0);
        }
        return currentOutline;
    }

    public void gotoOutlineItem(OutlineLink link) {
        if (link != null && link.targetPage >= 0) {
            currentOutline = link;
            documentController.goToPage(link.targetPage);
        }
    }

    /** Scrolls to a page with the given point (view pixels at zoom 1) of it at the view's corner. */
    public void jumpToPage(int pageIndex, float offsetX, float offsetY, boolean addToHistory) {
        Page page = documentModel.getPageObject(pageIndex);
        IView view = getView();
        if (page == null || view == null) {
            return;
        }
        RectF r = page.getBounds(zoomModel.getZoom());
        view.scrollToPosition((int) (r.left + offsetX * zoomModel.getZoom()), (int) (r.top + offsetY * zoomModel.getZoom()));
        documentController.updateCurrentPage();
    }

    public void jumpToPage(int pageIndex, int offsetX, int offsetY, boolean addToHistory) {
        jumpToPage(pageIndex, (float) offsetX, (float) offsetY, addToHistory);
    }

    /** Height (pixels) of the page the search started on; the hits scroll to its top. */
    public void setHeight(int height) {
        this.searchPageHeight = height;
    }

    /**
     * Marks every hit of text on every page (MuPDF documents) and, with scrollToPage "true",
     * scrolls to the first page with a hit.
     */
    public void searchText(String text, String scrollToPage) {
        int first = -1;
        if (decodeService.document instanceof MuPdfDocument) {
            MuPdfDocument doc = (MuPdfDocument) decodeService.document;
            for (Page page : documentModel.getPages()) {
                MuPdfPage p = (MuPdfPage) doc.getPage(page.index.docIndex);
                List<RectF> hits = p.searchText1(text);
                page.setSearchResults(hits);
                if (first < 0 && !hits.isEmpty()) first = page.index.viewIndex;
            }
        }
        if ("true".equals(scrollToPage) && first >= 0) {
            documentController.goToPage(first);
        }
        documentController.redraw();
    }

    public void closeSearch() {
        DecodeServiceBase.isNeedHighlight = false;
        for (Page page : documentModel.getPages()) {
            page.setSearchResults(null);
        }
        documentController.redraw();
    }
}
