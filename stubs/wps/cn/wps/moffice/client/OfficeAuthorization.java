// Stand-in for WPS Office SDK (AIDL): the client's authorization answer to the office app.
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeAuthorization extends IInterface {
    int getAuthorization(String[] serialNumber) throws RemoteException;

    abstract class Stub extends Binder implements OfficeAuthorization {
        public static OfficeAuthorization asInterface(IBinder binder) {
            return binder instanceof OfficeAuthorization ? (OfficeAuthorization) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
