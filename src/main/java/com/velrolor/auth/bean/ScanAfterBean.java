/*
 * Plain holder for sid, ver, alg, rand, did, didhash, hashtype and resp, each with a getter and a
 * setter that do no validation.
 */
package com.velrolor.auth.bean;

public class ScanAfterBean {
    /**
     * Six fields are public and can be written directly without the setters; did and hashtype are
     * private and reachable only through their accessors.
     */
    public String alg;
    private String did;
    public String didhash;
    private String hashtype;
    public String rand;
    public String resp;
    public String sid;
    /**
     * ver starts at 0 and the String fields start as null until they are set.
     */
    public int ver;

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getVer() {
        return this.ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getAlg() {
        return this.alg;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public String getRand() {
        return this.rand;
    }

    public void setRand(String rand) {
        this.rand = rand;
    }

    public String getDidhash() {
        return this.didhash;
    }

    public void setDidhash(String didhash) {
        this.didhash = didhash;
    }

    public String getResp() {
        return this.resp;
    }

    public void setResp(String resp) {
        this.resp = resp;
    }

    public String getDid() {
        return this.did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getHashtype() {
        return this.hashtype;
    }

    public void setHashtype(String hashtype) {
        this.hashtype = hashtype;
    }
}
