// Stand-in for WPS Office SDK (AIDL): the office app's document service; only reachable when the office app is installed and binds.
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.pdf.PDFReader;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbooks;

public interface OfficeService extends IInterface {
    Document openWordDocument(String path, String password, Intent intent) throws RemoteException;

    Presentation openPresentation(String path, String password, Intent intent) throws RemoteException;

    PDFReader openPDFReader(String path, String password, Intent intent) throws RemoteException;

    Workbooks getWorkbooks() throws RemoteException;

    abstract class Stub extends Binder implements OfficeService {
        public static OfficeService asInterface(IBinder binder) {
            return binder instanceof OfficeService ? (OfficeService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
