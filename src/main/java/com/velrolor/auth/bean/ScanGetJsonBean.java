package com.velrolor.auth.bean;

import android.app.Activity;

import com.velrolor.auth.utils.ToastUtil2;

import java.net.URLDecoder;

public class ScanGetJsonBean {
    private String domain = "";
    private int ver = 1;
    private String url = "";
    private String rand = "";
    private int ibcversion = 1;
    private String ibcurl = "";

    public int getVer() {
        return this.ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRand() {
        return this.rand;
    }

    public void setRand(String rand) {
        this.rand = rand;
    }

    public int getIbcversion() {
        return this.ibcversion;
    }

    public void setIbcversion(int ibcversion) {
        this.ibcversion = ibcversion;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIbcurl() {
        return this.ibcurl;
    }

    public void setIbcurl(String ibcurl) {
        this.ibcurl = ibcurl;
    }

    @Override
    public String toString() {
        return "ScanGetJsonBean{ver=" + this.ver + ", url='" + this.url + "', rand='" + this.rand + "', ibcversion=" + this.ibcversion + ", domain='" + this.domain + "', ibcurl='" + this.ibcurl + "'}";
    }

    /**
     * The prefix is cut by its length and never checked, so the first 20 characters of qrcode are
     * dropped whatever they are. A shorter string throws StringIndexOutOfBoundsException.
     */
    public void ParseFromURL(String qrcode, Activity act) {
        String[] lines = qrcode.toString().substring("sm9auth://contended?".length()).split("&");
        for (int i = 0; i < lines.length; i++) {
            // A pair without '=' is skipped, and a value is cut at any unencoded '='. For example,
            // "rand=x=y" splits into ["rand","x","y"], so rand becomes "x".
            String[] spl = lines[i].split("=");
            if (spl.length >= 2) {
                if (spl[0].equals("ver")) {
                    // parseInt is not caught, so a non-numeric ver, ibcversion or didsync throws
                    // NumberFormatException out of the method, after earlier pairs have already
                    // been stored.
                    this.ver = Integer.parseInt(spl[1]);
                }
                if (spl[0].equals("url")) {
                    try {
                        // Only url is percent-decoded; rand, domain, ibcurl and hashtype keep
                        // their encoding. A decode failure shows a toast on act and returns, so
                        // later pairs are not applied.
                        this.url = URLDecoder.decode(spl[1], "utf-8");
                    } catch (Exception e) {
                        ToastUtil2.showToast(act, "服务器返回的网址解析失败");
                        e.printStackTrace();
                        return;
                    }
                }
                if (spl[0].equals("rand")) {
                    this.rand = spl[1];
                }
                if (spl[0].equals("ibcversion")) {
                    this.ibcversion = Integer.parseInt(spl[1]);
                }
                if (spl[0].equals("domain")) {
                    this.domain = spl[1];
                }
                if (spl[0].equals("ibcurl")) {
                    this.ibcurl = spl[1];
                }
                if (spl[0].equals("hashtype")) {
                    this.hashtype = spl[1];
                }
                if (spl[0].equals("didsync")) {
                    this.didsync = Integer.parseInt(spl[1]);
                }
            }
        }
    }

    public String getHashtype() {
        return this.hashtype;
    }

    public void setHashtype(String hashtype) {
        this.hashtype = hashtype;
    }

    public int getDidsync() {
        return this.didsync;
    }

    public void setDidsync(int didsync) {
        this.didsync = didsync;
    }

    /**
     * Although these are declared after the methods, field initialisers run before any method can
     * be called, so the getters return "" and 0 until the fields are set.
     */
    private String hashtype = "";
    private int didsync = 0;
}
