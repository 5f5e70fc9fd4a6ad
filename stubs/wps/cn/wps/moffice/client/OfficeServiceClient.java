// Stand-in for WPS Office SDK (AIDL): the client service the office app binds to.
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeServiceClient extends IInterface {
    OfficeAuthorization getAuthorization() throws RemoteException;

    OfficeEventListener getOfficeEventListener() throws RemoteException;

    abstract class Stub extends Binder implements OfficeServiceClient {
        public static OfficeServiceClient asInterface(IBinder binder) {
            return binder instanceof OfficeServiceClient ? (OfficeServiceClient) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
