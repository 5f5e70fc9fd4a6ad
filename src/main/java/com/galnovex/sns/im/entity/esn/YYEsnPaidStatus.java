package com.galnovex.sns.im.entity.esn;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

import com.galnovex.sns.im.entity.pubaccount.YYLoadPubaccounts;

public class YYEsnPaidStatus implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** The entry of a public account, with the member's paid status and code. */
    public static class DataBean extends YYLoadPubaccounts.ListBean {
        private String code;
        private int isPaidStatus;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getIsPaidStatus() {
            return isPaidStatus;
        }

        public void setIsPaidStatus(int isPaidStatus) {
            this.isPaidStatus = isPaidStatus;
        }

    }

}
