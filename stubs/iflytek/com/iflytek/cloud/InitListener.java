// Stand-in for iFlytek speech SDK: engine initialization result (0 = ready).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
