/*
 * Parses a sign record reply into SignBean lists. After flag and message are stored from the
 * parsed mMessage, the whole response object is kept as text and maxsize is stored. Each
 * registerlist entry becomes a SignBean whose date string is split into a date part and a time
 * part. Every bean goes into dataList. Beans whose date part DateUtil.compareDate matches to the
 * current day also go into curDataList, so both lists share the same instances. Entries in
 * reasonlist are read into ReasonBean objects first.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.ReasonBean;
import com.selrivo.youpu.app.checking.bean.SignBean;
import com.selrivo.youpu.app.checking.http.Data;
import com.galnovex.chaoke.base.esn.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSignRegisterRank extends Data {
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 unless the response carries a numeric maxsize.
     */
    private int maxSize;
    private ArrayList<SignBean> dataList;
    /**
     * A subset of dataList holding the same SignBean objects, not copies, so a change to a bean
     * shows in both lists.
     */
    private ArrayList<SignBean> curDataList;
    /**
     * Filled with the text of the entire response object, so it holds reasonlist along with
     * registerlist and maxsize; null when response is absent.
     */
    private String reasonlist;// 补卡理由列表

    public ResponseSignRegisterRank(JSONObject data) {
        super(data);
        // Both lists exist before parsing, so the getters return empty lists, not null, for a
        // reply without response or when parsing fails.
        dataList = new ArrayList<SignBean>();
        curDataList = new ArrayList<SignBean>();

        try {
            JSONObject json = new JSONObject(mMessage);
            int flag = json.optInt("flag", 0);
            String msg = json.optString("message", "");
            setFlag(flag);
            setResMessage(msg);

            if (flag != 0) {
                JSONObject errorJson = json.optJSONObject("error");
                if (null != errorJson) {
                    msg = errorJson.optString("errormsg");
                    setResMessage(msg);
                }
            }
            JSONObject responseJson = json.optJSONObject("response");
            // Set before any array is read, so this text is available even if registerlist later
            // throws.
            setReasonlist(null != responseJson ? responseJson.toString() : null);
            if (null != responseJson) {
                // optJSONArray gives null when "reasonlist" is missing, and registerlist is still
                // read.
                JSONArray reasonArray = responseJson.optJSONArray("reasonlist");// 补卡理由列表
                List<ReasonBean> reasonList = new ArrayList<ReasonBean>();
                if (reasonList.size() > 1) {
                    reasonList = null;
                }

                if (null != reasonArray) {
                    for (int i = 0; i < reasonArray.length(); i++) {
                        // getJSONObject throws JSONException on an element that is not an object,
                        // which skips maxsize and registerlist entirely.
                        JSONObject reasonOb = reasonArray.getJSONObject(i);
                        ReasonBean reasonBean = new ReasonBean();
                        String name = reasonOb.optString("name", "");
                        int reason = reasonOb.optInt("reason", 0);

                        reasonBean.setName(name);
                        reasonBean.setType(reason);
                        if (reasonList != null) {
                            reasonList.add(reasonBean);
                        }
                    }
                }

                // maxsize is read after reasonlist.
                maxSize = responseJson.optInt("maxsize", 0);
                // getJSONArray throws JSONException when registerlist is missing; maxSize is
                // already set by then, while both lists stay empty.
                JSONArray listArray = responseJson.getJSONArray("registerlist");

                if (null != listArray) {

                    SignBean bean = null;
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject listJson = listArray.getJSONObject(i);

                        String date = listJson.optString("date", "");
                        String regidterID = listJson.optString("regidterID", "");
                        int ispass = listJson.optInt("ispass", 0);
                        int type = listJson.optInt("type", 0);
                        String subject = listJson.optString("subject", "");
                        String address = listJson.optString("address", "");
                        String remark = listJson.optString("remark", "");
                        String photourl = listJson.optString("photourl", "");

                        bean = new SignBean();
                        bean.setOutPhoto(photourl);
                        bean.setSignId(regidterID);
                        // A date such as "yyyy-MM-dd HH:mm" is split after 10 characters into
                        // "yyyy-MM-dd" and " HH:mm", and the time keeps its leading space. Text of
                        // 10 characters or fewer, including an empty string, goes unchanged into
                        // both date and time.
                        if (date.length() > 10) {
                            bean.setSignDate(date.substring(0, 10));
                            bean.setSignTime(date.substring(10));
                        } else {
                            bean.setSignDate(date);
                            bean.setSignTime(date);
                        }

                        bean.setIspass(ispass);
                        bean.setSignType(type);
                        bean.setSignSubject(subject);
                        bean.setSignContent(remark);
                        bean.setSignAddress(address);

                        // The date part, at most 10 characters, is compared with the current time
                        // formatted by DateUtil.getDateFormat2; both strings pass through
                        // parseCurDate first.
                        String signDate = bean.getSignDate();
                        Date curDate = new Date();
                        String curDateStr = DateUtil.getDateFormat2(curDate.getTime());
                        int compare = DateUtil.compareDate(
                                DateUtil.parseCurDate(curDateStr), DateUtil.parseCurDate(signDate));
                        // A result of 0 puts the bean in curDataList; dataList receives it either
                        // way, so its order follows registerlist.
                        if (0 == compare) {
                            curDataList.add(bean);
                        }

                        dataList.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public ArrayList<SignBean> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<SignBean> dataList) {
        this.dataList = dataList;
    }

    public void setReasonlist(String reasonlist) {
        this.reasonlist = reasonlist;
    }

    public String getReasonlist() {
        return reasonlist;
    }

    public ArrayList<SignBean> getCurDataList() {
        return curDataList;
    }
}
