/*
 * Serializes a call whose method name is the literal GetActivty for one uid. random and apiversion
 * come from the inherited getRandom and getVersion, and the port is fixed at 1.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestSignActive extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    @Override
    public String getParam()
    {
        // If any put throws, the trace is printed and this empty string is returned.
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetActivty");
            
            JSONObject param = new JSONObject();
            param.put("uid", uid);
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", getVersion());
            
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
