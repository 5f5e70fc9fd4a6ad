/*
 * Shows the QR invite for the current space. initData looks up the space's short name in the
 * user's space list. When isQzQcShow allows it, initData loads the qzInvite image with the access
 * token, qzid and memberid, and shows the name. Otherwise it hides the image and the description
 * text and puts a fixed "invitations disabled for this space" message in the name label.
 */
package com.selrivo.youpu.face;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;

import java.util.List;

public class QzCodeFragment extends BaseFaceFragment {

    private ImageView qrImage;
    private TextView qzName;
    private TextView contentText;
    private DisplayImageOptions displayOptions;
    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_face_qzcode, null);
        qrImage = (ImageView) view.findViewById(R.id.qz_code);
        qzName = (TextView) view.findViewById(R.id.qz_name);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        displayOptions = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
        return view;
    }

    @Override
    public void initData() {
        // Stays empty when the list is null or empty, or has no entry with the current qzId, so
        // the name label ends up blank.
        String currentQzName = "";
        List<QuanziData> lstQuanzis = UserInfoManager.getInstance().getQzList();
        if (lstQuanzis != null && lstQuanzis.size() > 0) {
            for (QuanziData quanzi : lstQuanzis) {
                // The first entry whose id matches the current qzId wins, and the loop stops
                // there.
                if (quanzi.getId() == UserInfoManager.getInstance().getQzId()) {
                    currentQzName = quanzi.getShortName();
                    break;
                }
            }
        }
        if (UserInfoManager.getInstance().isQzQcShow()){
            String url = ESNUrlConstants.URL_INVOKE_PREFIX+"/rest/QRCode/qzInvite?access_token="
                    +UserInfoManager.getInstance().getAccessToken()+"&qzid="+UserInfoManager.getInstance().getQzId()+"&memberid="+UserInfoManager.getInstance().getMuserId();
            ImageLoader.getInstance().displayImage(url, qrImage, displayOptions);
            qzName.setText(currentQzName);
        }else{
            // Only the image and description are hidden; qzName stays visible to carry the
            // message.
            contentText.setVisibility(View.GONE);
            qrImage.setVisibility(View.GONE);
            qzName.setText("抱歉，当前空间禁止邀请");
        }
    }

    @Override
    public boolean handleBack() {
        faceToFaceCallback.onBack();
        return true;
    }
}
