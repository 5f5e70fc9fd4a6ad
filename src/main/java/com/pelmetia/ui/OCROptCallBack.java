package com.pelmetia.ui;

/**
 * Result of PhotoSDkApi.StartPhotoOCR.
 */
public interface OCROptCallBack {
    void OCRBack(String result);
}
