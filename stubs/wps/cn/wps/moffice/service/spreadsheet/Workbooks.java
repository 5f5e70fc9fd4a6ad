// Stand-in for WPS Office SDK (AIDL): opens workbooks.
package cn.wps.moffice.service.spreadsheet;

import android.content.Intent;
import android.os.RemoteException;

public interface Workbooks {
    Workbook openBookEx(String path, String password, Intent intent) throws RemoteException;
}
