/*
 * Builds the JSON body for the GetLeader call from a uid. It overrides getRandom and setRandom to
 * use its own random field, so the value sent is whatever setRandom last stored. apiversion is the
 * fixed string "63".
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestGetLeader extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Separate from the inherited random state; a null value here leaves the random key out of
     * param.
     */
    private String random;
    
    private String uid;
    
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
    
    /**
     * @return 返回 uid
     */
    public String getUid()
    {
        return uid;
    }
    
    /**
     * @param uid
     *            要设置的 uid
     */
    public void setUid(String uid)
    {
        this.uid = uid;
    }
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetLeader");
            
            JSONObject param = new JSONObject();
            // The keys are put in a different order from the sibling requests, which has no effect
            // because JSON object members are unordered.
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
    
}
