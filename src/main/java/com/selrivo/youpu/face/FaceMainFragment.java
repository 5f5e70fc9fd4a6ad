/*
 * Entry screen of the face-to-face flow. It wires three option views and forwards each click to
 * the matching FaceToFaceCallBack method: create a discussion, show the space code, or invite
 * registration.
 */
package com.selrivo.youpu.face;

import android.view.LayoutInflater;
import android.view.View;

import com.selrivo.youpu.R;

public class FaceMainFragment extends BaseFaceFragment {

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_face_main, null);
        View createDiscuss = view.findViewById(R.id.create_discuss);
        View qzCode = view.findViewById(R.id.qz_code);
        View inviteReg = view.findViewById(R.id.invite_reg);
        createDiscuss.setOnClickListener(this);
        qzCode.setOnClickListener(this);
        inviteReg.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // super runs first so the nav back and share ids still work on this screen.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.qz_code:
                faceToFaceCallback.showQzCode();
                break;
            case R.id.create_discuss:
                faceToFaceCallback.createDiscuss();
                break;
            case R.id.invite_reg:
                faceToFaceCallback.showInviteReg();
                break;
        }
    }

    @Override
    public boolean handleBack() {
        return false;
    }
}
