/*
 * Lets the user pick either a project or one of a project's sections, and hands the pick back to
 * the calling screen as the "DATA" extra of a RESULT_OK intent. The "TYPE" extra fixes the mode
 * once in onCreate, and every later method branches on it. In project mode the list is filled by a
 * server request whose callback loads the project adapter. In section mode it is filled from the
 * static project list held by OutCheckingUploadingActivity, matched against the project passed in
 * "DATA". A pick is returned either by tapping a row or by pressing the confirm button, which
 * reads the adapter's current selection.
 */
package com.selrivo.youpu.app.checking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.ProjectSelectAdapter;
import com.selrivo.youpu.app.checking.adapter.SectionSelectAdapter;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.PmpProject;
import com.selrivo.youpu.app.checking.bean.PmpSection;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestPMPGetSection;
import com.selrivo.youpu.app.checking.http.response.ResponsePMPGetSection;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.email.utils.ToastUtils;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.List;

/**
 * 
 * 选择项目和阶段
 * 
 *
 */

public class SelectProjectActivity extends CheckingBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private Button agreeButton;
    private ProjectSelectAdapter projectAdapter;
    private SectionSelectAdapter sectionAdapter;
    private List<PmpProject> projects;
    private PmpProject selectedProject;
    private String signType;

    /**
     * Matches the default used when reading "TYPE", so a caller that sends no type gets project
     * mode. A value equal to neither request code attaches no adapter, sets no title, and makes
     * both button presses and row taps do nothing.
     */
    private int type = OutCheckingUploadingActivity.PROJECT_REQUEST_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project);
        // type must be read before initTitleBar, which picks the title from it. initTitleBar must
        // in turn run before setupMode, which uses the listView that initTitleBar looks up.
        type = getIntent().getIntExtra("TYPE", OutCheckingUploadingActivity.PROJECT_REQUEST_CODE);
        initTitleBar();
        setupMode();
    }

    private void setupMode() {
        if (type == OutCheckingUploadingActivity.PROJECT_REQUEST_CODE) {
            projectAdapter = new ProjectSelectAdapter(this);
            listView.setAdapter(projectAdapter);
            requestProjects();
        } else if (type == OutCheckingUploadingActivity.SECTION_REQUEST_CODE) {
            selectedProject = (PmpProject) getIntent().getSerializableExtra("DATA");
            sectionAdapter = new SectionSelectAdapter(this);
            showSections();
        }
        // Registered in both modes because onItemClick branches on type itself.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        if (type == OutCheckingUploadingActivity.PROJECT_REQUEST_CODE) {
            setTitle2("选择项目");
        } else if (type == OutCheckingUploadingActivity.SECTION_REQUEST_CODE) {
            setTitle2("选择阶段");
        }
        listView = (ListView) findViewById(R.id.lv_list);
        agreeButton = (Button) findViewById(R.id.btn_agree);

        setClickListeners(new View[] { agreeButton }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                // Uses whatever the adapter reports as selected, so a null selection keeps the
                // screen open with a toast instead of finishing.
                if (type == OutCheckingUploadingActivity.PROJECT_REQUEST_CODE) {
                    PmpProject selectedProject = projectAdapter.getSelectedProject();
                    if (selectedProject != null) {
                        Intent intent = new Intent(this, OutCheckingUploadingActivity.class);
                        intent.putExtra("DATA", selectedProject);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showShort(this, "您还没有选择任何项目");
                    }
                } else if (type == OutCheckingUploadingActivity.SECTION_REQUEST_CODE) {
                    PmpSection selectedSection = sectionAdapter.getSelectedSection();
                    if (selectedSection != null) {
                        Intent intent = new Intent(this, OutCheckingUploadingActivity.class);
                        intent.putExtra("DATA", selectedSection);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showShort(this, "您还没有选择任何阶段");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * The progress dialog shown here is dismissed first thing in the callback. "SIGN_TYPE" is
     * stored in the signType field because the callback later uses it to choose the empty-list
     * message, so the callback depends on this call having run.
     */
    public void requestProjects() {
        showProgressDialog("");
        RequestPMPGetSection request = new RequestPMPGetSection();
        request.setUid(CheckinUserInfo.getUid());
        signType = getIntent().getStringExtra("SIGN_TYPE");
        request.setSignType(signType);
        request.setVersion(Util.getVersionName(SelectProjectActivity.this));

        ApiClient.getInstance().requestSection(request, projectCallback);
    }

    private TaskCallback<ResponsePMPGetSection> projectCallback = new TaskCallback<ResponsePMPGetSection>() {

        @Override
        public void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(ResponsePMPGetSection result) {
            dismissProgressDialog();
            // Only flag 0 takes the data path. Any other flag shows the server's message as a
            // toast and leaves the list unchanged. A null result changes nothing.
            if (result == null) {
                return;
            }
            if (result.flag == 0) {
                projects = result.getProjectsLists();
                // An empty or missing list never reaches the adapter. Only the two sign types
                // compared below open a dialog; any other sign type leaves a blank list with no
                // message.
                if (projects != null && projects.size() > 0) {
                    projectAdapter.setProjects(projects);
                } else {
                    if (type == OutCheckingUploadingActivity.PROJECT_REQUEST_CODE) {
                        if ("DIC_SignType002".equals(signType)) {
                            showMessageDialog("没有需要签退的项目");
                        } else if ("DIC_SignType004".equals(signType)) {
                            showMessageDialog("没有在途到达的项目");
                        }
                    }
                }
            } else {
                ToastUtil.showShort(SelectProjectActivity.this, result.getResMessage());
            }
        }
    };

    private void showSections() {
        // Projects are matched by name, not by identity. Each match re-attaches the adapter, so
        // the last match whose first section has a name decides what is shown. With no match, the
        // list view never gets an adapter.
        int size = OutCheckingUploadingActivity.projectsList.size();
        for (int i = 0; i < size; i++) {
            // 获取项目名称，判断是否是选择的项目
            if (OutCheckingUploadingActivity.projectsList.get(i).getProjectName()
                    .equals(selectedProject.getProjectName())) {
                // 阶段信息显示列表
                listView.setAdapter(sectionAdapter);
                // Only the first section's name is checked. When that name is empty, the adapter
                // is attached but never given this project's sections.
                String sectionName = OutCheckingUploadingActivity.projectsList.get(i).getSections().get(0)
                        .getSectionName();
                if (!StringUtil.isEmptyOrNull(sectionName)) {
                    sectionAdapter.setSections(OutCheckingUploadingActivity.projectsList.get(i).getSections());
                }
            }
        }
    }

    /**
     * The only button dismisses the dialog and finishes without calling setResult, so the caller
     * receives RESULT_CANCELED and no "DATA".
     */
    private void showMessageDialog(String message) {
        new CustomDialog.Builder(SelectProjectActivity.this)
                .setTitle(getResources().getString(R.string.mail_prompt))
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }

    /**
     * Tapping a row returns that row at once, bypassing the confirm button. position indexes the
     * list the adapter returns, and a null entry there shows the same toast as an empty selection.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (type == OutCheckingUploadingActivity.PROJECT_REQUEST_CODE) {
            PmpProject selectedProject = projectAdapter.getProjects().get(position);
            if (selectedProject != null) {
                Intent intent = new Intent(this, OutCheckingUploadingActivity.class);
                intent.putExtra("DATA", selectedProject);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showShort(this, "您还没有选择任何项目");
            }
        } else if (type == OutCheckingUploadingActivity.SECTION_REQUEST_CODE) {
            PmpSection selectedSection = sectionAdapter.getSections().get(position);
            if (selectedSection != null) {
                Intent intent = new Intent(this, OutCheckingUploadingActivity.class);
                intent.putExtra("DATA", selectedSection);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showShort(this, "您还没有选择任何阶段");
            }
        }
    }
}
