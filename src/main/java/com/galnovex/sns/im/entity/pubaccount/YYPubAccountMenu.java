package com.galnovex.sns.im.entity.pubaccount;

import java.io.Serializable;
import java.util.List;

/**
 * The menu of a public account: first-level items with their sub-items. messageModel 0 shows
 * only the menu, any other value lets the user switch to typing.
 */
public class YYPubAccountMenu implements Serializable {

    private int messageModel;
    private long ts;
    private List<MenuBean> menu;

    public int getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(int messageModel) {
        this.messageModel = messageModel;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public List<MenuBean> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuBean> menu) {
        this.menu = menu;
    }

    /** An item: "click" items send their key, "view" items open their url. */
    public static class MenuBean implements Serializable {
        private String type;
        private String key;
        private String name;
        private String url;
        private List<MenuBean> menuItem;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<MenuBean> getMenuItem() {
            return menuItem;
        }

        public void setMenuItem(List<MenuBean> menuItem) {
            this.menuItem = menuItem;
        }
    }
}
