package com.selrivo.youpu.contacts.vo;

import com.galnovex.chaoke.base.esn.vo.BaseRespBean;

/**
 * Whether the space shows its common phone numbers: data.isShow is 1 when it does.
 */
public class CommonTelSwitchRespBean extends BaseRespBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int isShow;

        public int getIsShow() {
            return isShow;
        }
    }
}
