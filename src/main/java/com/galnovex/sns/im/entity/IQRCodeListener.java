package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.zxing.entity.YYQrcode;

/**
 * A screen part that holds the QR code being shown.
 */
public interface IQRCodeListener {

    String TAG = "IQRCodeListener";

    YYQrcode getYyQrcode();
}
