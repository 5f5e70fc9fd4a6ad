/*
 * Serializes a GetlowerList call for one uid. It uses the service constant as the method name and
 * the inherited getRandom and getVersion for random and apiversion, adds port 1, and returns an
 * empty string if building the JSON fails.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestGetlowerList extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    private final String service = "GetlowerList";
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", service);
            
            JSONObject param = new JSONObject();
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", getVersion());
            // A null uid is dropped by org.json, leaving no uid key in param.
            param.put("uid", uid);
            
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
    
}
