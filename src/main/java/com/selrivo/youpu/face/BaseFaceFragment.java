/*
 * Base class for the face-to-face screens. createFragment maps an integer type to a subclass and
 * attaches the Bundle. onAttach requires the host activity to implement both BackHandledListener
 * and FaceToFaceCallBack, and registers this fragment with it through setFragment. onResume sets
 * this fragment as the NavBar's click listener, and onClick handles the back and share ids.
 * Subclasses add their own buttons and implement handleBack.
 */
package com.selrivo.youpu.face;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.BaseViewFragment;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.share.SocialShareUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;

public abstract class BaseFaceFragment extends BaseViewFragment implements View.OnClickListener {

    protected FaceToFaceCallBack faceToFaceCallback;

    protected MFragmentActivity2 mainActivity;

    protected BackHandledListener backHandledListener;

    /**
     * Factory方法创建Fragment
     *
     * @param type
     * @return fragment
     */
    public static BaseFaceFragment createFragment(int type, Bundle bundle) {
        // Type 0 is the main screen, 1 create, 2 QzCodeFragment and 3 InviteRegFragment. Any other
        // value returns null without arguments, so callers must check for null.
        BaseFaceFragment fragment = null;
        switch (type) {
            case 0:
                fragment = new FaceMainFragment();
                break;
            case 1:
                fragment = new FaceToFaceCreateFragment();
                break;
            case 2:
                fragment = new QzCodeFragment();
                break;
            case 3:
                fragment = new InviteRegFragment();
                break;
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * 面对面Activity接口
     */
    public interface FaceToFaceCallBack {
        void createDiscuss();

        void showQzCode();

        void showInviteReg();

        void onBack();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //获取activity传过来的返回事件接口，这里用instanceof做了判断
        if ((activity instanceof BackHandledListener)) {
            backHandledListener = (BackHandledListener) activity;
            backHandledListener.setFragment(this);
        } else {
            throw new ClassCastException(activity.toString() + " must implement BackHandledListener");
        }
        //如果Activity实现了此接口
        if (activity instanceof FaceToFaceCallBack) {
            faceToFaceCallback = (FaceToFaceCallBack) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement FaceToFaceCallBack");
        }
        //Activity是否继承了MFragmentActivity2基类
        if (activity instanceof MFragmentActivity2) {
            mainActivity = (MFragmentActivity2) activity;
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        //设置事件监听
        View view = getView();
        // The cast result is used without a check, so every subclass layout needs a view with id
        // nav_bar.
        if (null != view) {
            NavBar navBar = (NavBar) view.findViewById(R.id.nav_bar);
            navBar.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_left_bt:
                getActivity().onBackPressed();
                break;
            // The shared link adds memberid, uid and qzid from UserInfoManager as query parameters
            // to the regMobile path under the URL prefix. The title starts with the current user
            // name.
            case R.id.nav_right_bt:
                //分享功能
                SocialShareUtil.openShare(mainActivity, 0, UserInfoManager.getInstance().getUserName() + "邀请您注册友空间", getString(R.string.um_share_content), ESNUrlConstants.URL_REDPACKET_TERM_PREFIX
                        + "account/register/regMobile?" + "memberid=" + UserInfoManager.getInstance().getMuserId()
                        + "&uid=" + UserInfoManager.getInstance().getUserId() + "&qzid=" + UserInfoManager.getInstance().getQzId(), "");
                break;
            default:
                break;
        }
    }

    /**
     * 处理返回事件
     */
    public abstract boolean handleBack();

    /**
     * fragment事件监听回调Activity接口
     */
    public interface BackHandledListener {
        void setFragment(BaseFaceFragment fragment);
    }

}
