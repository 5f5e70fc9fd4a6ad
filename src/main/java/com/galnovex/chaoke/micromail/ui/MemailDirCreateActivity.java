/*
 * Lets the user type a mail folder name, then either creates a new folder or renames an existing
 * one, depending on the operation extra in the launching intent. init loads the layout and reads
 * the extras before initViews, so mode, dirName and dirId are already set when the views are
 * configured. A text watcher removes newly entered characters that fail Util.isValidName and
 * recolours the nav bar's right text as the input changes. Tapping that text checks the whole name
 * again and calls MemailApi; on success the activity returns RESULT_OK and finishes.
 */
package com.galnovex.chaoke.micromail.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivo.youpu.micromail.biz.api.MemailApi;
import com.selrivo.youpu.micromail.biz.api.ResultCallback2;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.micromail.MicromailResources.MemailColors;
import com.galnovex.chaoke.micromail.MicromailResources.MemailLayouts;
import com.galnovex.chaoke.micromail.MicromailResources.MemailStrings;
import com.galnovex.chaoke.micromail.MicromailResources.MemailViewIds;

public class MemailDirCreateActivity extends MFragmentActivity2 {
    private NavBar navBar;
    private EditText nameInput;
    private TextView alertView;
    private int mode;//0 新建，1 重命名
    private String dirName;
    /**
     * Used only for renaming; it is 0 when the extra is missing.
     */
    private int dirId;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(MemailLayouts.app_memail_create_dir);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras at all, mode stays 0 and the screen creates a folder.
            mode = bundle.getInt("extra_dir_operation", 0);
            dirName = bundle.getString("extra_dir_name");
            dirId = bundle.getInt("extra_dir_id");
        }

        initViews();
    }

    private void initViews() {
        navBar = (NavBar) findViewById(MemailViewIds.nav_bar);
        navBar.setOnClickListener(clickListener);
        navBar.setRightText(false, ContextCompat.getColor(this, MemailColors.gray_light_2));
        nameInput = (EditText) findViewById(MemailViewIds.et_dir_name);
        alertView = (TextView) findViewById(MemailViewIds.tv_alert);
        // In rename mode the old name is filled in with the cursor at its end. The watcher is
        // added after this, so filling it in does not recolour the right text; it keeps the grey
        // set above until the user edits.
        if (mode == 1) {
            nameInput.setText(dirName);
            nameInput.setSelection(dirName.length());
            navBar.setTitle(MemailStrings.app_memail_rename_dir);
        } else {
            navBar.setTitle(MemailStrings.app_memail_create_dir);
        }

        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入了非法字符时，去掉新输入的内容
                if (count > 0) {
                    // Only the newly typed or pasted characters are checked. If they fail,
                    // only those characters are cut; text after the cursor is kept.
                    // For example, "abcd" with "!" inserted after "ab" stays "abcd".
                    String newStr = s.toString().substring(start, start + count);
                    if (!Util.isValidName(newStr)) {
                        String oldStr = s.toString();
                        // setText fires this watcher again with the kept text as the new text.
                        nameInput.setText(oldStr.substring(0, start) + oldStr.substring(start + count));
                        nameInput.setSelection(Math.min(start, nameInput.getText().length()));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the colour changes here; the click handler does its own checks. When
                // renaming, the highlight needs a non-empty name that differs from the original,
                // e.g. "work" left as "work" stays grey and "work2" turns highlighted.
                if (mode == 1) {
                    if (s.toString().length() > 0 && !s.toString().equals(dirName)) {
                        navBar.setRightText(true, ContextCompat.getColor(MemailDirCreateActivity.this, MemailColors.app_memail_bg));
                    } else {
                        navBar.setRightText(true, ContextCompat.getColor(MemailDirCreateActivity.this, MemailColors.gray_light_2));
                    }
                } else {
                    if (s.toString().length() > 0) {
                        navBar.setRightText(true, ContextCompat.getColor(MemailDirCreateActivity.this, MemailColors.app_memail_bg));
                    } else {
                        navBar.setRightText(true, ContextCompat.getColor(MemailDirCreateActivity.this, MemailColors.gray_light_2));
                    }
                }
            }
        });
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        protected void onValidClick(View v) {
            if (v.getId() == MemailViewIds.nav_left_tv) {
                onBackPressed();
            } else if (v.getId() == MemailViewIds.nav_right_tv) {
                // This local shadows the dirName field. The checks run in order: empty, invalid
                // characters, then more than 6 chars, e.g. a valid 7-character name gets the
                // length toast.
                String dirName = nameInput.getText().toString();
                if (TextUtils.isEmpty(dirName)) {
                    ToastUtil.showToast(MemailDirCreateActivity.this, getString(MemailStrings.app_memail_dir_name_null));
                } else if (!Util.isValidName(dirName)) {
                    ToastUtil.showToast(MemailDirCreateActivity.this, getString(MemailStrings.app_memail_dir_name_error));
                } else if (dirName.length() > 6) {
                    ToastUtil.showToast(MemailDirCreateActivity.this, getString(MemailStrings.app_memail_dir_name_length_error));
                } else {
                    // Mode 0 creates a folder; any other value renames the folder with id dirId.
                    if (mode == 0) {
                        createDir(dirName);
                    } else {
                        renameDir(dirName);
                    }
                }
            }
        }
    };

    private void renameDir(String name) {
        // The raw ResultCallback2 passes data as an Object, which is ignored. The opener learns of
        // success only through RESULT_OK.
        MemailApi.renameDir(qz_id, dirId, name, new ResultCallback2() {
            @Override
            public void onResponse(Jmodel jModel) {
                HttpResultUtil.showErrorByTipLevel(MemailDirCreateActivity.this, jModel);
            }

            @Override
            public void onSuccess(Object data) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void createDir(String name) {
        // As with renaming, errors are shown through HttpResultUtil and the screen stays open so
        // the name can be changed.
        MemailApi.createDir(qz_id, name, new ResultCallback2() {
            @Override
            public void onResponse(Jmodel jModel) {
                HttpResultUtil.showErrorByTipLevel(MemailDirCreateActivity.this, jModel);
            }

            @Override
            public void onSuccess(Object data) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
