/*
 * Turns network status codes and response beans into a single pass/fail boolean, showing a toast
 * or dialog for failures unless silent is set. It also delivers results to callbacks, usually by
 * posting them to the main handler. The check methods chain: checkStatus must pass before
 * checkResponse is consulted, so a transport failure is reported once and the bean is ignored. The
 * notify methods produce the same status codes the check methods read: 1 with data, 4 for an empty
 * result and 5 for an error with no exception details.
 */
package com.selrivo.youpu.check;

import android.app.Activity;
import android.content.Context;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.IRequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.ResultData;

/**
 * 结果处理工具类
 * 
 */
public class ResultUtil {

	/**
     * 检查网络请求结果
     * 
     */
    public static boolean checkStatus(Context context, int status) {
        // Not silent: every failing status except 102 shows a short toast.
        return checkStatus(context, status, false);
    }

    public static boolean checkStatus(Context context, int status, boolean silent) {
        // Only status 1 gives true. For example, status 3 returns false and, unless silent, shows
        // the net_disconnect toast. An unlisted value such as 7 falls to default and shows
        // unknown_error.
        boolean result = false;
        switch (status) {
        case 1:
            result = true;
            break;
        case 2:
            if (!silent) {
                ToastUtil.showShortToast(context, R.string.param_invalid);
            }
            break;
        case 3:
            if (!silent) {
                ToastUtil.showShortToast(context, R.string.net_disconnect);
            }
            break;
        case 4:
            if (!silent) {
                ToastUtil.showShortToast(context, R.string.result_is_empty);
            }
            break;
        case 5:
            if (!silent) {
                ToastUtil.showShortToast(context, R.string.request_failed);
            }
            break;
        case 103:
            if (!silent) {
                ToastUtil.showShortToast(context, R.string.http_request_error);
            }
            break;
        case 104:
            if (!silent) {
                ToastUtil.showShortToast(context, R.string.http_server_error);
            }
            break;
        // Status 102 fails without any message, even when silent is false.
        case 102:
            break;
        case 101:
            if (!silent) {
                ToastUtil.showShortToast(context, R.string.http_redirect);
            }
            break;
        default:
            if (!silent) {
                ToastUtil.showShortToast(context, R.string.unknown_error);
            }
            break;
        }
        return result;
    }

    /**
     * 检查网络请求结果
     * 
     */
    public static boolean checkResponse(Context context, BaseRespBean bean) {
        return checkResponse(context, bean, false);
    }

    public static boolean checkResponse(Context context, BaseRespBean bean, boolean silent) {
        // Only a non-null bean with error code 0 returns true. Every other path returns false,
        // with at most one message.
        boolean result = false;
        if (bean == null) {
            if (!silent) {
                ToastUtil.showShortToast(context, R.string.result_is_empty);
            }
        } else {
            switch (bean.getErrorCode()) {
            // Error code -1 shows the server's own description as a toast, whatever the tip level.
            case -1:
                if (!silent) {
                    ToastUtil.showToast(context, bean.getErrorDescription());
                }
                break;
            case 0:
                result = true;
                break;
            default:
                // For any other non-zero error code, the tip level picks the message: -1 a fixed
                // fail text, 2 a toast of the description, 1 a dialog. Any other tip level shows
                // nothing.
                switch (bean.getTipLevel()) {
                case -1:
                    if (!silent) {
                        ToastUtil.showToast(context, context.getString(R.string.tip_level_fail));
                    }
                    break;
                case 2:
                    if (!silent) {
                        ToastUtil.showToast(context, bean.getErrorDescription());
                    }
                    break;
                case 1:
                    if (!silent) {
                        // A dialog needs an Activity context, so for any other context the
                        // description falls back to a toast.
                        if (context instanceof Activity) {
                            DialogUtil.showDialog(context, null, bean.getErrorDescription(), null, true);
                        } else {
                            ToastUtil.showToast(context, bean.getErrorDescription());
                        }
                    }
                    break;
                }
                break;
            }
        }
        return result;
    }

    /**
     * 检查网络响应结果
     * 
     */
    public static boolean checkStatusAndResponse(Context context, int status, BaseRespBean bean) {
        return checkStatusAndResponse(context, status, bean, false);
    }

    public static boolean checkStatusAndResponse(Context context, int status, BaseRespBean bean, boolean silent) {
        boolean result = false;
        // The bean is only examined when the status passed. A failed status is reported by
        // checkStatus alone, so at most one message appears.
        if (checkStatus(context, status, silent)) {
            result = checkResponse(context, bean, silent);
        }
        return result;
    }

    /**
     * 检查返回的数据结果
     * 
     */
    public static <T extends BaseRespBean> boolean checkResult(Context context, ResultData<T> resultData, boolean silent) {
        boolean result = false;
        // A null wrapper counts as an empty result. Otherwise it is checked like
        // checkStatusAndResponse, using its own status and data.
        if (resultData == null) {
            if (!silent) {
                ToastUtil.showShortToast(context, R.string.result_is_empty);
            }
        } else {
            if (checkStatus(context, resultData.getStatus(), silent)) {
                result = checkResponse(context, resultData.getData(), silent);
            }
        }
        return result;
    }

