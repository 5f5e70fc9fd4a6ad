/*
 * Hosts a download list or an upload list fragment in one container and lets the user switch
 * between them and toggle a multi-select mode from the nav bar's right text. When opened through
 * chooseTransportFile with CHOOSE_FILE, it collects the selected DownLoadData items and returns
 * them to the caller. onCreate reads the operate type from the intent extras and builds one
 * arguments Bundle holding that type and mSelectModels. It then shows the download fragment, and
 * each later tab switch creates a new fragment with the same Bundle. Fragments report checks
 * through selectChange, which edits mSelectModels and refreshes the confirm button, and text_sure
 * returns the list as a RESULT_OK extra.
 */
package com.selrivo.youpu.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galderel.http.download.DownLoadData;
import com.selrivo.youpu.library.fragment.DownLoadFragment;
import com.selrivo.youpu.library.fragment.UploadFragment;
import com.selrivo.youpu.library.listener.DataSelectListener;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.ArrayList;

public class TransportListActivity extends MFragmentActivity implements DataSelectListener {

    public NavBar mNavBar;
    private Fragment fragment;
    private TextView toDownload, toUpload, sureBtn;
    /**
     * Built once in onCreate and handed to every fragment the tab buttons create afterwards.
     */
    private Bundle arguments;

    /**
     * OPERATE_TYPE keys the mode int in both the launch extras and the fragment arguments;
     * SELECT_MODEL keys the selection list in the arguments and in the result intent.
     */
    public static String OPERATE_TYPE = "operate_type";
    public static String SELECT_MODEL = "select_model";

    /**
     * SHOW_LIST only browses, CHOOSE_FILE shows the confirm bar and returns a selection, and
     * DELETE_FILE is entered through the nav bar's multi-select toggle.
     */
    public static int SHOW_LIST = 0;
    public static int CHOOSE_FILE = 1;
    public static int DELETE_FILE = 2;
    private int operateType;

    private int red;
    private int white;
    private int from_type;
    /**
     * Items in the order they were checked; unchecking removes the first entry with the same
     * randomId.
     */
    ArrayList<DownLoadData> mSelectModels = new ArrayList<DownLoadData>();

    private int FROM_IM = 0;
    private int FROM_MAIL = 1;
    private int FROM_JS = 2;

    /**
     * The caller receives the selected list in onActivityResult under SELECT_MODEL, with RESULT_OK
     * and the given request code.
     */
    public static void chooseTransportFile(Activity mActivity, int requestcode) {
        Intent intent = new Intent(mActivity, TransportListActivity.class);
        intent.putExtra(OPERATE_TYPE, CHOOSE_FILE);
        mActivity.startActivityForResult(intent, requestcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport_list);

        toDownload = (TextView) findViewById(R.id.to_download);
        toUpload = (TextView) findViewById(R.id.to_upload);
        sureBtn = (TextView) findViewById(R.id.text_sure);
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        toDownload.setOnClickListener(mAntiFastClickListener);
        toUpload.setOnClickListener(mAntiFastClickListener);
        mNavBar.setOnClickListener(mAntiFastClickListener);
        mNavBar.setDividerVisibility(View.GONE);
        sureBtn.setOnClickListener(mAntiFastClickListener);

        // Without extras, operateType keeps its default 0 (SHOW_LIST) and from_type keeps 0
        // (FROM_IM).
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            operateType = bundle.getInt(OPERATE_TYPE, SHOW_LIST);
            from_type = bundle.getInt("from_type", FROM_IM);
        }
        // Must follow the read of operateType, because initButton picks the nav bar layout from
        // it.
        initButton();
        arguments = new Bundle();
        arguments.putInt(OPERATE_TYPE, operateType);
        arguments.putSerializable(SELECT_MODEL, mSelectModels);

