/*
 * Sends the web content of one frame to the Android print framework. print takes the last fragment
 * in the activity's support fragment manager, looks up the frame named by the event's frameId, and
 * passes its WebView to printWebView. printWebView builds a print adapter from that WebView and
 * starts a job through PrintManager.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.galnovex.uap.um.base.UMEventArgs;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;

import java.util.List;

public class YYPrintService {
    // 打印，frameId为要打印的frame的标识
    public void print(UMEventArgs event) {
        String frameId = event.getString("frameId");
        SuperSummerActivity appDevActivity = (SuperSummerActivity) event.getUMActivity();
        List<Fragment> fragments = appDevActivity.getSupportFragmentManager().getFragments();
        // Nothing is printed when there are no fragments. The event's activity must be a
        // SuperSummerActivity and the last fragment a SuperSummerFragment, or the casts throw.
        if (fragments.size() > 0) {
            SuperSummerFragment appDevFragment = (SuperSummerFragment) fragments.get(fragments.size() - 1);
            WebView view = (WebView) appDevFragment.getFrameManager().getFrame(frameId).getView();
            if (view != null) {
                printWebView(appDevActivity, view);
            }
        }
    }

    // 调用系统打印
    private void printWebView(Activity activity, WebView webView) {
        PrintDocumentAdapter documentAdapter = null;
        // From Lollipop on the adapter takes a document name; earlier versions use the no-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            documentAdapter = webView.createPrintDocumentAdapter("testPrint");
        } else {
            documentAdapter = webView.createPrintDocumentAdapter();
        }
        PrintManager printManager = (PrintManager) activity
                .getSystemService(Context.PRINT_SERVICE);
        printManager.print("Test Print Job", documentAdapter, null);
    }

}
