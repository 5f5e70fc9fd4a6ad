/*
 * Lets the user type a name and either create a folder or rename an item, chosen by the "type"
 * extra, then finishes with a result code. init installs an emoji-rejecting input filter and
 * pre-fills oldName. It also keeps the nav bar's right text enabled only while the trimmed input
 * is non-empty. Tapping that text trims the name and calls saveDir, which builds request
 * parameters from the launch intent and calls MAsyncTask.invokeApi. onPostExecute checks
 * error_code in the JSON reply and sets RESULT_OK or RESULT_CANCELED before finishing. A rename
 * that leaves the name unchanged skips the request and reports success directly.
 */
package com.selrivo.youpu.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.selrivo.youpu.library.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateDirActivity extends MFragmentActivity2 {
    private NavBar mNavBar;
    private EditText nameEt;
    /**
     * These are the values of the "type" extra, and a missing "type" means create.
     */
    public static final int TYPE_CREATE = 0, TYPE_RENAME = 1;
    private int type;
    /**
     * Pre-fills the field and is compared with the trimmed input to detect an unchanged rename.
     */
    private String oldName;
    private String name;

    /**
     * Returning "" drops the whole inserted chunk when any character in it matches the pattern,
     * not only the matching characters, so pasting text that contains one match inserts nothing;
     * null accepts the input unchanged.
     */
    private static InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(charSequence);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    @Override
    protected void init(Bundle extras) {
        setContentView(R.layout.activity_file_rename);
        nameEt = (EditText) findViewById(R.id.et_dir_name);
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        // The bundle is dereferenced without a null check, so the activity expects to be launched
        // with extras, as startCreateDirInstance supplies.
        Bundle bundle = getIntent().getExtras();
        oldName = bundle.getString("oldName");
        type = bundle.getInt("type", TYPE_CREATE);

        InputFilter[] inputFilter = new InputFilter[] { emojiFilter };
        nameEt.setFilters(inputFilter);
        // Create mode starts with the right text dimmed and unclickable; rename mode leaves it
        // enabled because the field is normally pre-filled.
        if (type == TYPE_RENAME) {
            mNavBar.setTitle(getString(R.string.library_rename));
        } else {
            mNavBar.getRightTv().setAlpha(0.5f);
            mNavBar.getRightTv().setClickable(false);
        }
        Util.openInputMethod(nameEt);
        mNavBar.setOnClickListener(mAntiFastClickListener);
        // The pre-fill happens before the TextWatcher is attached, so it doesn't change the right
        // text's enabled state.
        if (!TextUtils.isEmpty(oldName)) {
            nameEt.setText(oldName);
            nameEt.setSelectAllOnFocus(true);
        }
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, matching the trim applied when the name
                // is submitted.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    mNavBar.getRightTv().setAlpha(1.0f);
                    mNavBar.getRightTv().setClickable(true);
                } else {
                    mNavBar.getRightTv().setAlpha(0.5f);
                    mNavBar.getRightTv().setClickable(false);
                }
            }
        });
    }

    AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            if (v.getId() == R.id.nav_left_bt) {
                onBackPressed();
            } else if (v.getId() == R.id.nav_right_tv) {
                // The trimmed value is both sent to the server and returned to the caller.
                name = nameEt.getText().toString().trim();
                Util.hideInputMethod(CreateDirActivity.this);
                if (type == TYPE_CREATE) {
                    saveDir();
                } else {
                    // An unchanged name skips the network and still goes through processSuccess,
                    // returning the same name with RESULT_OK.
                    if (name.equals(oldName)) {
                        processSuccess();
                    } else {
                        saveDir();
                    }
                }
            }
        }
    };

    /**
     * The extras should carry "type", "oldName", and either "first_type", "second_type",
     * "third_type" for create or "fid" for rename, because saveDir reads them from the intent.
     */
    public static void startCreateDirInstance(Activity context, Bundle extras, int requestCode) {
        Intent intent = new Intent(context, CreateDirActivity.class);
        intent.putExtras(extras);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Create sends the three type strings plus the name to INVOKE_DOC_CREATE_DIR; rename sends fid
     * plus the name to INVOKE_DOC_RENAME_FILE.
     */
    private void saveDir() {
        HashMap<String, String> map = new HashMap<String, String>();
        ESNConstants.RequestInterface ri;
        if (type == TYPE_CREATE) {
            map.put("first_type", getIntent().getStringExtra("first_type"));
            map.put("second_type", getIntent().getStringExtra("second_type"));
            map.put("third_type", getIntent().getStringExtra("third_type"));
            map.put("name", name);
            ri = ESNConstants.RequestInterface.INVOKE_DOC_CREATE_DIR;
        } else {
            map.put("fid", getIntent().getStringExtra("fid"));
            map.put("name", name);
            ri = ESNConstants.RequestInterface.INVOKE_DOC_RENAME_FILE;
        }
        // The reply arrives in onPostExecute with the same ri, which selects the handling branch.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC, ri, map, this);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface ri) {
        super.onPreExecute(task, ri);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface ri, String json) {
        // Only error_code and error_description are read, and "0" is the only success value both
        // branches accept.
        final Jmodel jmodel = GsonUtils.getJmodel(json, Object.class);
        switch (ri) {
            case INVOKE_DOC_CREATE_DIR: {
                // On success, the result and toast are posted to the UI thread; finish() is called
                // right after in either case.
                if ("0".equals(jmodel.getError_code())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            ToastUtil.showLowToast(CreateDirActivity.this, getString(R.string.create_dir_success));
                        }
                    });
                } else {
                    ToastUtil.showToast(this, jmodel.getError_description());
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
            break;
            case INVOKE_DOC_RENAME_FILE: {

                // The rename branch does its whole check on the UI thread, and success returns the
                // new name through processSuccess.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if ("0".equals(jmodel.getError_code())) {
                            processSuccess();
                        } else {
                            ToastUtil.showToast(CreateDirActivity.this, jmodel.getError_description());
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                });

            }
            break;
        }

    }

    /**
     * Shared by the unchanged-name path and a successful server rename: returns the name under
     * "name" with RESULT_OK and shows the rename toast.
     */
    private void processSuccess() {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        ToastUtil.showLowToast(CreateDirActivity.this, getString(R.string.rename_success));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Both the back key and the nav left button come here, so the keyboard is hidden before
     * leaving.
     */
    @Override
    public void onBackPressed() {
        Util.hideInputMethod(this);
        super.onBackPressed();
    }

}
