package com.pelmetia.ui;

/**
 * Result of PhotoSDkApi.deleteTepFile: an error text or the server's answer.
 */
public interface DeleteOptCallBack {
    void deleteCallBack(String result);
}
