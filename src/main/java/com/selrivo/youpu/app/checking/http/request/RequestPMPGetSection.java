/*
 * Builds the JSON body for the PMPGetSection call from a uid and a sign-type id. It overrides only
 * setRandom, which stores into its own field, and getParam reads that field directly, so the
 * random sent is whatever setRandom last stored.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestPMPGetSection extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    // 签到类型id
    private String signType;
    
    /**
     * Written only through setRandom; a null value leaves the random key out of param.
     */
    private String random;
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "PMPGetSection");
            
            JSONObject param = new JSONObject();
            param.put("uid", uid);
            // signType has no getter and is passed on as given; a null value removes the key.
            param.put("signType", signType);
            param.put("random", random);
            param.put("port", 1);
            param.put("apiversion", "63");
            
            JSONObject root = new JSONObject();
            root.put("serverid", server);
            root.put("param", param);
            
            re = root.toString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return re;
    }
    
    public String getUid()
    {
        return uid;
    }
    
    public void setUid(String uid)
    {
        this.uid = uid;
    }
    
    public void setSignType(String signType)
    {
        this.signType = signType;
    }
    
    @Override
    public void setRandom(String random)
    {
        this.random = random;
    }
    
}
