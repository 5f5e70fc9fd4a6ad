/*
 * Sends an SMS invitation for one mobile number to a space. A valid tap on the invite button runs
 * invitePhone, which checks the number, builds the request parameters and posts them
 * asynchronously with this activity as the listener. onPostExecute then either confirms success
 * and closes the page or shows the server's error.
 */
package com.selrivo.youpu.contacts.invite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.HashMap;

/**
 * 手机邀请页面
 */
public class InvitePhoneActivity extends MFragmentActivity2 implements
        MAsyncTask.NewOnTaskListener<Jmodel> {
    private EditText phoneEt;
    private int mSpaceId;//空间ID
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.invite_btn:
                    invitePhone();
                    break;
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_phone);
        mSpaceId = getIntent().getIntExtra("extra_space_id", 0);
        phoneEt = (EditText) findViewById(R.id.invite_phone);
        Button inviteBtn = (Button) findViewById(R.id.invite_btn);
        inviteBtn.setOnClickListener(mAntiFastClickListener);
    }

    private void invitePhone() {
        String phoneStr = phoneEt.getText().toString().trim();
        // The trimmed text must be non-empty and pass Util.isMobileNum; otherwise a toast is shown
        // and nothing is sent.
        if (TextUtils.isEmpty(phoneStr) || !Util.isMobileNum(phoneStr)) {
            ToastUtil.showToast(this, R.string.phone_alert);
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phones", phoneStr);
        // Concatenating with an empty string turns the user id into text, since the map holds only
        // strings.
        map.put("member_id", UserInfoManager.getInstance().getMuserId() + "");
        // Comes from the intent extra, which defaults to 0 when it is absent.
        map.put("qz_id", String.valueOf(mSpaceId));
        NewRequestModel mRequestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.SMSINVITE,
                ESNConstants.RequestInterface.INVOKE_SMSINVITE_INVITE_REG, map);
        // The reply arrives later in onPostExecute, tagged with INVOKE_SMSINVITE_INVITE_REG so the
        // switch there can match it.
        MAsyncTask.doPost(mRequestModel, new CommonDataParser(), this);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface mRequestInterface, Jmodel jsonData) {
        switch (mRequestInterface) {
            case INVOKE_SMSINVITE_INVITE_REG://手机邀请
                // An error code of the string "0" means success, so the page confirms and closes;
                // any other code is shown by HttpResultUtil according to its tip level.
                if ("0".equals(jsonData.getError_code())) {
                    ToastUtil.showToast(this, R.string.im_invite_success);
                    finish();
                } else {
                    HttpResultUtil.showErrorByTipLevel(this, jsonData);
                }
                break;
        }
    }
}
