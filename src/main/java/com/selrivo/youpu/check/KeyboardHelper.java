/*
 * Drives an in-app numeric keyboard that replaces the system soft keyboard for one EditText. The
 * constructor finds the activity's keyboard_view, and attach stores the target field, suppresses
 * the system keyboard and calls show. show rebuilds the key layout on every call, with or without
 * a decimal key, and can shuffle the digit keys first. keyListener then edits the attached field
 * at its cursor, and the cancel and done keys hide the view and notify hideListener or
 * doneListener.
 */
package com.selrivo.youpu.check;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selrivo.youpu.R;
import com.selrivo.youpu.view.MyKeyBoardView;
import com.selrivo.youpu.vo.KeyModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 自定义数字键盘
 */
public class KeyboardHelper {
    /**
     * Set only by attach; keyListener reads it on every key, so attach must run before any key is
     * pressed.
     */
    private EditText editText;
    private MyKeyBoardView keyboardView;
    private Keyboard keyboard;
    private Activity activity;

    /**
     * When true, every show call shuffles the digits again, giving a new layout each time.
     */
    private boolean randomizeDigits; // 数字键盘是否要随机分布
    private boolean decimalEnabled;

    /**
     * 键盘隐藏事件回调接口
     */
    public OnHideListener hideListener;

    /**
     * The activity's layout must already contain keyboard_view when this runs, since the view is
     * looked up here; show reloads the key layout anyway.
     */
    public KeyboardHelper(Activity activity, boolean randomDigit, boolean decimalEnabled) {
        this.activity = activity;
        this.randomizeDigits = randomDigit;//是否要随机
        this.decimalEnabled = decimalEnabled;
        keyboard = new Keyboard(this.activity, R.xml.keyboard_number);
        keyboardView = (MyKeyBoardView) this.activity.findViewById(R.id.keyboard_view);
    }

    /**
     * 关联编辑框
     *
     * @param editText 编辑框
     */
    public void attach(EditText editText) {
        // The system keyboard is suppressed before show so the two keyboards do not appear
        // together.
        this.editText = editText;
        // 禁止弹出默认的系统输入法软键盘
        disableSoftInput(activity.getApplicationContext(), this.editText);
        // 显示数字键盘
        show();
    }

    /**
     * 显示数字键盘
     */
    public void show() {
        // A fresh Keyboard is built on each call so that earlier shuffles do not carry over and
        // decimalEnabled picks the layout.
        keyboard = new Keyboard(this.activity, decimalEnabled ? R.xml.keyboard_number : R.xml.keyboard_number_no_decimal);
        if (this.keyboardView == null) {
            this.keyboardView = (MyKeyBoardView) this.activity.findViewById(R.id.keyboard_view);
        }
        // shuffleDigitKeys calls setKeyboard itself, so only the plain path sets it here.
        if (randomizeDigits) {
            shuffleDigitKeys();
        } else {
            keyboardView.setKeyboard(keyboard);
        }
        //是否可用
        this.keyboardView.setEnabled(true);
        //设置预览弹窗的显示模式
        this.keyboardView.setPreviewEnabled(false);
        //是否显示
        this.keyboardView.setVisibility(View.VISIBLE);
        //设置监听
        this.keyboardView.setOnKeyboardActionListener(this.keyListener);
    }

    /**
     * 禁止显示系统软键盘
     *
     * @param ctx
     * @param editText
     */
    public static void disableSoftInput(Context ctx, EditText editText) {
        // On Honeycomb and later the public setShowSoftInputOnFocus is called by reflection,
        // keeping the field's input type; any failure is only printed. Older versions fall back to
        // TYPE_NULL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // 通过反射来禁止显示系统软键盘
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 低版本设置空的InputType来禁止系统软键盘
            editText.setInputType(InputType.TYPE_NULL);
        }

