/*
 * Turns face-registration and face-verification activity results into a dialog plus a numeric
 * outcome. handleActivityResult routes request code 100 to registration and 101 to verification;
 * each path first checks for a timeout, then reads the "code" and JSON "data" extras. Outcomes
 * reach callers through ResultListener or ICallback, but each constructor sets only one of them,
 * and only the Context constructor can show dialogs. Callback values are 1 registered, 2 verified,
 * 0 verify failed, -1 register or detect failed, and -2 timeout.
 */
package com.selrivo.youpu.app.checking3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.view.CustomDialog;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人脸注册、认证结果处理
 */
public class FaceResultHandler {

    public interface ResultListener {
        void onSuccess(int type);
        void onRegisterSuccess();
    }

    /**
     * Held weakly so a finished Activity is not kept alive; once it is cleared, dialogs are
     * skipped.
     */
    private WeakReference<Context> contextRef;
    private ResultListener listener;
    private ICallback callback;

    public FaceResultHandler(Context context, ResultListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    /**
     * With this constructor contextRef and listener stay null, so no dialog appears and only
     * onResult fires.
     */
    public FaceResultHandler(ICallback callback) {
        this.callback = callback;
    }

    private Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            handleRegisterResult(resultCode, data);
        } else if (requestCode == 101){
            handleVerifyResult(requestCode, resultCode, data);
        }
    }

    public void handleRegisterResult(int resultCode, Intent data) {
        // The timeout check comes before the null check, so a timeout is still reported when data
        // is null.
        if (checkTimeout(resultCode)) return;
        if (data == null) return;
        int code = data.getIntExtra("code", 0);
        String s = data.getStringExtra("data");
        SignLogger.getInstance().getLogger().logDebug("register", "注册结果:" + s);
        MLog.i("face_sign", "注册结果:" + s);
        // A non-1 code still carries JSON: a nonzero result_num means detection failed, while zero
        // or unparseable data means registration failed.
        if (code != 1) {
            try {
                JSONObject json = new JSONObject(s);
                int result_num = json.optInt("result_num");
                if (result_num != 0) {
                    showDetectFail();
                } else {
                    showRegisterFail();
                }
            } catch (Exception e) {
                showRegisterFail();
            }
        } else {
            try {
                JSONObject ob = new JSONObject(s);
                int status = ob.optInt("status");
                // Even with code 1, only a "status" of 1 in the payload counts as registered; the
                // listener hears of it after the dialog is built.
                if (status == 1) {
                    showRegisterSuccess();
                    if (listener != null) listener.onRegisterSuccess();
                } else {
                    showRegisterFail();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showRegisterFail();
            }
        }
    }

    public void handleVerifyResult(int requestCode, int resultCode, Intent data) {
        if (checkTimeout(resultCode)) return;
        if (data == null) return;
        int code = data.getIntExtra("code", 0);
        String s = data.getStringExtra("data");
        SignLogger.getInstance().getLogger().logDebug("verify", "认证结果:" + data.getStringExtra("data"));
        MLog.i("face_sign", "认证结果:" + s);
        if (code != 1) {
            showVerifyFail();
        } else {
            try {
                JSONObject ob = new JSONObject(s);
                int status = ob.optInt("status");
                JSONObject extInfo = ob.optJSONObject("ext_info");
                // A missing ext_info or result, or a non-numeric first result, throws and ends in
                // the catch as a verify failure.
                double livess = extInfo.optDouble("faceliveness");
                JSONArray resultArray = ob.optJSONArray("result");
                double percent =  Double.parseDouble(resultArray.get(0).toString());
                double par = 80;
                double live = 0.393241; //阈值
                // All three must hold and both bounds are strict: score 85 with liveness 0.5
                // passes, while a score of exactly 80 fails.
                if (status == 1 && percent > par && livess > live) {
                    //验证通过
                    if(listener != null) {
                        listener.onSuccess(requestCode);
                    }
                    // Success shows no dialog, unlike every failure path.
                    notifyResult(2);
                } else {
                    showVerifyFail();
                }
            } catch (Exception e) {
                showVerifyFail();
            }
        }
    }

    private boolean checkTimeout(int resultCode) {
        // Result code 252 is treated as a detection timeout and stops further handling.
        if (resultCode == 252) {
            showDetectTimeout();
            return true;
        }
        return false;
    }

    private void showDetectTimeout() {
        showDialog(R.string.app_sign_face_detect_time_out);
        notifyResult(-2);
    }

    public void showRegisterSuccess() {
        showDialog(R.string.app_sign_face_reg_success);
        notifyResult(1);
    }

    private void showRegisterFail() {
        showDialog(R.string.app_sign_face_reg_fail);
        notifyResult(-1);
    }

    private void showDetectFail() {
        showDialog(R.string.app_sign_face_detect_fail);
        notifyResult(-1);
    }

    public void showVerifyFail() {
        showDialog(R.string.app_sign_face_verify_fail2);
        notifyResult(0);
    }

    private void showDialog(int resId) {
        Context context = getContext();
        if (context == null) return;
        String msg = context.getString(resId);
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(msg)
                .setButtonColor(R.color.color_37B)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        // Only the OK button can close the dialog.
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void notifyResult(int result) {
        // Does nothing for instances made with the Context constructor, whose callback is null.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
