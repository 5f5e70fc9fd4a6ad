/*
 * Holds a scene lookup result: a flag, a message and a ResultBean with the scene's id, name,
 * detail info, tab list and a token expiry value. Equality is defined on purpose at each level.
 * The outer object compares only its result, ignoring flag and msg. ResultBean compares its id,
 * name, info and tabs but not tokenExpireSec. The two nested beans compare every field. Each
 * hashCode uses exactly the fields its equals compares, so equal objects hash equally.
 */
package com.galnovex.sns.im.entity.esn;

import java.util.List;

/**
 * 场景信息
 */
public class YYSenceInfo {

    /**
     * flag is not part of equals or hashCode.
     */
    private String flag;
    private ResultBean result;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Declared after its accessors, which has no effect in Java; like flag, it is ignored by
     * equals and hashCode.
     */
    private String msg;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * getClass is used rather than instanceof, so an instance of a subclass is never equal to a
     * base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YYSenceInfo that = (YYSenceInfo) o;

        // Two infos with different flag or msg but equal results are equal; a null result equals
        // only another null result.
        return result != null ? result.equals(that.result) : that.result == null;

    }

    @Override
    public int hashCode() {
        // A null result hashes to 0, consistent with equals treating two null results as equal.
        return result != null ? result.hashCode() : 0;
    }

    public static class ResultBean {
        /**
         * 跳转token时效
         */
        private long tokenExpireSec;

        public long getTokenExpireSec() {
            return tokenExpireSec;
        }

        public void setTokenExpireSec(long tokenExpireSec) {
            this.tokenExpireSec = tokenExpireSec;
        }

        private String sceneId;
        private String sceneName;
        private SceneInfoBean sceneInfo;
        private List<SceneTabsBean> sceneTabs;

        public String getSceneId() {
            return sceneId;
        }

        public void setSceneId(String sceneId) {
            this.sceneId = sceneId;
        }

        public String getSceneName() {
            return sceneName;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }

        public SceneInfoBean getSceneInfo() {
            return sceneInfo;
        }

        public void setSceneInfo(SceneInfoBean sceneInfo) {
            this.sceneInfo = sceneInfo;
        }

        public List<SceneTabsBean> getSceneTabs() {
            return sceneTabs;
        }

        public void setSceneTabs(List<SceneTabsBean> sceneTabs) {
            this.sceneTabs = sceneTabs;
        }

        /**
         * Each field is compared null-safely. sceneTabs uses List.equals, which depends on order
         * and on SceneTabsBean.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResultBean that = (ResultBean) o;

            if (sceneId != null ? !sceneId.equals(that.sceneId) : that.sceneId != null)
                return false;
            if (sceneName != null ? !sceneName.equals(that.sceneName) : that.sceneName != null)
                return false;
            if (sceneInfo != null ? !sceneInfo.equals(that.sceneInfo) : that.sceneInfo != null)
                return false;
            return sceneTabs != null ? sceneTabs.equals(that.sceneTabs) : that.sceneTabs == null;

        }

        @Override
        public int hashCode() {
            // The standard 31-multiplier combination; with only sceneId set (hash h) and the rest
            // null, the result is h*31*31*31 = 29791h, wrapping on int overflow.
            int result = sceneId != null ? sceneId.hashCode() : 0;
            result = 31 * result + (sceneName != null ? sceneName.hashCode() : 0);
            result = 31 * result + (sceneInfo != null ? sceneInfo.hashCode() : 0);
            result = 31 * result + (sceneTabs != null ? sceneTabs.hashCode() : 0);
            return result;
        }

        /**
         * Two instances are equal when both detailName and detailInfo match, nulls included.
         */
        public static class SceneInfoBean {

            private String detailName;
            private String detailInfo;

            public String getDetailName() {
                return detailName;
            }

            public void setDetailName(String detailName) {
                this.detailName = detailName;
            }

            public String getDetailInfo() {
                return detailInfo;
            }

            public void setDetailInfo(String detailInfo) {
                this.detailInfo = detailInfo;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                SceneInfoBean that = (SceneInfoBean) o;

                if (detailName != null ? !detailName.equals(that.detailName) : that.detailName != null)
                    return false;
                return detailInfo != null ? detailInfo.equals(that.detailInfo) : that.detailInfo == null;

            }

            @Override
            public int hashCode() {
                // An all-null instance hashes to 0; with only detailName set (hash h), the result
                // is 31h.
                int result = detailName != null ? detailName.hashCode() : 0;
                result = 31 * result + (detailInfo != null ? detailInfo.hashCode() : 0);
                return result;
            }
        }

        /**
         * Equality and hash cover all three fields: tabName, tabType and tabInfo.
         */
        public static class SceneTabsBean {

            private String tabName;
            private String tabType;
            private String tabInfo;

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

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                SceneTabsBean that = (SceneTabsBean) o;

                if (tabName != null ? !tabName.equals(that.tabName) : that.tabName != null)
                    return false;
                if (tabType != null ? !tabType.equals(that.tabType) : that.tabType != null)
                    return false;
                return tabInfo != null ? tabInfo.equals(that.tabInfo) : that.tabInfo == null;

            }

            @Override
            public int hashCode() {
                // With only tabName set (hash h), the two later steps give 31*31*h = 961h.
                int result = tabName != null ? tabName.hashCode() : 0;
                result = 31 * result + (tabType != null ? tabType.hashCode() : 0);
                result = 31 * result + (tabInfo != null ? tabInfo.hashCode() : 0);
                return result;
            }
        }
    }
}