        // Also closes a system keyboard that is already open for this field's window.
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        //　隐藏软件盘
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // 监听键盘事件
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        // Other key codes are inserted as one character at the cursor: code 48 inserts "0".
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            int cursorPosition = editText.getSelectionStart();
            // Removes the character before the cursor; nothing happens at position 0 or on empty
            // text.
            if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
                if (editable != null && editable.length() > 0) {
                    if (cursorPosition > 0) {
                        editable.delete(cursorPosition - 1, cursorPosition);
                    }
                }
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {// 关闭
                hide();
                if (hideListener != null) {
                    hideListener.onHide();
                }

            } else if (primaryCode == Keyboard.KEYCODE_DONE) {//完成

                hide();
                if (doneListener != null) {
                    doneListener.onDone();
                }

            } else {
                // The code becomes a char directly, so the XML layout and any shuffled codes must
                // be plain character codes.
                editable.insert(cursorPosition, Character.toString((char) (primaryCode)));
            }
        }

        @Override
        public void swipeUp() {
        }//向上滑动

        @Override
        public void swipeRight() {
        }//向右滑动

        @Override
        public void swipeLeft() {
        }//向左滑动

        @Override
        public void swipeDown() {
        }//向下滑动

        @Override
        public void onText(CharSequence arg0) {
        }//接收到的文本

        @Override
        public void onRelease(int primaryCode) {
        }//释放点

        @Override
        public void onPress(int primaryCode) {
        }//按下的键位置
    };

    /**
     * 判断当前键盘上的键是否是数字
     *
     * @param str
     * @return
     */
    private boolean isDigit(String str) {
        // Passes for any substring of the digit string, so a label such as "45" also counts as a
        // digit key.
        String digits = "0123456789";
        return digits.contains(str);
    }

    /**
     * 将键盘上所有数字键的标签和键值随机打乱后设置到键盘视图
     */
    private void shuffleDigitKeys() {
        // Digit keys are collected in layout order and later receive the shuffled labels and codes
        // in that same order.
        List<Keyboard.Key> keyList = keyboard.getKeys();
        // 查找出键盘中所有数字键
        List<Keyboard.Key> digitKeys = new ArrayList<Keyboard.Key>();
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).label != null && isDigit(keyList.get(i).label.toString())) {
                digitKeys.add(keyList.get(i));
            }
        }

        // 数字总长度(及总共含有多少个数字键)
        int keyLength = digitKeys.size();
        // 当前动态按键列表
        List<KeyModel> newKeyList = new ArrayList<KeyModel>();
        // 按顺序生成数字键内容并存入列表
        LinkedList<KeyModel> oldKeyList = new LinkedList<KeyModel>();
        // Codes start at 48, so with ten keys the pairs run from 48/"0" to 57/"9"; with four digit
        // keys only 0 to 3 are used.
        for (int i = 0; i < keyLength; i++) {
            int item = i + 48;// 数字0的ASCII码
            oldKeyList.add(new KeyModel(item, "" + i));
        }
        // 随机遍历数组
        Random random = new Random();
        // Drawing a random index from the shrinking list and removing it yields each code exactly
        // once in a random order.
        for (int i = 0; i < keyLength; i++) {
            // random.nextInt(length-i): 0<= 随机数< length-i
            int number = random.nextInt(keyLength - i);
            // 取出随机数所对应的字符串
            newKeyList.add(new KeyModel(oldKeyList.get(number).getCode(), oldKeyList.get(number).getLable()));
            // 删除已经取出的item位置
            oldKeyList.remove(number);
        }
        // Only codes[0] is replaced; any further codes a key carries stay as they were.
        for (int i = 0; i < digitKeys.size(); i++) {
            digitKeys.get(i).label = newKeyList.get(i).getLable();
            digitKeys.get(i).codes[0] = newKeyList.get(i).getCode();
        }
        keyboardView.setKeyboard(keyboard);
    }

    /**
     * 自定义的键盘隐藏回调接口
     **/
    public interface OnHideListener {
        public void onHide();
    }

    /**
     * 键盘完成按钮回调接口
     **/
    public OnDoneListener doneListener = null;

    public interface OnDoneListener {
        public void onDone();
    }

    /**
     * 键盘隐藏接口
     */
    public void hide() {
        // Hiding does not notify either listener; only the cancel and done keys in onKey call
        // them.
        if (this.keyboardView.getVisibility() == View.VISIBLE)
            this.keyboardView.setVisibility(View.GONE);
    }


}
