// Stand-in for WPS Office SDK (AIDL): an open word document.
package cn.wps.moffice.service.doc;

import android.os.RemoteException;

public interface Document {
    void close() throws RemoteException;

    void save(boolean saveAsPdf) throws RemoteException;

    boolean isInRevisionMode() throws RemoteException;

    void enterReviseMode() throws RemoteException;

    void exitReviseMode() throws RemoteException;

    boolean isProtectOn() throws RemoteException;

    void protect(String password, int type, boolean isProtect) throws RemoteException;

    void unprotect(String password) throws RemoteException;

    void toggleInkFinger() throws RemoteException;
}
