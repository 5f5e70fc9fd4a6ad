/*
 * Screen for submitting a field check-in record. It reads the chosen location from the launching
 * intent, then in parallel requests the leader and the PMP sign-type list, and lets the user take
 * a photo, set a date range or link a PMP project and section. On submit, if a compressed photo
 * copy was saved, message 1 goes to the main-thread handler, which runs uploadPhoto; that uploads
 * an encrypted copy on a worker thread, stores photoLink and posts message 0, which calls submit.
 * Otherwise submit runs at once. photoReady and photoLink are written on worker threads and read
 * on the main thread, and projectsList is static, so it outlives any one instance.
 */
package com.selrivo.youpu.app.checking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.CheckingSelectLocationBean;
import com.selrivo.youpu.app.checking.bean.PmpProject;
import com.selrivo.youpu.app.checking.bean.PmpSection;
import com.selrivo.youpu.app.checking.bean.PmpSignType;
import com.selrivo.youpu.app.checking.custom.view.OutCheckingExplainView;
import com.selrivo.youpu.app.checking.custom.view.RelevanceAddCheckingView;
import com.selrivo.youpu.app.checking.custom.view.RelevanceProjectView;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestGetLeader;
import com.selrivo.youpu.app.checking.http.request.RequestPMPGetSection;
import com.selrivo.youpu.app.checking.http.request.RequestPMPGetSignTypeList;
import com.selrivo.youpu.app.checking.http.request.RequestUpRegister;
import com.selrivo.youpu.app.checking.http.request.RequestUploadImage;
import com.selrivo.youpu.app.checking.http.response.ResponseGetLeader;
import com.selrivo.youpu.app.checking.http.response.ResponsePMPGetSection;
import com.selrivo.youpu.app.checking.http.response.ResponsePMPGetSignTypeList;
import com.selrivo.youpu.app.checking.http.response.ResponseUpRegister;
import com.selrivo.youpu.app.checking.util.CheckinStorage;
import com.selrivo.youpu.app.checking.util.CheckinUtil;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CharacterView;
import com.galnovex.email.utils.EmailContactUtil;
import com.galnovex.email.utils.ToastUtils;
import com.galnovex.sns.im.base.permission.PermissionsActivity;
import com.galnovex.sns.im.base.permission.PermissionsChecker;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 外勤签到上传
 */
