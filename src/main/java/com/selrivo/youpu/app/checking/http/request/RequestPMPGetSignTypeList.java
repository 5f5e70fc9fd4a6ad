/*
 * Builds the JSON body for the PMPGetSignTypeList call for one uid. Only setRandom is overridden;
 * it writes a class-local field that getParam sends directly, alongside port 1 and the fixed
 * apiversion "63".
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestPMPGetSignTypeList extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    /**
     * Shadows the inherited random state, so only a value stored through this class's setRandom
     * reaches the payload.
     */
    private String random;
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "PMPGetSignTypeList");
            
            JSONObject param = new JSONObject();
            // A null uid or random is dropped from param by org.json.
            param.put("uid", uid);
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
    
    @Override
    public void setRandom(String random)
    {
        this.random = random;
    }
    
}
