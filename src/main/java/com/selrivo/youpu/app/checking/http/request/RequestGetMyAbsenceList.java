/*
 * Builds the JSON body for the GetMyAbsenceList call, whose only caller-supplied parameter is the
 * uid. random comes from the inherited getRandom, and apiversion is the fixed string "63".
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestGetMyAbsenceList extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    private final String service = "GetMyAbsenceList";
    
    @Override
    public String getParam()
    {
        // Stays empty if building the tree throws, because the catch only prints the trace.
        String re = "";
        
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetMyAbsenceList");
            
            JSONObject param = new JSONObject();
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", "63");
            // A null uid removes the key, so the request then carries no uid at all.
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
