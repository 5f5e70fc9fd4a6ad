/*
 * Shows the last step of email binding. createView puts the title and the chosen address from the
 * fragment arguments into the nav bar and the tip text. The confirm button returns control through
 * listener2.finishEmailBind.
 */
package com.selrivo.youpu.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class EmailBindFinishFragment extends BaseBindEmailFragment {


    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_email_bind_finish, null);

        Button bindSuccess = (Button) view.findViewById(R.id.bind_phone_success);
        TextView sendVerifyTip = (TextView) view.findViewById(R.id.send_verifyemail_tip);
        bindSuccess.setOnClickListener(this);
        // getArguments is used without a null check, so the fragment must be created with a Bundle
        // that holds "send_email_finish_data" and "email_address".
        Bundle extra = getArguments();
        String title = extra.getString("send_email_finish_data");
        String email = extra.getString("email_address");
        sendVerifyTip.setText(String.format(getString(R.string.send_email_tip), email));
        NavBar navBar = (NavBar) view.findViewById(R.id.nav_bar);
        navBar.setTitle(title);
        return view;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        // The superclass handles the click first; after that only the confirm button id does
        // anything here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.bind_phone_success:
                listener2.finishEmailBind();
                break;
            default:
                break;
        }

    }

    @Override
    protected boolean isBindEnabled() {
        return false;
    }
}
