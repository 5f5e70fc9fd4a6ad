package com.almetix.iapppdf.ui.viewer;

import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.iapppdf.core.AbstractViewController;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.core.models.ZoomModel;

/**
 * What the viewer's views and helpers need from the activity's controller.
 */
public interface IActivityController {
    IAppPDFActivity getActivity();

    BookSettings getBookSettings();

    DecodeServiceBase getDecodeService();

    DocumentModel getDocumentModel();

    ZoomModel getZoomModel();

    IView getView();

    AbstractViewController getDocumentController();
}
