package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

import com.galnovex.sns.im.entity.esn.YYSenceInfo;

public class SceneResult implements Serializable {
    private YYSenceInfo.ResultBean.SceneInfoBean sceneInfo;
    private List<SceneTabsBean> sceneTabs;

    public YYSenceInfo.ResultBean.SceneInfoBean getSceneInfo() {
        return sceneInfo;
    }

    public void setSceneInfo(YYSenceInfo.ResultBean.SceneInfoBean sceneInfo) {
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
        private String tabType;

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

        public String getTabType() {
            return tabType;
        }

        public void setTabType(String tabType) {
            this.tabType = tabType;
        }

    }

}
