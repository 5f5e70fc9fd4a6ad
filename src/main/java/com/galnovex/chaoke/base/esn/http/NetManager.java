/*
 * Legacy synchronous dispatcher that sends an AbsRequestModel to the matching NetUtil call and
 * returns its ResponseModel. POSTs split on the multi flag, and then on whether the model is an
 * OldRequestModel. Every non-POST request goes to NetUtil.doGet whatever method is set.
 */
package com.galnovex.chaoke.base.esn.http;

import com.galnovex.chaoke.base.esn.vo.http.AbsRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.OldRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.ResponseModel;

/**
 * net请求
 */
@Deprecated
public class NetManager {
    /**
     * volatile lets the double-checked locking in newInstance publish a fully built instance to
     * other threads.
     */
    private static volatile NetManager mInstance;

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * from both creating one.
     */
    public static NetManager newInstance() {
        if (mInstance == null) {
            synchronized (NetManager.class) {
                if (mInstance == null)
                    mInstance = new NetManager();
            }
        }
        return mInstance;
    }

    private NetManager() {
    }

    public ResponseModel requestFromNet(AbsRequestModel requestModel) {
        ResponseModel responseModel;
        if (requestModel.getmIsPost()) {
            // Multi posts from an OldRequestModel use doMutiPost; any other model is cast to
            // NewRequestModel and sent with mutiPost.
            if (requestModel.getmIsMuti()) {//多条请求
                if (requestModel instanceof OldRequestModel) {
                    responseModel = NetUtil.doMutiPost((OldRequestModel) requestModel);
                } else {
                    responseModel = NetUtil.mutiPost((NewRequestModel) requestModel);
                }
            } else {
                responseModel = NetUtil.doPost(requestModel);
            }
        } else {
            // A null request method and every value in the switch all end up in NetUtil.doGet.
            if (requestModel.getRequestMethod() == null) {
                responseModel = NetUtil.doGet(requestModel);
            } else {
                switch (requestModel.getRequestMethod()) {
                    case GET:
                        responseModel = NetUtil.doGet(requestModel);
                        break;
                    default:
                        responseModel = NetUtil.doGet(requestModel);
                        break;
                }
            }
        }
        return responseModel;
    }
}
