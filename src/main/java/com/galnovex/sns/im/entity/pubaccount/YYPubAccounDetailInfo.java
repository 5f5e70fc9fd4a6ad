package com.galnovex.sns.im.entity.pubaccount;

import com.galnovex.sns.im.entity.avatar.IUser;

import java.io.Serializable;

/**
 * The card of a public account.
 */
public class YYPubAccounDetailInfo implements Serializable {

    private DetailInfo result;

    public DetailInfo getResult() {
        return result;
    }

    public void setResult(DetailInfo result) {
        this.result = result;
    }

    public static class DetailInfo implements IUser, Serializable {
        private String originPubAccId;
        private String icon;

        @Override
        public String getId() {
            return originPubAccId;
        }

        @Override
        public String getName() {
            return pubAccName;
        }

        @Override
        public String getIcon() {
            return icon;
        }

        private String pubAccName;
        private String desc;
        private int type;
        private boolean subscribed;

        public String getOriginPubAccId() {
            return originPubAccId;
        }

        public void setOriginPubAccId(String originPubAccId) {
            this.originPubAccId = originPubAccId;
        }

        public String getPubAccName() {
            return pubAccName;
        }

        public void setPubAccName(String pubAccName) {
            this.pubAccName = pubAccName;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        public void setSubscribed(boolean subscribed) {
            this.subscribed = subscribed;
        }
    }
}
