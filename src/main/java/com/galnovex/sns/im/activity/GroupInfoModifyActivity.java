/*
 * Edits either a group's name or its description in a single text field, choosing the mode by
 * whether a non-empty group_name extra arrived. The save button compares the text with the
 * original: unchanged text finishes with RESULT_CANCELED, otherwise GroupHandler.setGroupInfo is
 * called with only the edited field filled in. On success the server's Group goes back as JSON
 * under "data" with RESULT_OK, which GroupInfoActivity parses.
 */
package com.galnovex.sns.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;

/**
 * 修改群组的名称和描述
 */
public class GroupInfoModifyActivity extends MFragmentActivity2 {
    /**
     * The counter is rewritten only while the length is at most 20; at 21 characters it keeps
     * showing the previous value, such as 20 of 20.
     */
    private static final int GROUP_INFO_CHAR_MAX_COUNT = 20;
    private static final int TYPE_MODIFY_GROUP_NAME = 1, TYPE_MODIFY_GROUP_DESC = 2;
    public static final String EXTRA_GROUP_DESC = "group_desc", EXTRA_GROUP_NAME = "group_name", EXTRA_ID = "group_id";
    private EditText mGroupInfoET;
    private TextView mGroupInfoCharCountTV;
    private String mGname, mGdesc;
    private int mGid;

    /**
     * Always overwritten in init from the intent extras.
     */
    private int mModifyType = TYPE_MODIFY_GROUP_NAME;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_info_modify);

        mGroupInfoET = (EditText) findViewById(R.id.et_group_info);
        mGroupInfoCharCountTV = (TextView) findViewById(R.id.tv_group_info_char_count);
        NavBar navbar = findViewById(R.id.nav_bar);
        navbar.setOnClickListener(mAntiFastClickListener);
        navbar.setRightText(true, getResources().getColor(R.color.red_fa));

        mGroupInfoET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "abc" formats 3 and 20 into group_desc_char_count.
                int length = s.length();
                if (length <= GROUP_INFO_CHAR_MAX_COUNT) {
                    mGroupInfoCharCountTV.setText(
                            String.format(getString(R.string.group_desc_char_count), length, GROUP_INFO_CHAR_MAX_COUNT));
                }
            }
        });

        // -1 when the caller sent no id.
        mGid = getIntent().getIntExtra(EXTRA_ID, -1);
        mGdesc = getIntent().getStringExtra(EXTRA_GROUP_DESC);
        mGname = getIntent().getStringExtra(EXTRA_GROUP_NAME);
        // A name that arrives empty therefore also selects description mode.
        mModifyType = !TextUtils.isEmpty(mGname) ? TYPE_MODIFY_GROUP_NAME : TYPE_MODIFY_GROUP_DESC;

        mGroupInfoET.setHint(mModifyType == TYPE_MODIFY_GROUP_NAME ? R.string.group_input_name_hint
                : R.string.group_desc_edit);
        // Pre-fills the field with the original value, which is later compared with the text on
        // save.
        mGroupInfoET.setText((mModifyType == TYPE_MODIFY_GROUP_NAME) ? mGname : mGdesc);
        navbar.setTitle(mModifyType == TYPE_MODIFY_GROUP_NAME ? R.string.group_name : R.string.group_desc_label);

    }

    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            int id = v.getId();
            if (id == R.id.nav_left_bt) {
                onBackPressed();
            } else if (id == R.id.nav_left_tv) {
                onBackPressed();
            } else if (id == R.id.nav_right_tv) {
                String clp = mGroupInfoET.getText().toString();
                if (mModifyType == TYPE_MODIFY_GROUP_NAME) {
                    // An empty name is refused with a toast; an empty description is allowed and
                    // sent.
                    if (TextUtils.isEmpty(clp)) {
                        ToastUtil.showToast(context, R.string.group_name_null);
                    } else {
                        if (TextUtils.equals(clp, mGname)) {
                            // Unchanged text skips the request, and the caller ignores the non-OK
                            // result.
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            // A name save sends an empty logo and description and pub -1; the
                            // description save below leaves the name empty instead.
                            saveGroupInfo(mGid, clp, "", "", -1);
                        }
                    }
                } else {
                    if (TextUtils.equals(clp, mGdesc)) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        saveGroupInfo(mGid, "", "", clp, -1);
                    }
                }
            }
        }
    };

    /**
     * isName is true only for name saves. An error dismisses the progress dialog and shows the
     * server message, leaving the screen open so the user can retry. A success returns the group
     * to the caller and finishes.
     */
    private void saveGroupInfo(int gid, String gname, String logo, String desc, int pub) {
        final boolean isName = !TextUtils.isEmpty(gname);
        GroupHandler.getInstance().setGroupInfo(gid, getExtraQzId(), isName, gname, pub, logo, desc,
                new YYResultCallBack<Group>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCallback(final Jmodel jmodel) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                if (!isFinishing()) {
                                    HttpResultUtil.showErrorByTipLevel(GroupInfoModifyActivity.this, jmodel);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Group group) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("data", GsonUtils.toJson(group));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                });
    }
}
