/*
 * Builds the JSON body for the GetApprovalPendingList call with a caller-chosen type filter. It
 * keeps its own random field behind overridden accessors instead of using the inherited value, so
 * setRandom must be called before getParam for a random value to be sent.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestGetApprovalPendingList extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    /**
     * Shadows the inherited random state; getParam reads this field directly, and a null here
     * drops the random key from the payload.
     */
    private String random;
    
    private int type;
    
    private final String service = "GetApprovalPendingList";
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetApprovalPendingList");
            
            JSONObject param = new JSONObject();
            param.put("random", random);
            param.put("port", 1);
            param.put("apiversion", "63");
            param.put("uid", uid);
            // type is a primitive int, so it is sent as 0 when setType was never called.
            param.put("type", type);
            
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
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    @Override
    public void setRandom(String random)
    {
        this.random = random;
    }
    
    /**
     * @return 返回 service
     */
    public String getService()
    {
        return service;
    }
    
    @Override
    public String getRandom()
    {
        return random;
    }
}
