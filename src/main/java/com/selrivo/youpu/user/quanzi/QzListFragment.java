/*
 * Concrete circle list screen. It supplies the expandable adapter and layout to the base class,
 * and adds a second list of companies pending review, plus entries to join or create a circle. On
 * create it requests the user's verification info; the reply is parsed on a worker thread and the
 * company list is applied on the main thread. Tapping a circle opens its company detail. Each
 * screen opened for a result reloads the circle list when it returns.
 */
package com.selrivo.youpu.user.quanzi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.reg.CompanyDetailActivity;
import com.selrivo.youpu.reg.JoinCompanyActivity;
import com.selrivo.youpu.user.circle.adapter.CircleExpandableAdapter;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.CompanyInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QzListFragment extends BaseQzListFragment implements AdapterView.OnItemClickListener {
    AntiFastClickListenerProxy clickProxy;
    private ListView listView;
    private TextView verifyTipView;
    private CompanyListAdapter adapter2;
    private List<CompanyInfo> companies;
    private boolean firstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate has already started the circle request; the base reply
        // handler needs this set before the reply comes back.
        adapter = new CircleExpandableAdapter(getActivity());
        requestVerifyInfo();
    }

    private void requestVerifyInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_GET_USERVERIFYINFO_NEW, params, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qz_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        verifyTipView = (TextView) view.findViewById(R.id.tv_verify_company);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter2 = new CompanyListAdapter(getActivity());
        listView.setAdapter(adapter2);
        listView.setOnItemClickListener(this);
        // A single debounced proxy routes both entry clicks to onClick below.
        clickProxy = new AntiFastClickListenerProxy(this);
        view.findViewById(R.id.lt_join_qz).setOnClickListener(clickProxy);
        view.findViewById(R.id.lt_create_qz).setOnClickListener(clickProxy);
    }


    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msgObj, ESNConstants.RequestInterface requestInterface) {
        super.onPreExecute(msgObj, requestInterface);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msgObj, ESNConstants.RequestInterface requestInterface, final String content) {
        // The base class handles the reply first; only the verify-info reply is handled here.
        super.onPostExecute(msgObj, requestInterface, content);
        switch (requestInterface) {
            case INVOKE_USER_GET_USERVERIFYINFO_NEW:
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Parsing runs on the shared thread pool, and companies is written from
                        // that worker thread before the UI work is posted.
                        Jmodel jmodel = GsonUtils.getJmodel(content, new TypeToken<List<CompanyInfo>>() {
                        }.getType());
                        if (jmodel != null) {
                            // Non-zero error codes and unparsable replies leave the company list
                            // and its views as they were.
                            if ("0".equals(jmodel.getError_code())) {
                                companies = (List<CompanyInfo>) jmodel.getData();
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty or missing list hides the tip and clears the
                                        // list background; otherwise both are shown.
                                        if (companies == null || companies.size() == 0) {
                                            // 调整列表背景，当前等待审核列表为零时要去掉背景，否则显示框底部一小段没置为transparent
                                            if (isAdded()) {
                                                listView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                            }
                                            verifyTipView.setVisibility(View.GONE);
                                        } else {
                                            if (isAdded()) {
                                                listView.setBackgroundColor(getResources().getColor(R.color.color_white));
                                            }
                                            verifyTipView.setVisibility(View.VISIBLE);
                                        }
                                        // onItemClick indexes companies by position, which lines
                                        // up because this same list backs adapter2.
                                        adapter2.setData(companies);
                                    }
                                });
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Group and child clicks open the same detail screen for the tapped circle's id, with
        // has_join set. Returning true consumes the click, so groups do not expand or collapse on
        // tap.
        Quanzi qz = adapter.getGroup(groupPosition);
        Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
        intent.putExtra("company_id", qz.getQzId());
        intent.putExtra("from_verify", true);
        intent.putExtra("has_join", true);
        startActivityForResult(intent, 0);
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Quanzi qz = adapter.getChild(groupPosition, childPosition);
        Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
        intent.putExtra("company_id", qz.getQzId());
        intent.putExtra("from_verify", true);
        intent.putExtra("has_join", true);
        startActivityForResult(intent, 0);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Pending companies open detail without has_join and with plain startActivity, so
        // returning from it does not reload.
        CompanyInfo companyInfo = companies.get(position);
        Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
        intent.putExtra("company_id", companyInfo.getCompanyId());
        intent.putExtra("from_verify", true);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // The base class handles the nav bar buttons; the join and create entries are handled
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lt_join_qz:
                startActivityWithToken(JoinCompanyActivity.class);
                break;
            case R.id.lt_create_qz:
                Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                // The title is passed as a string resource id, not as text.
                intent.putExtra("nav_title", R.string.create_space);
                // The page name UserQzActivity is appended to the create-group URL constant.
                intent.putExtra("url", ESNConstants.CREATE_COMPANY_GROUP_URL + "UserQzActivity");
                intent.putExtra("typeFrom", "fromHasLogin");
                intent.putExtra("LOCK_SCREEN_ORIENTATION", "SCREEN_ORIENTATION_PORTRAIT");
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * Opens the target for a result, so returning from it refreshes the circle list through
     * onActivityResult.
     */
    private void startActivityWithToken(Class targetClass) {
        Intent intent = new Intent(getActivity(), targetClass);
        intent.putExtra("typeFrom", "fromHasLogin");
        // The join screen gets the current access token and a logged-in origin flag.
        intent.putExtra("token", UserInfoManager.getInstance().getAccessToken());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reloads the circle list, whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
        // 重新刷新圈子列表
        loadQzList();
    }

    private class CompanyListAdapter extends CommonAdapter<CompanyInfo> {
        private List<Integer> pendingIds = new ArrayList<>();

        public CompanyListAdapter(Context context) {
            super(context, R.layout.my_qz_company_list_item);
        }

        @Override
        public void convert(ViewHolder holder, CompanyInfo c, int position) {
            // The company icon is always hidden in this list.
            holder.getView(R.id.iv_company).setVisibility(View.GONE);
            holder.setText(R.id.tv_company, c.getCompanyName());
            holder.setText(R.id.tv_founder, c.getFounder());
            holder.setText(R.id.tv_company_number, c.getMember_num());
        }
    }
}
