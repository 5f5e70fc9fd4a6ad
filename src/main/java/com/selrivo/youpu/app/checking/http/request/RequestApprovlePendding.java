/*
 * Builds the JSON body for the GetApprovalPendingList call from the uid supplied through setUid.
 * getParam nests the method name under serverid and the parameters under param, adding the
 * inherited random value, a port of 1, apiversion "63" and a type of 0.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestApprovlePendding extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    private final String service = "GetApprovalPendingList";
    
    @Override
    public String getParam()
    {
        // Returned unchanged when any step throws, since the catch only prints the trace.
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetApprovalPendingList");
            
            JSONObject param = new JSONObject();
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", "63");
            param.put("uid", uid);
            param.put("type", 0);
            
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
