/*
 * Shows the attendance hub screen, where three rows open the user's own attendance, the approval
 * screen and a web page for field-work lookup. On creation, one request fetches the user's pending
 * approvals, and its callback sets whether the approval row shows a badge. The badge request runs
 * only in onCreate, not in onResume, so the badge reflects the state when the screen was first
 * opened.
 */
package com.selrivo.youpu.app.checking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestApprovlePendding;
import com.selrivo.youpu.app.checking.http.response.ResponseGetApprovPendding;
import com.selrivo.youpu.app.checking.widget.InfoRowView;
import com.galnovex.chaoke.base.esn.util.Base64Utils;
import com.galnovex.chaoke.base.esn.util.Util;

public class CheckingCenterActivity extends CheckingBaseActivity implements View.OnClickListener
{

    private InfoRowView checkingCheckRow;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById only finds views in the
        // inflated content.
        setContentView(R.layout.activity_checking_center);

        initViews();
        loadApprovalPending();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    protected void initViews()
    {
        initTitleBar();
        setTitle2("考勤中心");

        // Kept in a field because approvalPendingCallback later switches this row's badge on or
        // off.
        checkingCheckRow = (InfoRowView)findViewById(R.id.ir_checking_check);

        findViewById(R.id.ir_my_checking).setOnClickListener(this);
        findViewById(R.id.ir_checking_check).setOnClickListener(this);
        findViewById(R.id.ir_out_checking_query).setOnClickListener(this);

        setClickListeners(new View[] {checkingCheckRow}, this);

    }

    @Override
    public void onClick(View v)
    {
        // Only the field-work case fills this variable; the other cases build their intents
        // inline.
        Intent intent = null;
        switch (v.getId())
        {
        case R.id.ir_my_checking:
            startActivity(new Intent(this, MyCheckinActivity.class));
            break;
        case R.id.ir_checking_check:
            startActivity(new Intent(this, CheckingApproveActivity.class));
            break;
        case R.id.ir_out_checking_query:
            intent = new Intent(this, FoundDetailsActivity.class);
            // The user id goes into the query string only after Base64Utils.encodeUid. The extras
            // are keyed "url" and "title". The page's host comes from the setting "checkin.web.url" when it is set.
            intent.putExtra("url", System.getProperty("checkin.web.url", "http://h.checkin.example") + "/worksearch.aspx?UserID=" + Base64Utils.encodeUid(CheckinUserInfo.getUid()));
            intent.putExtra("title", "外勤查询");
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    private void loadApprovalPending()
    {
        // The dialog opened here is closed only in approvalPendingCallback.onPostExecute, so the
        // request must always reach that callback for the dialog to go away.
        showProgressDialog("");
        RequestApprovlePendding request = new RequestApprovlePendding();
        // The uid is read from CheckinUserInfo, which CheckingMainActivity fills after loading the
        // job number; the request carries it with the app version name.
        request.setUid(CheckinUserInfo.getUid());
        request.setVersion(Util.getVersionName(this));
        ApiClient.getInstance().requestApprovalPending(request, approvalPendingCallback);
    }

    /**
     * Runs when the pending-approval request finishes. onPreExecute does nothing, so the progress
     * dialog from loadApprovalPending is the only feedback while the request is waiting.
     */
    private TaskCallback<ResponseGetApprovPendding> approvalPendingCallback = new TaskCallback<ResponseGetApprovPendding>() {
        @Override
        public void onPreExecute()
        {

        }

        @Override
        public void onPostExecute(ResponseGetApprovPendding response)
        {
            dismissProgressDialog();
            // One or more pending approvals shows the badge. An empty list or a null result
            // hides it.
            if (response != null && response.getAppBeanList().size() > 0)
            {
                checkingCheckRow.setBageEnable(true);
            }
            else
            {
                checkingCheckRow.setBageEnable(false);
            }
        }
    };

}
