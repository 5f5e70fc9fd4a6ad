/*
 * Opens the contact selection screen in department mode and returns the chosen departments to the
 * web page as DeptBean JSON. handle parses the "parameters" string into SelectDepts.
 * startDeptSelect maps it to intent extras, including the action string and extra_select_group,
 * and starts the screen with request code 21. onActivityResult turns the returned strings back
 * into DeptBean objects and answers through the stored callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.data.DeptBean;
import com.galnovex.chaoke.base.esn.data.SelectGroupData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.h5.SelectDepts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeptSelectBridge extends JsBridgeHandler{

    public DeptSelectBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void execute2() {

    }

    @Override
    public void handle(final WebBrowserFragment webBrowserFragment, JSONObject param) {
        String parameters = param.optString("parameters");
        SelectDepts selectDepts = GsonUtils.toObject(parameters, SelectDepts.class);
        startDeptSelect(webBrowserFragment,selectDepts);
    }

    private void startDeptSelect(WebBrowserFragment fragment,SelectDepts selectDepts){
        Intent intent = new Intent(fragment.getActivity(), ContactsSelectActivity.class);
        intent.setAction("intent.action.dept");
        intent.putExtra("extra_select_group", SelectGroupData.SelectCategory.SELECT_DEPT.getIntValue());
        int model = 0;
        // Single choice happens only when multi is exactly "0", giving model 65536 and max_num 1.
        // Any other value, or no parameters, gives model 1 and max_num Integer.MAX_VALUE.
        if(null != selectDepts && "0".equals(selectDepts.getMulti())){
            model = 65536;
            intent.putExtra("max_num", 1);
        }else {
            model = 1;
            intent.putExtra("max_num", Integer.MAX_VALUE);
        }
        intent.putExtra("model", model);
        if (selectDepts != null && !TextUtils.isEmpty(selectDepts.getNav_color())) {// 设置导航条颜色
            try {
                // An unparsable colour is caught so the screen still opens, just without nav_bg.
                intent.putExtra("nav_bg", Color.parseColor(selectDepts.getNav_color()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (selectDepts != null && !TextUtils.isEmpty(selectDepts.getNav_title())) {//设置导航条标题
            intent.putExtra("nav_title", selectDepts.getNav_title());
        }
        // An empty list adds no extras here. Preselected departments are always removable, since
        // extra_selected_del is fixed to true.
        if (selectDepts != null && selectDepts.getSelect_list() != null && selectDepts.getSelect_list().size() != 0) {//设置默认选中部门列表
            ArrayList<String> ids = new ArrayList<>();
            for(DeptBean deptBean : selectDepts.getSelect_list()){
                ids.add(GsonUtils.toJson(deptBean));
            }
            intent.putStringArrayListExtra("extra_selected_list", ids);
            intent.putExtra("extra_selected_del", true);
            intent.putExtra("selected_num", selectDepts.getSelect_list().size());
        }
        // The space id always comes from the current user; no space id is read from the
        // parameters.
        intent.putExtra("extra_space_id", UserInfoManager.getInstance().getQzId());
        intent.putExtra("extra_dept_type", null != selectDepts ? selectDepts.getDeptType() : 0);
        fragment.startActivityForResult(intent, 21);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data sends no answer at all, and resultCode is not checked.
        if(requestCode == 21 && null != data){
            List<String> list = data.getStringArrayListExtra("data2");
            List<DeptBean> deptBeen = new ArrayList<>();
            try {
                // A missing "data2" list makes list.size() throw NullPointerException, which the
                // catch absorbs, so the page gets an empty data array. If an entry throws while
                // being converted, the departments read before it are still sent.
                for(int k=0;k<list.size();k++){
                    deptBeen.add(GsonUtils.toObject(list.get(k),DeptBean.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Jmodel jmodel = new Jmodel();
            jmodel.setData(deptBeen);
            callback.callback(GsonUtils.toJson(jmodel));
        }
    }
}
