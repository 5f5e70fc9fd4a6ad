/*
 * Builds the JSON body for the GetRocalList call, which can carry many rocalid values at once.
 * getParam copies uid, type, isAll and month into param, then turns the rocalid vector into a list
 * of one-key objects. It keeps its own random field behind overridden accessors, so the value sent
 * is what setRandom last stored.
 */
package com.selrivo.youpu.app.checking.http.request;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestGetRocalList extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    private int type;
    
    /**
     * Starts at 0, the same as an unset int, and is sent under the camel-case key isAll.
     */
    private int isAll = 0;
    
    private String random;
    
    /**
     * The setter stores the caller's vector itself, so any changes the caller makes to it before
     * getParam runs show up in the request.
     */
    private Vector<String> rocalid;
    
    private String month;
    
    private final String service = "GetRocalList";
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetRocalList");
            
            JSONObject param = new JSONObject();
            param.put("random", random);
            param.put("port", 1);
            param.put("apiversion", "63");
            
            param.put("uid", uid);
            param.put("type", type);
            param.put("isAll", isAll);
            param.put("month", month);
            
            JSONArray list = new JSONArray();
            // A null vector yields an empty list instead of an exception, so the list key is
            // always present.
            if (null != rocalid)
            {
                for (int i = 0; i < rocalid.size(); i++)
                {
                    JSONObject rocalid_object = new JSONObject();
                    // Example: a vector holding "a" and "b" becomes
                    // [{"rocalid":"a"},{"rocalid":"b"}], following the vector's index order.
                    rocalid_object.put("rocalid", rocalid.get(i));
                    list.put(rocalid_object);
                }
            }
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
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public int getIsAll()
    {
        return isAll;
    }
    
    public void setIsAll(int isAll)
    {
        this.isAll = isAll;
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
    
    public Vector<String> getRocalid()
    {
        return rocalid;
    }
    
    public void setRocalid(Vector<String> rocalid)
    {
        this.rocalid = rocalid;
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
        return service;
    }
    
}
