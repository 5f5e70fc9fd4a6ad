package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class SceneResult implements Serializable {
    private String sceneInfo;
    private List<SceneTabsBean> sceneTabs;

    public String getSceneInfo() {
        return sceneInfo;
    }

    public void setSceneInfo(String sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public List<SceneTabsBean> getSceneTabs() {
        return sceneTabs;
    }

    public void setSceneTabs(List<SceneTabsBean> sceneTabs) {
        this.sceneTabs = sceneTabs;
    }

    public static class SceneTabsBean implements java.io.Serializable {
        private String tabInfo;
        private String tabName;
        private int tabType;

        public String getTabInfo() {
            return tabInfo;
        }

        public void setTabInfo(String tabInfo) {
            this.tabInfo = tabInfo;
        }

        public String getTabName() {
            return tabName;
        }

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        public int getTabType() {
            return tabType;
        }

        public void setTabType(int tabType) {
            this.tabType = tabType;
        }

    }

}
