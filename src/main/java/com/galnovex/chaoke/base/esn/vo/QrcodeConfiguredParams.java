package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;
/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class QrcodeConfiguredParams extends BaseRespBean {

    private ParamsData data;

    public ParamsData getData() {
        return data;
    }

    public static class ParamsData implements Serializable {
        private Wanshi wanshi;

        public Wanshi getWanshi() {
            return wanshi;
        }
    }

    /**
     * Where the scan screen sends codes of the wanshi service: its domain and the code prefixes it
     * owns.
     */
    public static class Wanshi implements Serializable {
        private String domain;
        private List<String> prefixList;

        public String getDomain() {
            return domain;
        }

        public List<String> getPrefixList() {
            return prefixList;
        }
    }
}
