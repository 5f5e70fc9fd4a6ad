/*
 * Shows AppMarketFragment under a NavBar whose title opens the join guide page. During creation,
 * requestJoinGuide posts the access token and qz id. A successful response stores data.joinGuide's
 * name and url in navTitle and url, and a failed one toasts error_description. A title tap opens
 * WebBrowserActivity with these two values, or sends the request again if either is still empty,
 * for example because the response has not arrived or failed, so the user has to tap again after
 * it succeeds.
 */
package com.selrivo.youpu.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMarketActivity extends MFragmentActivity implements View.OnClickListener {

    private NavBar navBar;
    /**
     * Both navTitle and url stay null until a successful guide response, and the title tap needs
     * both before it opens the page.
     */
    private String navTitle;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_market);
        initNavBar();
        setupFragment();
    }

    private void setupFragment() {
        // The request is sent before the fragment is committed, and its response arrives later
        // through the listener.
        requestJoinGuide();
        AppMarketFragment result = new AppMarketFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_fragment, result);
        fragmentTransaction.commit();
    }

    private void initNavBar() {
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitleImage(R.drawable.icon_app_insert);
        navBar.setClickable(true);
        // The nav bar listener handles the left button and the title, and onClick ignores every
        // other id.
        navBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_bt:
                finish();
                break;
            case R.id.nav_tv:
                // With navTitle set but url still null, the tap only re-sends the request, and
                // nothing opens until a later tap.
                if (StringUtil.isEmptyOrNull(navTitle) || StringUtil.isEmptyOrNull(url)) {
                    requestJoinGuide();
                } else {
                    Intent result = new Intent(AppMarketActivity.this, WebBrowserActivity.class);
                    // The extra keys "nav_title" and "url" are the same ones
                    // AppMarketClssifyActivity uses to open WebBrowserActivity.
                    result.putExtra("nav_title", navTitle);
                    result.putExtra("url", url);
                    startActivity(result);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 安钮入驻指南
     */
    private void requestJoinGuide() {
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf turns a null token into the text "null" rather than leaving the parameter
        // out.
        params.put("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken())); // token
        params.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId())); // 企账号id

        NewRequestModel model = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.DOCUMENT_APP_INSERT_GUIDE,
                ESNConstants.RequestInterface.INVOKE_APP_INSERT_GUIDE, params);

        MAsyncTask.doPost(model, new MAsyncTask.NewOnTaskListener() {

            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface action, Object obj) {
                // The result is cast to String, and a null result makes the JSONObject constructor
                // throw a NullPointerException, which the catch below does not handle.
                String content = (String) obj;
                try {
                    JSONObject object = new JSONObject(content);
                    // Only an error value that reads "false" counts as success; any other value
                    // takes the toast branch.
                    if ("false".equals(object.getString("error"))) {
                        JSONObject data = object.getJSONObject("data");
                        JSONObject joinGuide = data.getJSONObject("joinGuide");
                        navTitle = joinGuide.getString("name");
                        // A missing name or url throws JSONException, and because the assignments
                        // run in order, navTitle may already be updated when url is not.
                        url = joinGuide.getString("url");
                    } else {
                        // A response without error_description also throws JSONException, so no
                        // toast appears.
                        String errorMsg = object.getString("error_description");
                        ToastUtil.showShort(AppMarketActivity.this, errorMsg);
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged, and the stored title and url keep their
                    // earlier values.
                    e.printStackTrace();
                }
            }

        });
    }

}