@ContentView(R.layout.activity_outchecking_upload)
public class OutCheckingUploadingActivity extends CheckingBaseActivity
        implements OutCheckingExplainView.OnCameraClickListener, RelevanceAddCheckingView.CheckingListener,  RelevanceProjectView.PmpTypeListener,
        RelevanceProjectView.ItemClickListener,RelevanceProjectView.AddCheckingListener,PermissionCallBack{
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The camera code is
     * handed to explainView, so a capture it starts reports back here under that code.
     */
    private static int CAMERA_REQUEST_CODE = 1;
    private static int LOCATION_REQUEST_CODE = 2;
    private static int PERMISSION_REQUEST_CODE = 1;

    /**
     * Public, so the selection screen can receive them: each is also put in the TYPE extra,
     * telling SelectProjectActivity which list to show.
     */
    public static int PROJECT_REQUEST_CODE=100;
    public static int SECTION_REQUEST_CODE=101;
    //PMP项目列表
    public static List<PmpProject> projectsList = new ArrayList<>();
    @ViewInject(R.id.outCheckingExplain)
    private OutCheckingExplainView explainView;
    //加签布局
    @ViewInject(R.id.cv_logo)
    private CharacterView logoView;
    @ViewInject(R.id.tv_bossName)
    private TextView bossNameView;
    @ViewInject(R.id.tv_location)
    private TextView locationView;

    @ViewInject(R.id.et_clientName)
    private TextView clientNameView;
    @ViewInject(R.id.et_organization)
    private TextView organizationView;

    @ViewInject(R.id.relevence_add_checking)
    private RelevanceAddCheckingView addCheckingView;
    //PMP关联项目视图
    @ViewInject(R.id.relevence_projet)
    private RelevanceProjectView projectView;
    /**
     * Set only by selection results. submit adds project and section fields only when these are
     * non-null.
     */
    private PmpProject selectedProject;
    private PmpSection selectedSection;
    /**
     * Downscaled camera image. onDestroy and the savePhoto thread both lock on it, so it is not
     * recycled while it is being compressed.
     */
    private Bitmap photoBitmap;

    private String date;
    private String startDate;
    private String endDate;
    private String reason;
    private CheckingSelectLocationBean location;
    //留言
    private String cause ="";
    private String remark ="";
    private List<PmpSignType> signTypes;//pmp签到类型
    private PermissionsChecker permissionsChecker;
    /**
     * Mirrors the date-range toggle through onToggleChanged; when true, submit copies the dates
     * and reason into the request.
     */
    private boolean hasDateRange = false;
    /**
     * Mirrors the PMP switch through onSwitchChanged. When true, submit refuses to send without a
     * project name.
     */
    private boolean signTypesLoaded =false;
    /**
     * Server message from a failed sign-type request. onSwitchChanged only checks whether it is
     * empty, to decide whether to show the failure toast.
     */
    private String signTypeError="";
    /**
     * Key of the PMP tag currently checked, set by onPmpTypeChecked. submit uses it only to choose
     * which missing-project toast to show.
     */
    private String signType="DIC_SignType001";
    /**
     * Set on the savePhoto worker thread after the compressed file is written; the submit click
     * reads it to choose the upload-first path.
     */
    private boolean photoReady=false;
    private int defaultRequestCode=10010;
    /**
     * Empty until an upload returns a link. The handler treats empty as a failed upload, and
     * submit sends it as the registration photo.
     */
    private String photoLink ="";
    /**
     * Filled by leaderCallback when the lookup succeeds; otherwise it stays null and is sent as
     * null.
     */
    private String leaderUid;
    private String leaderName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before anything below touches them: readLocation, initListeners
        // and the callbacks all dereference injected fields.
        x.view().inject(this);
        // Registration lets location beans posted on EventBus reach onEventMainThread; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        initListeners();
        initData();
        // Runs alongside the leader request; each callback updates its own fields, so the order of
        // the responses does not matter.
        requestSignTypes();
    }


    private void initData() {
        // Needs a LOCATION extra. A missing extra leaves location null, and the following setText
        // would throw NullPointerException.
        readLocation(getIntent());
        initExplainView();
        requestLeader();
        // Created last, yet it must exist before checkCameraPermission runs; that only happens on
        // a later user click.
        permissionsChecker = new PermissionsChecker(getApplicationContext());
    }

    /**
     * Delivered on the main thread, so setting view text here is allowed. It replaces the location
     * whose coordinates submit sends.
     */
    public void onEventMainThread (CheckingSelectLocationBean location){
       this.location =location;
        locationView.setText(this.location.name);
    }


    /**
     * Shared by the launching intent and the location picker result, so both go through the same
     * cast and label update.
     */
    private void readLocation(Intent intent) {
        location =( CheckingSelectLocationBean)intent.getSerializableExtra("LOCATION");
        locationView.setText(location.name);
    }

    /**
     * Passing the request code makes the capture result arrive in onActivityResult as
     * CAMERA_REQUEST_CODE. The listener routes add-photo clicks to onAddPhotoClick for the
     * permission check.
     */
    private void initExplainView() {
        explainView.setCameraTarget(this, CAMERA_REQUEST_CODE);
        explainView.setOnClickCameraListener(this);
    }

    protected void initListeners() {
        initTitleBar();
        setTitle2("外勤上传");
        // This activity handles all of projectView's callbacks: type checks, row clicks and the
        // PMP switch.
        addCheckingView.setOnRelevanceAddCheckingListener(this);
        projectView.setOnRelevanceAddCheckingListener(this);
        projectView.setOnItemClickListener(this);
        projectView.setOnCheckedPmpTypeListener(this);

    }

    /**
     * xUtils binds this method as the click handler for both view ids.
     */
    @Event(value = {R.id.tv_submit, R.id.rl_location}, type = View.OnClickListener.class)
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // This is the compressed copy written by savePhoto. The upload path is taken only
                // when it exists and photoReady is true; otherwise the record is sent with the
                // current photoLink, which starts empty.
                File photoFile = new File(CheckinStorage.getCheckingDir(),"checking_upload.jpg");
                if (photoFile.exists()&&photoReady){
                    handler.sendEmptyMessage(1);
                }else {
                    submit();
                }
                break;
            case R.id.rl_location:
                // The picker's result comes back under LOCATION_REQUEST_CODE and goes through
                // readLocation.
                Intent intent = new Intent(this, OutCheckingLocationActivity.class);
                intent.putExtra("TYPE",2);
                startActivityForResult(intent,LOCATION_REQUEST_CODE);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for all four codes, so cancelling any picker
        // leaves the current state as it was.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            File file = new File(explainView.photoPath);
            if (file.exists()) {
                // Scaled to screen size so the preview and the compressed copy stay small;
                // savePhoto then writes that copy on a worker thread.
                photoBitmap = BitmapUtils.getSmallBitmapForPath(this, file.getAbsolutePath(), DensityUtils.getScreenWidth(this), DensityUtils.getScreenHeight(this));
                explainView.setImageBitmap(photoBitmap);
                savePhoto(photoBitmap);

            }
        } else if (requestCode == LOCATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            readLocation(data);
        } else if (requestCode == PROJECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
           // Sections are looked up by matching the project name against the static list, and the
           // first match wins. For example, choosing a project whose list entry has two sections
           // shows the section row with an empty stage name; zero sections or no match hides it.
           selectedProject = (PmpProject)data.getSerializableExtra("DATA");
            projectView.setProjectName(selectedProject.getProjectName());
            List<PmpSection> sections=null;
            // The list can be null here after an earlier instance was destroyed, and then sections
            // stay null and the row is hidden.
            if (projectsList != null) {
                for (int i=0;i<projectsList.size();i++){
                    PmpProject project =projectsList.get(i);
                    if(project.getProjectName().equals(selectedProject.getProjectName())){
                        sections=project.getSections();
                        break;
                    }
                }
            }
            if (sections!=null&&sections.size()>0){
                projectView.showItem2();
                projectView.setStageName("");
            }else{
                projectView.hideItem2();
            }
        }else if (requestCode == SECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            selectedSection= (PmpSection)data.getSerializableExtra("DATA");
            projectView.setStageName(selectedSection.getSectionName());
        }
    }
    /**
     * Replaces checking_upload.jpg with a quality-100 compression of the bitmap. The lock matches
     * onDestroy, so a bitmap recycled first is skipped and photoReady stays false. An IOException
     * also leaves photoReady false.
     */
    private void savePhoto(final Bitmap bitmap){
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(CheckinStorage.getCheckingDir());
                File photoFile = new File(file,"checking_upload.jpg");
                if (photoFile.exists()){
                    photoFile.delete();
                }
                try {
                    photoFile.createNewFile();
                    synchronized (bitmap) {
                        if (bitmap.isRecycled()) {
                            return;
                        }
                        BitmapUtils.compressAndGenImage(bitmap,photoFile.getAbsolutePath(),100);
                    }
                    // Set only after a successful write, so the submit click never uploads a
                    // half-written copy.
                    photoReady=true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @Override
    protected void onDestroy() {
        // Recycling happens under the same lock as savePhoto, so a running compression finishes
        // first.
        super.onDestroy();
        if (photoBitmap != null) {
            synchronized (photoBitmap) {
                if (!photoBitmap.isRecycled()) {
                    photoBitmap.recycle();
                }
            }
            photoBitmap = null;
        }
        // Only the camera original is deleted. checking_upload.jpg can remain on disk, but a new
        // instance starts with photoReady false, so it does not upload that stale copy.
        File file = new File(explainView.photoPath);
        if (file.exists()){
            file.delete();
        }
        EventBus.getDefault().unregister(this);
        if (projectsList!=null){
            projectsList=null;
        }
    }

    /**
     * The result goes to leaderCallback, which fills the boss name and logo only when both uid and
     * name come back non-empty.
     */
    public void requestLeader(){
        RequestGetLeader requestYpGroupMembers =new RequestGetLeader();
        requestYpGroupMembers.setUid(CheckinUserInfo.getUid());
        requestYpGroupMembers.setVersion(Util.getVersionName(this));
        ApiClient.getInstance().requestLeader(requestYpGroupMembers,leaderCallback);
    }
    private TaskCallback<ResponseGetLeader> leaderCallback = new TaskCallback<ResponseGetLeader>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(final ResponseGetLeader response) {
            dismissProgressDialog();
            if (response != null && response.isResponseOK() ) {
                if (response.flag == 0){
                    leaderUid =response.getLeaderuid();
                    leaderName =response.getName();
                    if (StringUtils.isNullOrEmpty(leaderUid)||StringUtils.isNullOrEmpty(leaderName)){
                        ToastUtil.showShort(OutCheckingUploadingActivity.this,"无法获得领导信息");
                    }else {
                        fillLeaderInfo();
                    }

                }else {
                    ToastUtil.showShort(OutCheckingUploadingActivity.this,response.getResMessage());
                }
            }else {
                ToastUtil.showShort(OutCheckingUploadingActivity.this,getResources().getString(R.string.net_disconnect));
            }
        }
    };
    /**
     * 加签上报回调
     */
    private TaskCallback<ResponseUpRegister> registerCallback = new TaskCallback<ResponseUpRegister>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(ResponseUpRegister response) {
            dismissProgressDialog();
            if (response != null && response.isResponseOK() ) {
                if (response.flag == 0){
                    ToastUtil.showShort(OutCheckingUploadingActivity.this,"上传成功!");

                    setResult(RESULT_OK);
                    finish();
                }else {
                    ToastUtil.showShort(OutCheckingUploadingActivity.this,response.getResMessage());
                }
            }else {
                ToastUtil.showShort(OutCheckingUploadingActivity.this,getResources().getString(R.string.net_disconnect));
            }
        }
    };
    /**
     * The logo shows letters taken from the leader's name, next to the full name.
     */
    private void fillLeaderInfo(){
        String characterStr = EmailContactUtil.getLogoLettersFromNiCkName(leaderName);
        logoView.setTitleText(characterStr);
        bossNameView.setText(leaderName);
    }



    /**
     * Validation applies only while the PMP switch is on and no project name is shown. The toast
     * text depends on which of the four known keys is checked; an unknown key shows no toast but
     * still stops the submit.
     */
    private void submit() {
            if (signTypesLoaded && StringUtil.isEmptyOrNull(projectView.getProjectName())) {
                if ("DIC_SignType001".equals(signType))
                    ToastUtil.showShort(this,"请选择签到项目");
                else if ("DIC_SignType002".equals(signType))
                    ToastUtil.showShort(this,"没有需要签退的项目");
                else if ("DIC_SignType003".equals(signType))
                    ToastUtil.showShort(this,"请选择在途出发的项目");
                else if ("DIC_SignType004".equals(signType))
                    ToastUtil.showShort(this,"没有在途到达的项目");
                return;
            }
            showProgressDialog("提交中...");
            RequestUpRegister requestUpRegister = new RequestUpRegister();
            requestUpRegister.setUid(CheckinUserInfo.getUid());
            requestUpRegister.setVersion(Util.getVersionName(this));
            requestUpRegister.setMac(DeviceInfoUtils.getMacAddress(this));
            requestUpRegister.setCause(cause);
            // Uses the displayed text rather than location.name; both readLocation and the
            // EventBus handler keep that text current.
            requestUpRegister.setAddress(locationView.getText().toString().trim());//显示的地址
            requestUpRegister.setOfficeID("9999");
            requestUpRegister.setSubject(explainView.getTextContent());
            requestUpRegister.setRemark("外勤上传");
            // Coordinates come from the location field, so the latest picker or event result is
            // what is sent.
            requestUpRegister.setLatitude(location.latitude + "");
            requestUpRegister.setLongitude(location.Longitude + "");
            requestUpRegister.setLeaderuid(leaderUid);
            requestUpRegister.setRegpoto(photoLink);
            requestUpRegister.setPmpCustomer(clientNameView.getText().toString());
            requestUpRegister.setPmpOrg(organizationView.getText().toString());
            // The PMP type and project code are sent together, and only once a project has been
            // chosen; the section id is sent separately when one exists.
            if (selectedProject != null ){
                requestUpRegister.setPmpSignInType(projectView.getProjectType());
                requestUpRegister.setPmpProjectCode(selectedProject.getProjectCode());
            }
            if (selectedSection!=null){
                requestUpRegister.setPmpSectionId(selectedSection.getSectionId());
            }
            requestUpRegister.setType("1");
            // Date fields are left unset unless the toggle is on.
            if (hasDateRange) {
                fillRegisterDates(requestUpRegister);
            }
            ApiClient.getInstance().requestUpRegister(requestUpRegister, registerCallback);
    }

    /**
     * Reads the date range and reason from addCheckingView at submit time, so edits made after the
     * toggle was switched on are included.
     */
    private void fillRegisterDates(RequestUpRegister requestUpRegister) {
        date = addCheckingView.getDate();
        startDate = addCheckingView.getStartDate();
        endDate = addCheckingView.getEndDate();
        reason =addCheckingView.getReason();

        requestUpRegister.setDate(date);
        requestUpRegister.setStime(startDate);
        requestUpRegister.setEtime(endDate);
        requestUpRegister.setReason(reason);

    }
    /**
     * 请求签到类型列表（PMP接口）
     */
    public void requestSignTypes() {
        RequestPMPGetSignTypeList request = new RequestPMPGetSignTypeList();
        request.setUid(CheckinUserInfo.getUid());
        request.setVersion(Util.getVersionName(this));
        ApiClient.getInstance().requestSignTypeList(request, signTypeCallback);
    }

    private TaskCallback<ResponsePMPGetSignTypeList> signTypeCallback = new TaskCallback<ResponsePMPGetSignTypeList>() {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(ResponsePMPGetSignTypeList response) {
            dismissProgressDialog();
            if (response == null) {
                return;
            }
            // A failure stores the server message; onSwitchChanged uses it to decide whether to
            // show the failure toast.
            if (response.flag == 0) {
                List<PmpSignType> types = response.getSignTypesList();
                if (types != null && types.size() > 0) {
                    signTypes = types;
                    projectView.setProjectType(signTypes.get(0).getCode());
                }
            }else {
                signTypeError = response.getResMessage();
            }
        }
    };
    @Override
    public void onToggleChanged(boolean open) {
        hasDateRange =open;
    }

    @Override
    public void onSwitchChanged(boolean open) {
        signTypesLoaded = open;
        if (open){
            if (signTypes != null ) {
                for (PmpSignType pmpSignType : signTypes) {
                    projectView.addTypeTag(pmpSignType.getName(),pmpSignType.getCode());
                }
                requestSections();
            }else {
                if(!StringUtils.isNullOrEmpty(signTypeError))
                    ToastUtils.showLong(this, R.string.get_pmptype_fail_message);
                projectView.setToggleButton(false);
            }
        }
    }
    /**
     * 请求项目列表接口
     */
    public void requestSections() {
        showProgressDialog("");
        RequestPMPGetSection requestPMPGetSection = new RequestPMPGetSection();
        requestPMPGetSection.setUid(CheckinUserInfo.getUid());
        requestPMPGetSection.setSignType(signTypes.get(0).getCode());
        requestPMPGetSection.setVersion(Util.getVersionName(OutCheckingUploadingActivity.this));
        ApiClient.getInstance().requestSection(requestPMPGetSection, sectionCallback);
    }
    /**
     * Only a non-empty project list replaces the static list; an empty successful response keeps
     * the previous one.
     */
    private TaskCallback<ResponsePMPGetSection> sectionCallback = new TaskCallback<ResponsePMPGetSection>() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(final ResponsePMPGetSection response) {
            dismissProgressDialog();
            if (response == null) {
                return;
            }
            if (response.flag == 0) {
              List<PmpProject > projects= response.getProjectsLists();
                if (projects != null && projects.size() > 0) {
                   projectsList =projects;
                }
            } else {
                ToastUtil.showShort(OutCheckingUploadingActivity.this,response.getResMessage());
            }
        }
    };
    @Override
    public void onItemClick(View view) {
        switch (view.getId()){
            case R.id.i_item1:
                if (signTypes==null||signTypes.size()<=0|| signTypes.get(0).getCode()==null){
                    ToastUtils.showShort(this,"没有选择缺勤标签");
                }else {
                    Intent intent = new Intent(this,SelectProjectActivity.class);
                    intent.putExtra("TYPE",PROJECT_REQUEST_CODE);
                    intent.putExtra("SIGN_TYPE",projectView.getProjectType());
                    startActivityForResult(intent,PROJECT_REQUEST_CODE);
                }
                break;
            case R.id.i_item2:
                Intent intent = new Intent(this,SelectProjectActivity.class);
                intent.putExtra("DATA",selectedProject);
                intent.putExtra("TYPE",SECTION_REQUEST_CODE);
                startActivityForResult(intent,SECTION_REQUEST_CODE);
                break;
        }
    }
    /**
     * Uploads an encrypted copy of the camera original, not the compressed copy, written to a
     * sibling file. The network call runs on a new thread, which always ends by posting message 0.
     * If the photo file is missing, nothing is uploaded.
     */
    private void uploadPhoto(){
        showProgressDialog("正在上传...");
        String photoPath =explainView.photoPath;
        File photoFile =new File(photoPath);
        if (photoFile.exists()){
            try {
                File parentPath=photoFile.getParentFile();
                File upFile=new File(parentPath, "uploadeccryimage");
                if (upFile.exists()){
                    upFile.delete();
                }
                upFile.createNewFile();
                //执行加密功能
                CheckinUtil.copyFileEncrypted(photoPath, upFile.getAbsolutePath());
                final RequestUploadImage request = new RequestUploadImage();
                request.setFiletype(1);
                request.setType("image");
                request.setFileName(upFile.getAbsolutePath());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //创建上传参数
                        String fields = request.getParam();
                        //上传图片
                        String result = ImageLoaderUtil.uploadImage("http://files.example:9999/plugins/app/file", fields,"UTF-8");
                        MLog.i("TAG","图片上传返回结果："+result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (object == null) {
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            int flag = object.optInt("flag", 0);
                            if (flag != 0){
                                photoLink ="";
                            }else {
                                JSONObject responseObject = object.optJSONObject("response");
                                if (responseObject!=null){
                                    photoLink =responseObject.optString("link","");
                                }

                            }
                        }
                        handler.sendEmptyMessage(0);
                    }
                }).start();

            } catch (Exception e) {
              e.printStackTrace();
                dismissProgressDialog();
                Toast.makeText(this, "文件加密失败！", Toast.LENGTH_SHORT).show();
            }

        }

    }
    /**
     * Created on the main thread, so handleMessage runs there and can touch views. It links the
     * upload thread (what 0) and the submit click (what 1) back to the UI.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                if (StringUtils.isNullOrEmpty(photoLink)){
                    dismissProgressDialog();
                    Toast.makeText(OutCheckingUploadingActivity.this,"图片上传失败！", Toast.LENGTH_SHORT).show();
                }else {
                    submit();
                }
            }else if (msg.what==1){
                uploadPhoto();
            }
        }

    };

    @Override
    public void onPmpTypeChecked(String checkedKey) {
        projectView.setProjectName("");
        projectView.hideItem2();
        signType =checkedKey;
    }

    @Override
    public void permissionResult(String[] permissions, String[] grantResults) {
        if(permissions==null)return;
        for(String permission: permissions){
            if(permission.equals(Manifest.permission.CAMERA)){
                explainView.openCameraIfEmpty();
                return;
            }
        }
    }

    @Override
    public void onAddPhotoClick() {
        checkCameraPermission();
    }
    /**
     * Both camera and storage access are required. If either is missing, PermissionsActivity is
     * started and the camera opens later through permissionResult.
     */
    private void checkCameraPermission(){
        if (checkPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE })){
            explainView.openCameraIfEmpty();
        }

    }
    /**
     * Returns true only when no listed permission is missing; otherwise it starts the request
     * screen and returns false.
     */
    private boolean checkPermissions(String[] permissions) {
        boolean isAllGranted =true;
        if (permissionsChecker.lacksPermissions(permissions)) {
            isAllGranted =false;
            PermissionsActivity.startActivityForResult(this, PERMISSION_REQUEST_CODE, permissions);
        }
        return isAllGranted;
    }
}
