/*
 * Serializes a GetLegwork call for a uid and an actid. random and apiversion come from the
 * inherited getRandom and getVersion instead of fixed strings, and they are wrapped with port 1
 * under param, with the method name under serverid.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestGetLegwork extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    private String actid;
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetLegwork");
            
            JSONObject param = new JSONObject();
            param.put("uid", uid);
            
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", getVersion());
            // actid goes in last; if it was never set, org.json drops it from param because the
            // value is null.
            param.put("actid", actid);
            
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
    
    public String getActid()
    {
        return actid;
    }
    
    public void setActid(String actid)
    {
        this.actid = actid;
    }
    
}
