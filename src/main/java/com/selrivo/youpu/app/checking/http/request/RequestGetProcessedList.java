/*
 * Builds the JSON body for the GetProcessedList call. getParam sends the uid, the class-local
 * random field, port 1 and apiversion "63". It wraps the single rocalid in a one-element list, so
 * the server receives a list even though the class holds only one id.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestGetProcessedList extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    /**
     * Replaces the inherited random state; the getRandom and setRandom overrides below read and
     * write this field.
     */
    private String random;
    
    private String rocalid;
    
    private String month;
    
    private final String service = "GetProcessedList";
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetProcessedList");
            
            JSONObject param = new JSONObject();
            param.put("random", random);
            param.put("port", 1);
            param.put("apiversion", "63");
            
            param.put("uid", uid);
            
            // Example: a rocalid of "R1" gives "list": [{"rocalid": "R1"}]. A null rocalid still
            // yields one element, but it is an empty object, because org.json drops the null key.
            JSONArray list = new JSONArray();
            JSONObject rocalid_object = new JSONObject();
            rocalid_object.put("rocalid", rocalid);
            list.put(rocalid_object);
            param.put("list", list);
            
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
    public String getRandom()
    {
        return random;
    }
    
    @Override
    public void setRandom(String random)
    {
        this.random = random;
    }
    
    public String getMonth()
    {
        return month;
    }
    
    public void setMonth(String month)
    {
        this.month = month;
    }
    
    /**
     * @return 返回 service
     */
    public String getService()
    {
        // Exposes the fixed method name; getParam writes the same literal rather than reading this
        // field.
        return service;
    }
    
    /**
     * @return 返回 rocalid
     */
    public String getRocalid()
    {
        return rocalid;
    }
    
    /**
     * @param rocalid 要设置的rocalid
     */
    public void setRocalid(String rocalid)
    {
        this.rocalid = rocalid;
    }
    
}
