// Stand-in for WPS Office SDK (AIDL): events the office app reports to the client (none are sent on this host).
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface OfficeEventListener extends IInterface {
    abstract class Stub extends Binder implements OfficeEventListener {
        public static OfficeEventListener asInterface(IBinder binder) {
            return binder instanceof OfficeEventListener ? (OfficeEventListener) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
