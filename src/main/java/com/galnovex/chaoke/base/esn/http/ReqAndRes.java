package com.galnovex.chaoke.base.esn.http;

import com.galnovex.chaoke.base.esn.vo.http.AbsRequestModel;

/**
 * A request with its cached result, handed to the main thread.
 */
class ReqAndRes {

    AbsRequestModel request;
    String result;
}
