/*
 * A two-step callback: onSuccess receives typed data on success, and onResponse receives the
 * parsed Jmodel.
 */
package com.selrivo.youpu.micromail.biz.api;

import com.galnovex.chaoke.base.esn.vo.Jmodel;

public interface ResultCallback2<T> {
    void onSuccess(T t);

    void onResponse(Jmodel jmodel);
}
