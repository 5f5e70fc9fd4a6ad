/*
 * Bottom action sheet for one image that offers save and cancel, plus a scan entry once a QR code
 * has been found in the image. It keeps the image uri and GIF flag for the caller to read back,
 * passes save clicks to a SaveImageListener, and closes itself on cancel. setScanResult has to
 * come after getContentView has built the view, because it looks up the scan button inside that
 * view.
 */
package com.galnovex.chaoke.base.esn.attachment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.esn.scan.ScanResult;
import com.galnovex.chaoke.zxing.CaptureActivityHandler;

public class ImageDialog extends DialogAdapter {
    /**
     * Request code ImageBrowserActivity uses when it asks for storage permission.
     */
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 10100;


    private View view;
    /**
     * Save hands the stored uri to the listener and leaves the dialog open, so the caller decides
     * when to close it; cancel dismisses it.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.save) {
                if (saveImageListener != null) {
                    saveImageListener.saveImageToAlbum(uri);
                }
            } else if (v.getId() == R.id.tv_cancel) {
                dismissDialog();
            }

        }
    };
    private SaveImageListener saveImageListener;

    @Override
    public int getDialogTheme() {
        return R.style.action_sheet;
    }

    @Override
    public View getContentView() {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Kept in a field so that setScanResult can reveal the scan button later.
        view = layoutInflater.inflate(R.layout.ckp_attchment_dialog, null);
        view.findViewById(R.id.save).setOnClickListener(mAntiFastClickListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(mAntiFastClickListener);

        return view;
    }

    @Override
    public int getWindowAnimations() {
        return R.style.action_sheet_animation;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
    private String uri;
    private boolean isGif;

    /**
     * Same as the full constructor with the GIF flag set to false.
     */
    public ImageDialog(final MFragmentActivity activity, final String uri, final SaveImageListener saveImageListener) {
        this(activity, uri, false, saveImageListener);
    }

    public ImageDialog(final MFragmentActivity activity, final String uri, boolean isGif, final SaveImageListener saveImageListener) {

        super(activity);
        this.saveImageListener = saveImageListener;
        this.uri = uri;
        this.isGif = isGif;

    }

    public String getUrl() {
        return uri;
    }

    public boolean isGif() {
        return isGif;
    }

    /**
     * Null or empty text leaves the scan button hidden; otherwise tapping it closes the dialog and
     * passes the text, handler and activity on to ScanResult.
     */
    public void setScanResult(final String qrCodeString,CaptureActivityHandler handler,Activity activity) {
        if(!TextUtils.isEmpty(qrCodeString)) {
            view.findViewById(R.id.scan).setVisibility(View.VISIBLE);
            view.findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    ScanResult.INSTANCE.jumpScan(qrCodeString, handler, activity);
                }
            });
        }
    }

    public interface SaveImageListener {
        void saveImageToAlbum(String url);
    }
}
