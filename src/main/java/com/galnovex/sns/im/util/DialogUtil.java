/*
 * Builds dialogs without showing them; callers call show() and dismiss. It offers full-screen
 * progress dialogs from custom_progress_dialog and a centred list dialog whose rows come from
 * OPDialogAdapter with the caller's click listener. It also builds a full-width bottom menu dialog
 * around a view the caller supplies.
 */
package com.galnovex.sns.im.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.OPDialogAdapter;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.List;

public class DialogUtil {

    public static final int TEXT_LAYOUT_LEFT = 0;
    public static final int TEXT_LAYOUT_CENTER = 1;
    /**
     * Created once during class initialization and bound to the looper of the thread doing that.
     */
    public static final Handler handler = new Handler();
    /**
     * Same style and layout as the one-argument overload, but back cannot close it, so the caller
     * must dismiss it.
     */
    public static Dialog getProgressDialog(final Context ctx, int message) {
        final Dialog progress = new Dialog(ctx, R.style.FullScreenDialog);
        progress.setCancelable(false);
        progress.setContentView(R.layout.custom_progress_dialog);
        return progress;
    }

    /**
     * 返回一个全屏、可默认回退,带半透明背景的 Dialog
     */
    public static Dialog getProgressDialog(final Context ctx) {
        final Dialog progress = new Dialog(ctx, R.style.FullScreenDialog);
        progress.setCancelable(true);
        progress.setContentView(R.layout.custom_progress_dialog);
        return progress;
    }

    public static Dialog getListDialog(Context ctx, List<String> adapter, AdapterView.OnItemClickListener listener) {
        // Defaults to left-aligned rows.
        return getListDialog(ctx,adapter,TEXT_LAYOUT_LEFT,listener);
    }

    public static Dialog getListDialog(Context ctx, List<String> adapter, int layoutType,AdapterView.OnItemClickListener listener) {
        Dialog dialog = new Dialog(ctx, R.style.DialogStyle);
        View dialogLayout = LayoutInflater.from(ctx).inflate(R.layout.dialog_photo_view_op, null, false);
        ListView opList = (ListView) dialogLayout.findViewById(R.id.dialog_list);
        // layoutType goes to OPDialogAdapter as given. TEXT_LAYOUT_LEFT and TEXT_LAYOUT_CENTER are
        // the two values defined here.
        OPDialogAdapter mAdapter = new OPDialogAdapter(adapter,ctx,layoutType);
        opList.setAdapter(mAdapter);
        opList.setOnItemClickListener(listener);
        dialog.setContentView(dialogLayout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Truncated to int: a 1080-pixel screen gives 756.
        lp.width = (int) (0.7*DensityUtils.getScreenWidth(ctx)); //set dialog width to 0.7*screen width
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 展开菜单dialog
     */
    public static Dialog getMenuDialog(Activity context, View v) {
        Dialog MyDialog = new Dialog(context, R.style.MenuDialogStyle);
        MyDialog.setContentView(v);
        Window window = MyDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Takes the full screen width from DensityUtils; together with bottom gravity, this makes
        // the menu a sheet along the bottom edge.
        lp.width = DensityUtils.getScreenWidth(context); //set dialog width to fullscreen
        window.setGravity(Gravity.BOTTOM);
        //设置窗口弹出动画
        window.setWindowAnimations(R.style.MenuDialogAnimation);
        return MyDialog;
    }
}
