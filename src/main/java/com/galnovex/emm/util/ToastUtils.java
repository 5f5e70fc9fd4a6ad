/*
 * Static helpers that show feedback to the user. They cover toasts in short or long duration,
 * taken from a string or a string resource id and optionally placed with a gravity and x/y offset,
 * and AlertDialogs with one or two buttons. Each call builds and shows its own Toast or dialog at
 * once and keeps no reference afterwards. Resource-id overloads resolve the text through the given
 * Context's resources before building the toast.
 */
package com.galnovex.emm.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Description:提示的处理类
 */

public class ToastUtils {
    /**
     * 展示长提示
     *
     * @param context
     * @param str
     */
    public static void showLong(Context context, String str) {
            Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int strRedId) {
        // getString throws Resources.NotFoundException when the id is not a string resource, so
        // the int overloads need a valid id.
        Toast.makeText(context, context.getResources().getString(strRedId), Toast.LENGTH_LONG).show();

    }
    /**
     * 展示短提示
     *
     * @param context
     * @param str
     */
    public static void showShort(Context context, String str) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();

    }
    public static void showShort(Context context, int strRedId) {
        Toast.makeText(context, context.getResources().getString(strRedId), Toast.LENGTH_SHORT).show();

    }

    /**
     * 短时间停留
     * @param context
     * @param str
     * @param gravity
     * @param xPosition
     * @param yPosition
     */
    public static void showGravityShort(Context context, String str, int gravity, int xPosition, int yPosition){
        Toast toast=Toast.makeText(context,str,Toast.LENGTH_SHORT);
        // gravity takes Gravity constants; xPosition and yPosition shift the toast from that
        // anchor in pixels.
        toast.setGravity(gravity,xPosition,yPosition);
        toast.show();
    }

    /**
     * 长时间停留
     * @param context
     * @param str
     * @param gravity
     * @param xPosition
     * @param yPosition
     */
    public static void showGravityLong(Context context, String str, int gravity, int xPosition, int yPosition){
        Toast toast=Toast.makeText(context,str,Toast.LENGTH_LONG);
        toast.setGravity(gravity,xPosition,yPosition);
        toast.show();
    }

    /**
     * 短时间停留
     * @param context
     * @param strRedId
     * @param gravity
     * @param xPosition
     * @param yPosition
     */
    public static void showGravityShort(Context context, int strRedId, int gravity, int xPosition, int yPosition){
        Toast toast=Toast.makeText(context,context.getResources().getString(strRedId),Toast.LENGTH_SHORT);
        toast.setGravity(gravity,xPosition,yPosition);
        toast.show();
    }

    /**
     * 长时间停留
     * @param context
     * @param strRedId
     * @param gravity
     * @param xPosition
     * @param yPosition
     */
    public static void showGravityLong(Context context, int strRedId, int gravity, int xPosition, int yPosition){
        Toast toast=Toast.makeText(context,context.getResources().getString(strRedId),Toast.LENGTH_LONG);
        toast.setGravity(gravity,xPosition,yPosition);
        toast.show();
    }

    /**
     * 显示对话框
     *
     * @param context
     * @param message
     */
    public static void showDialog(Context context, int icon, String title, String message, DialogInterface.OnClickListener positiveListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With cancelable false, back presses and outside touches do not close the dialog; only
        // its button does.
        builder.setCancelable(false);
        if (icon > 0) {//如果icon大于0
            // icon is a drawable resource id; 0 or below shows no icon.
            builder.setIcon(icon);//设置图标
        }

        if (!TextUtils.isEmpty(title))//如果title不等于空
            builder.setTitle(title);//设置标题
        else
            builder.setTitle("确认");//设置标题

        builder.setMessage(message);//设置显示的内容

        // positiveListener may be null; an AlertDialog button still closes the dialog after any
        // listener has run.
        builder.setPositiveButton("确定", positiveListener);//添加确定按钮

        // show() both builds and displays the dialog, so the context must be able to show a dialog
        // window, such as an Activity.
        builder.show();
    }

    /**
     * 显示对话框
     *
     * @param context
     * @param message
     */
    public static void showDialogOkCancel(Context context, int icon, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener cancelListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        if (icon > 0) {//如果icon大于0
            builder.setIcon(icon);//设置图标
        }

        if (!TextUtils.isEmpty(title))//如果title不等于空
            builder.setTitle(title);//设置标题
        else
            builder.setTitle("确认");//设置标题

        builder.setMessage(message);//设置显示的内容

        builder.setPositiveButton("确定", positiveListener);//添加确定按钮
        // Same non-cancelable setup as showDialog, with a second button whose click goes to
        // cancelListener.
        builder.setNegativeButton("取消", cancelListener);//设置取消按钮
        builder.show();
    }

    /**
     * 显示对话框
     *
     * @param context
     * @param message
     */
    public static void showDialogOkCancel(Context context, int icon, String title, String message, String strTrue, String strFalse, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Unlike the two dialogs above, setCancelable is not called, so a back press can close
        // this one without either listener running.
        if (icon > 0) {//如果icon大于0
            builder.setIcon(icon);//设置图标
        }

        if (!TextUtils.isEmpty(title))//如果title不等于空
            builder.setTitle(title);//设置标题
        else
            builder.setTitle("确认");//设置标题

        builder.setMessage(message);//设置显示的内容

        // Button labels come from the caller instead of the fixed texts of the other overloads.
        builder.setPositiveButton(strTrue, positiveListener);//添加确定按钮

        builder.setNegativeButton(strFalse, cancelListener);//设置取消按钮
        // A NoSuchMethodError from show() is caught and turned into a short toast with a retry
        // message, so the caller gets neither a dialog nor an exception.
        try {
            builder.show();//显示对话框
        } catch (NoSuchMethodError error) {
            Toast.makeText(context, "发生错误,请重新选择", Toast.LENGTH_SHORT).show();
            error.printStackTrace();
        }

    }

}
