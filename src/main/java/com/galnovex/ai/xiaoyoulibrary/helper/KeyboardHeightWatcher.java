/*
 * Detects the soft keyboard opening and closing by comparing the height of the window's visible
 * display frame on each global layout of the activity's decor view. watch builds a watcher, whose
 * constructor registers the layout listener, and then attaches the KeyboardListener. The listener
 * is null-checked, so layouts before that step fire nothing. lastVisibleHeight is the only state
 * carried between layout passes.
 */
package com.galnovex.ai.xiaoyoulibrary.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightWatcher {
    private View decorView;
    // 操作回调接口
    private KeyboardListener keyboardListener;
    private void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }
    // 上一次记录的可见区域高度
    int lastVisibleHeight;
    /**
     * Activity里调用，然后在onKeyboardShown/onKeyboardHidden方法里操作键盘可见高度回调~
     * @param activity
     */
    public static void watch(Activity activity, KeyboardListener listener) {
        KeyboardHeightWatcher watcher = new KeyboardHeightWatcher(activity);
        watcher.setKeyboardListener(listener);
    }
    // 构造方法里进行初始化
    public KeyboardHeightWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        // 获取decorView底部区块的可视高度
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                //获取底部可见的可视高度
                int visibleHeight = rect.height();
                // Changes of 200 px or less leave lastVisibleHeight as it is, so later passes are
                // still compared against the last height that fired a callback, or the first one
                // recorded.
                if(lastVisibleHeight == 0) {
                    lastVisibleHeight = visibleHeight;
                } else if(lastVisibleHeight == visibleHeight) {

                } else if(lastVisibleHeight - visibleHeight > 200) {
                    //键盘弹起
                    if(keyboardListener != null) {
                        // A shrink of more than 200 px counts as the keyboard showing; e.g. a drop
                        // from 1920 to 1100 reports 820.
                        keyboardListener.onKeyboardShown(lastVisibleHeight - visibleHeight);
                    }
                    lastVisibleHeight = visibleHeight;
                } else if(visibleHeight - lastVisibleHeight > 200) {
                    //键盘落下
                    if(keyboardListener != null) {
                        keyboardListener.onKeyboardHidden(visibleHeight - lastVisibleHeight);
                    }
                    // Moving the baseline after each event means the next opposite event is
                    // measured from this new height.
                    lastVisibleHeight = visibleHeight;
                }
            }
        });
    }
    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden(int keyboardHeight);
    }
}
