/*
 * Wraps a raw JSON object and answers getters by looking keys up in it on each call, so they
 * reflect later changes to that object. Several getters return fixed values of null, -1 or 0. The
 * no-argument constructor leaves mObject null, so the JSON-backed getters and toString then throw
 * NullPointerException.
 */
package com.galnovex.chaoke.base.esn.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SubjectData {
    private static final String ID = "id";
    private static final String NAME = "name";
    private boolean is_selected;

    @Deprecated
    protected JSONObject mObject;

    public SubjectData() {
    }

    public SubjectData(String jsonstr) throws JSONException {
        this(new JSONObject(jsonstr));
    }

    public SubjectData(JSONObject obj) {
        mObject = obj;
    }

    public int getId() {
        return mObject.optInt(ID);
    }

    public String getStrId() {
        return mObject.optString(ID);
    }

    public String getName() {
        return mObject.optString(NAME);
    }

    public String getMobile() {
        return mObject.optString("mobile");
    }

    public String getEmail() {
        return null;
	}

    public String getAvatar() {
        return null;
    }

    /**
     * The avatar key may hold an array or a single value. An array is copied element by element as
     * strings; otherwise a one-element array is returned, holding "" when the key is missing.
     */
    public String[] getAvatars() {
        if(mObject.optJSONArray("avatar") == null){
            return new String[]{mObject.optString("avatar")};
        } else {
            JSONArray avatarArray = mObject.optJSONArray("avatar");
            String[] avatars = new String[avatarArray.length()];
            for (int i = 0; i < avatarArray.length(); i++) {
                avatars[i]= avatarArray.optString(i);
            }
            return avatars;
        }
    }

    public String getIs_admin() {
        return null;
    }

    public int getMobileVisible() {
        return -1;
    }

    public boolean isMobileHidden() {
        return "1".equals(mObject.optString("mobile_visibile"));
    }
	
    public int getMember_count(){
        return 0;
    }

    /**
     * The flag is also written into the JSON object under is_selected when one exists, so toString
     * shows it.
     */
    public void setIs_selected(boolean is_selected){
        this.is_selected = is_selected;
        if(mObject != null){
            try {
                mObject.put("is_selected", is_selected);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public String toString() {
        return mObject.toString();
    }
}
