// Stand-in for the maker's licence-check service: the licence server cannot be reached, so every check is refused.
package com.almetix.commonrequestauthority;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

/**
 * Checks a viewer licence (copyRight) when constructed. The answer is a SparseArray: key 0 holds
 * the result code ("0" refused), key 1 the message; the refusal is shown in a dialog whose exit
 * button goes to the dialog listener.
 */
public class AppRegister extends AsyncTask<Void, Void, SparseArray<String>> {
    public interface ProgressDialogListener {
        void onExitDialog();
    }

    private final Context context;
    private ProgressDialogListener dialogListener;
    private AlertDialog dialog;

    public AppRegister(Context context, String copyRight, String type, String extra, String nameLabel) {
        this.context = context;
        execute();
    }

    public void setDialogListener(ProgressDialogListener listener) {
        this.dialogListener = listener;
    }

    @Override
    protected SparseArray<String> doInBackground(Void... params) {
        SparseArray<String> result = new SparseArray<String>();
        result.put(0, "0");
        result.put(1, "授权验证失败");
        publishProgress();
        return result;
    }

    /** Tells the user that the licence was refused; leaving the dialog goes to the listener. */
    @Override
    protected void onProgressUpdate(Void... values) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new AlertDialog.Builder(context).setMessage("授权验证失败")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (dialogListener != null) {
                                dialogListener.onExitDialog();
                            }
                        }
                    }).create();
            dialog.show();
        }
    }

    /** Closes the refusal dialog. */
    public void closeDialog(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
