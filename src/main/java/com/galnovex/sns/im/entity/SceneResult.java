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

    }

}