    /**
     * 切换到UI线程返回空结果
     * 
     */
    public static void notifyEmptyResult(final ResultCallback callback) {
        // The short notify overloads default to async, so the callback runs later on the main
        // thread, not before the method returns.
        notifyEmptyResult(true, callback);
    }

    public static void notifyEmptyResult(boolean async, final ResultCallback callback) {
        // With async true, the call is posted to the main handler and runs after this method
        // returns. With false, it runs at once on the caller's thread.
        if (async) {
            ESNBaseApplication.getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    // Status 4 with null data, the same code checkStatus reports as an empty
                    // result.
                    callback.onResult(4, null);
                }
            });
        } else {
            callback.onResult(4, null);
        }
    }

    /**
     * 切换到UI线程返回成功的BaseRespBean对象
     * 
     */
    public static void notifyResult(final BaseRespBean bean, final ResultCallback callback) {
        notifyResult(bean, true, callback);
    }

    /**
     * 切换到UI线程返回成功的字符串对象
     * 
     */
    public static void notifyTextResult(final String text, final ResultCallback callback) {
        notifyTextResult(text, true, callback);
    }

    public static void notifyResult(final BaseRespBean bean, boolean async, final ResultCallback callback) {
        if (async) {
            ESNBaseApplication.getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    // Status 1 is the success code. The bean goes through unchanged, so
                    // checkResponse still decides on its error code.
                    callback.onResult(1, bean);
                }
            });
        } else {
            callback.onResult(1, bean);
        }
    }

    public static void notifyTextResult(final String text, boolean async, final ResultCallback callback) {
        if (async) {
            ESNBaseApplication.getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    callback.onResult(1, text);
                }
            });
        } else {
            callback.onResult(1, text);
        }
    }

    /**
     * 切换到UI线程返回网络请求错误
     * 
     */
    public static void notifyHttpError(final HttpExceptionResult exception, final ResultCallback callback) {
        notifyHttpError(exception, true, callback);
    }

    public static void notifyHttpError(final HttpExceptionResult exception, boolean async, final ResultCallback callback) {
        if (async) {
            ESNBaseApplication.getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    dispatchHttpError(exception, callback);
                }
            });
        } else {
            dispatchHttpError(exception, callback);
        }
    }

    private static void dispatchHttpError(HttpExceptionResult exception, ResultCallback callback) {
        // With no exception or no inner exception there is no code to convert, so the generic
        // status 5 is used. Otherwise HttpManager.convertErrorCode maps the inner error code to a
        // status for the callback.
        if (exception == null || exception.getException() == null) {
            callback.onResult(5, null);
        } else {
            callback.onResult(HttpManager.convertErrorCode(exception.getException().getErrorCode()), null);
        }
    }

    /**
     * 切换到UI线程调用预执行的方法
     * 
     */
    public static void notifyPreExecute(final ExecCallback callback) {
        notifyPreExecute(true, callback);
    }

    public static void notifyPreExecute(boolean async, final ExecCallback callback) {
        if (async) {
            ESNBaseApplication.getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    callback.onPreExecute();
                }
            });
        } else {
            callback.onPreExecute();
        }
    }

    /**
     * 切换到UI线程返回空结果
     * 
     */
    public static void notifyEmptyRequest(final IRequestCallback callback) {
        // The IRequestCallback methods have no synchronous variant: each always posts to the main
        // handler and wraps the result in a ResultData of status, bean and a success flag.
        ESNBaseApplication.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Empty requests report status 4 with success false.
                callback.onResult(new ResultData<BaseRespBean>(4, null, false));
            }
        });
    }

    /**
     * 切换到UI线程返回请求结果
     * 
     */
    public static void notifyRequestResult(final BaseRespBean bean, final boolean success, final IRequestCallback callback) {
        ESNBaseApplication.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Status is always 1 here; the caller's success flag is passed through unchanged.
                callback.onResult(new ResultData<BaseRespBean>(1, bean, success));
            }
        });
    }

    /**
     * 切换到UI线程返回请求失败
     * 
     */
    public static void notifyRequestHttpError(final HttpExceptionResult exception, final IRequestCallback callback) {
        ESNBaseApplication.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Same fallback as dispatchHttpError: status 5 when no exception details exist,
                // and success always false.
                if (exception == null || exception.getException() == null) {
                    callback.onResult(new ResultData<BaseRespBean>(5, null, false));
                } else {
                    callback.onResult(new ResultData<BaseRespBean>(HttpManager.convertErrorCode(exception.getException()
                            .getErrorCode()), null, false));
                }
            }
        });
    }

    /**
     * 切换到UI线程调用请求开始前的方法
     * 
     */
    public static void notifyRequestStart(final IRequestCallback callback) {
        ESNBaseApplication.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // onStart is posted, not called directly, so it runs on the main thread even when
                // this is called from a worker. It runs in posting order relative to other
                // notifications posted to the same handler.
                callback.onStart();
            }
        });
    }
}
