package com.galnovex.chaoke.micromail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.chaoke.micromail.R;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.selrivo.youpu.micromail.biz.api.MemailApi;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a mail: to the users handed in "receiver_list" (UserData strings) or picked from the
 * contacts through the receiver row, with a title and a text, sent with addmessage. With a "mid" (model 22: a draft, 23: from the mail view) the mail is
 * loaded first and sent back with editmessage.
 */
public class AddMemailActivity extends MFragmentActivity2 implements OnTaskListener {

    private int qzId;
    private String mid;
    private ArrayList<String> receivers;
    private final ArrayList<String> receiverIds = new ArrayList<String>();
    private TextView receiversView;
    private EditText titleEdit;
    private EditText contentEdit;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_memail_add);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(getString(R.string.app_memail_message));
        navBar.setOnClickListener(navClickListener);
        receiversView = (TextView) findViewById(R.id.memail_add_receivers);
        titleEdit = (EditText) findViewById(R.id.memail_add_title);
        contentEdit = (EditText) findViewById(R.id.memail_add_content);
        findViewById(R.id.memail_add_send).setOnClickListener(navClickListener);

        receiversView.setOnClickListener(navClickListener);

        qzId = getIntent().getIntExtra("qz_id", UserInfoManager.getInstance().getQzId());
        mid = getIntent().getStringExtra("mid");
        setReceivers(getIntent().getStringArrayListExtra("receiver_list"));
        if (!TextUtils.isEmpty(mid)) {
            MemailApi.getMessageInfo(qzId, mid, this);
        }
    }

    /** The mail goes to these users (UserData strings); the receiver row names them. */
    private void setReceivers(ArrayList<String> list) {
        receivers = list == null ? new ArrayList<String>() : list;
        receiverIds.clear();
        StringBuilder names = new StringBuilder();
        for (String receiver : receivers) {
            try {
                UserData user = UserData.newInstance(receiver);
                receiverIds.add(String.valueOf(user.getId()));
                names.append(names.length() == 0 ? "" : ",").append(user.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        receiversView.setText(names);
    }

    /** The receiver row opens the contacts picker, as the other forms that pick colleagues do. */
    private void pickReceivers() {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        if (!receivers.isEmpty()) {
            intent.putStringArrayListExtra("extra_selected_list", receivers);
            intent.putExtra("extra_selected_del", true);
        }
        intent.putExtra("model", 1);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            setReceivers(data.getStringArrayListExtra("data2"));
        }
    }

    private final View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.nav_left_bt) {
                onBackPressed();
            } else if (v.getId() == R.id.memail_add_send) {
                send();
            } else if (v.getId() == R.id.memail_add_receivers) {
                pickReceivers();
            }
        }
    };

    private void send() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "请输入内容");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("crossSpaceId", String.valueOf(qzId));
        params.put("title", titleEdit.getText().toString().trim());
        params.put("content", content);
        params.put("receivers", TextUtils.join(",", receiverIds));
        if (TextUtils.isEmpty(mid)) {
            MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_ADDMESSAGE, params, this);
        } else {
            params.put("id", mid);
            MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_EDITMESSAGE, params, this);
        }
    }

    @Override
    public void onPreExecute(TaskMessage message, RequestInterface action) {
    }

    @Override
    public void onPostExecute(TaskMessage message, RequestInterface action, String resultStr) {
        if (action == RequestInterface.INVOKE_MESSAGE_MESSAGEINFO) {
            Jmodel jmodel = GsonUtils.getJmodel(resultStr, Memail.class);
            Memail memail = (Memail) jmodel.getData();
            if ("0".equals(jmodel.getError_code()) && memail != null) {
                titleEdit.setText(memail.getTitle());
                contentEdit.setText(memail.getContent());
            }
            return;
        }
        Jmodel jmodel = GsonUtils.getJmodel(resultStr, null);
        if ("0".equals(jmodel.getError_code())) {
            setResult(RESULT_OK);
            finish();
        } else {
            HttpResultUtil.showErrorByTipLevel(this, jmodel);
        }
    }
}