        red = getResources().getColor(R.color.color_fa4f52);
        white = getResources().getColor(R.color.color_white);
        // The download tab is shown first; replace drops whatever fragment the container held.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = new DownLoadFragment();
        fragment.setArguments(arguments);
        ft.replace(R.id.fragment, fragment);
        ft.commit();

    }

    private void initButton() {
        // In choose mode the right nav action is disabled and the sure bar is shown, so the
        // multi-select toggle can't be reached.
        if (operateType == CHOOSE_FILE) {
            mNavBar.setRightMode(NavBar.RightMode.DISABLED);
            findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        } else {
            mNavBar.setRightText(true, getResources().getColor(R.color.color_26));
        }
    }

    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            int id = v.getId();
            if (id == R.id.nav_left_bt) {
                finish();
            } else if (id == R.id.to_download) {
                // A new fragment is built on every tap, even for the tab already shown, and it
                // gets the arguments from onCreate rather than the current operateType.
                mNavBar.setRightText(getString(R.string.multi_select));
                // Swaps the pressed and unpressed backgrounds and the red and white text colors so
                // the tapped tab is highlighted.
                toUpload.setBackgroundResource(R.drawable.button_upload_list);
                toUpload.setTextColor(getResources().getColor(R.color.color_fa4f52));
                toDownload.setBackgroundResource(R.drawable.button_download_list_down);
                toDownload.setTextColor(getResources().getColor(R.color.color_white));
                fragment = new DownLoadFragment();
                fragment.setArguments(arguments);
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                fm.replace(R.id.fragment, fragment);
                fm.commit();
            } else if (id == R.id.to_upload) {
                mNavBar.setRightText(getString(R.string.multi_select));
                toUpload.setBackgroundResource(R.drawable.button_upload_list_down);
                toUpload.setTextColor(getResources().getColor(R.color.color_white));
                toDownload.setBackgroundResource(R.drawable.button_download_list);
                toDownload.setTextColor(getResources().getColor(R.color.color_fa4f52));
                fragment = new UploadFragment();
                fragment.setArguments(arguments);
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                fm.replace(R.id.fragment, fragment);
                fm.commit();
            } else if (id == R.id.nav_right_tv) {
                // The right text doubles as the mode flag: the multi-select label means enter
                // DELETE_FILE and relabel to cancel; any other text counts as cancel, hides the
                // fragment's delete view and returns to SHOW_LIST.
                if (getString(R.string.multi_select).equals(mNavBar.getRightText())) {//进入多选
                    operateType = DELETE_FILE;
                    mNavBar.setRightText(getString(R.string.cancel));
                } else {
                    mNavBar.setRightText(getString(R.string.multi_select));
                    if (fragment instanceof DownLoadFragment) {
                        ((DownLoadFragment) fragment).delete.setVisibility(View.GONE);
                    } else if (fragment instanceof UploadFragment) {
                        ((UploadFragment) fragment).delete.setVisibility(View.GONE);
                    }
                    operateType = SHOW_LIST;
                }
                // Both branches end by telling the current fragment the new mode.
                if (fragment instanceof DownLoadFragment) {
                    ((DownLoadFragment) fragment).selectOrNo(operateType);
                } else if (fragment instanceof UploadFragment) {
                    ((UploadFragment) fragment).selectOrNo(operateType);
                }
            } else if (id == R.id.text_sure) {
                // updateCount keeps sureBtn unclickable while the list is empty, so this normally
                // returns at least one item.
                Intent selectModel = new Intent();
                selectModel.putExtra(SELECT_MODEL, mSelectModels);
                setResult(RESULT_OK, selectModel);
                finish();
            }
        }
    };

    /**
     * The model already carries its new checked state. A checked model is appended without a
     * duplicate check, so a model reported checked twice is listed twice; null is ignored.
     */
    @Override
    public void selectChange(DownLoadData model) {
        if (model != null) {
            if (!model.isChecked()) {
                for (int i = 0; i < mSelectModels.size(); i++) {
                    DownLoadData db = mSelectModels.get(i);
                    // Matched by randomId rather than object identity, so a different DownLoadData
                    // instance for the same item still removes the entry.
                    if (model.getRandomId().equals(db.getRandomId())) {
                        mSelectModels.remove(i);
                        break;
                    }
                }
            } else {
                mSelectModels.add(model);
            }
            updateCount();
        }
    }

    /**
     * With 3 items selected, the label is sure_with_num formatted with 3 at full opacity and
     * clickable; with 0 it is half transparent, unclickable and reads ok.
     */
    private void updateCount() {
        if(mSelectModels.size() > 0){
            sureBtn.setAlpha(1.0f);
            sureBtn.setClickable(true);
            sureBtn.setText(String.format(getString(R.string.sure_with_num), mSelectModels.size()));
        }else{
            sureBtn.setAlpha(0.5f);
            sureBtn.setClickable(false);
            sureBtn.setText(R.string.ok);
        }
    }

    /**
     * 跳转聊天选人页面
     */
    public void shareToIm() {
        // The dispatcher builds the target intent and hands it back through onJump, which starts
        // it from this activity.
        Bundle bundle = new Bundle();
        bundle.putInt("SHARE_MARK", 8);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.SHARE_ESN, this, bundle, new IJumpCallBack() {

            @Override
            public void onJump(Intent intent) {
                startActivity(intent);
            }
        });
    }
}
