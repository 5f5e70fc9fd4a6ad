/*
 * Builds the breadcrumb path shown at the top of the organisation view by prepending root entries
 * to the given list. A root entry named after the current subject is added when it is not an org
 * sub or the path is empty, and an organisation label can be placed before everything else.
 */
package com.selrivo.youpu.contacts.controller;

import android.text.TextUtils;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.contacts.vo.DeptList3RespBean;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;

import java.util.ArrayList;
import java.util.List;

public class NavController {
    /**
     * Insert order matters: the subject root goes to index 0 first, then the org label, so [A, B]
     * with showOrgName becomes [label, root, A, B] or [label, A, B].
     */
    public static List<DeptList3RespBean.DataBean.BreadcrumbBean> appendRootOrg(List<DeptList3RespBean.DataBean.BreadcrumbBean> data, int type, boolean showOrgName) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (!QzCacheManager.getInstance().isOrgSub(type) || data.size() <= 0) {
            String qzName = QzCacheManager.getInstance().getQzName(type);
            if (!TextUtils.isEmpty(qzName)) {
                DeptList3RespBean.DataBean.BreadcrumbBean nav2 = new DeptList3RespBean.DataBean.BreadcrumbBean();
                // Id "0" marks the subject root; the label below uses "-10000".
                nav2.setId("0");
                nav2.setName(qzName);
                nav2.setSubName(qzName);
                data.add(0, nav2);
            }
        }

        if (showOrgName) {
            DeptList3RespBean.DataBean.BreadcrumbBean nav = new DeptList3RespBean.DataBean.BreadcrumbBean();
            nav.setId(String.valueOf(-10000));
            String orgName = YouPuApplication.getContext().getString(R.string.contact_organization);
            nav.setName(orgName);
            nav.setSubName(orgName);
            data.add(0, nav);
        }

        return data;
    }

    /**
     * 判断是否可以拼接上当前主体
     */
    public static boolean canAppendOrg(int type) {
        // Only types 2 and 3 are refused; every other value returns true.
        return type != 2 && type != 3;
    }

}
