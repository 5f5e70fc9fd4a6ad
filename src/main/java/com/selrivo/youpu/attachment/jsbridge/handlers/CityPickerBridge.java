/*
 * Shows a province and city picker dialog for a web page and answers the page's bridge call with
 * the chosen pair. handle builds the dialog with clickListener attached and stores it in
 * cityDialog. The listener later reads the selection from that same field, so it relies on handle
 * having run first. Confirming sends a Jmodel whose data map holds "province" and "city" as JSON
 * through the stored callback. Cancelling only closes the dialog and sends nothing back.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.view.dialog.CityDialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CityPickerBridge extends JsBridgeHandler{

    private CityDialogAdapter cityDialog;

    public CityPickerBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void execute2() {

    }

    @Override
    public void handle(WebBrowserFragment webBrowserFragment, JSONObject param) {
        showCityDialog(webBrowserFragment);
    }

    /**
     * Each call replaces cityDialog, so the listener always reads the dialog shown most recently.
     */
    private void showCityDialog(final WebBrowserFragment webBrowserFragment){
        cityDialog = new CityDialogAdapter(webBrowserFragment.getActivity(), clickListener);
        cityDialog.showDialog();
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener(){
        @Override
        public void onValidClick(View v) {
            String province = null;
            String city = null;
            Map<String,Object> map = new HashMap<>();
            // A click on any view other than the two buttons matches neither case and does
            // nothing.
            switch (v.getId()){
                case R.id.tv_city_ok:
                    cityDialog.dismissDialog();
                    province = cityDialog.getCurrentProvince();
                    city = cityDialog.getCurrentCity();
                    map.put("province",province);
                    map.put("city",city);
                    Jmodel jmodel = new Jmodel();
                    jmodel.setData(map);
                    callback.callback(GsonUtils.toJson(jmodel));
                    break;
                case R.id.tv_city_cancel:
                    cityDialog.dismissDialog();
                    break;
            }
        }
    };

    /**
     * Nothing arrives here, because the answer is sent from the dialog click and not from an
     * activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
