package com.galnovex.sns.im.entity.pubaccount;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;
import java.util.List;

/**
 * A public account as the server describes it, with its menu.
 */
public class YYPubAccountInfo implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String jid;
        private String name;
        private String photo;
        private int type;
        private List<String> tag;
        private String group;
        private String businessId;
        /** The menu as JSON, see YYPubAccountMenu. */
        private String menu;
        private long menuTs;

        /** The row of the menu table, or null when the account has no menu. */
        public ContentValues toMenuContentValues() {
            if (TextUtils.isEmpty(menu)) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("account_id", JUMPHelper.getFullId(JUMPHelper.getBareId(jid)));
            values.put("menu_info", menu);
            values.put("menu_ts", menuTs);
            return values;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<String> getTag() {
            return tag;
        }

        public void setTag(List<String> tag) {
            this.tag = tag;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getBusinessId() {
            return businessId;
        }

        public void setBusinessId(String businessId) {
            this.businessId = businessId;
        }

        public String getMenu() {
            return menu;
        }

        public void setMenu(String menu) {
            this.menu = menu;
        }

        public long getMenuTs() {
            return menuTs;
        }

        public void setMenuTs(long menuTs) {
            this.menuTs = menuTs;
        }
    }
}
