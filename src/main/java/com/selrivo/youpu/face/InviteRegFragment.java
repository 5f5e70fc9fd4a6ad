/*
 * Shows the invite-registration QR image. createView finds the image view and takes the shared
 * display options. initData builds the QRCode URL from the access token, qzid and memberid and
 * lets ImageLoader fetch and show it. initData uses both fields set in createView, so it must run
 * after createView.
 */
package com.selrivo.youpu.face;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;

public class InviteRegFragment extends BaseFaceFragment {

    private ImageView qrImage;
    private DisplayImageOptions displayOptions;
    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_face_invite_reg, null);
        qrImage = (ImageView) view.findViewById(R.id.invite_reg_code);
        displayOptions = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
        return view;
    }

    @Override
    public void initData() {
        String url = ESNUrlConstants.URL_INVOKE_PREFIX + "/rest/QRCode/inviteReg?access_token="
                + UserInfoManager.getInstance().getAccessToken() + "&qzid=" + UserInfoManager.getInstance().getQzId()
                + "&memberid=" + UserInfoManager.getInstance().getMuserId();
        ImageLoader.getInstance().displayImage(url, qrImage, displayOptions);
    }

    @Override
    public boolean handleBack() {
        faceToFaceCallback.onBack();
        return true;
    }
}
