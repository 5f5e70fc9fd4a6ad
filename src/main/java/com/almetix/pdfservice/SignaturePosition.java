/*
 * Carries a signature's page number, as a string, and its float x, y, width and height across a
 * Parcel. writeToParcel writes page, x, y, width, height through the getters, and CREATOR reads
 * them back in that exact order into a new instance through the setters. Changing the order on
 * only one side would put each value into the wrong field.
 */
package com.almetix.pdfservice;

import android.os.Parcel;
import android.os.Parcelable;

public class SignaturePosition implements Parcelable {

    // 签名所在页码
    private String signature_page_num;

    // 签名所在位置x
    private float signature_x;

    // 签名所在位置y
    private float signature_y;

    // 签名的宽度
    private float signature_width;

    // 签名的高度
    private float signature_height;

    /**
     * Returning 0 declares that no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The page is a string and may be null, and readString returns null for it again.
        parcel.writeString(getSignature_page_num());
        parcel.writeFloat(getSignature_x());
        parcel.writeFloat(getSignature_y());
        parcel.writeFloat(getSignature_width());
        parcel.writeFloat(getSignature_height());
    }

    public static final Creator<SignaturePosition> CREATOR = new Creator<SignaturePosition>() {
        public SignaturePosition createFromParcel(Parcel source) {
            // The new instance starts with defaults (null page, 0f floats) until each value read
            // from the parcel is set.
            SignaturePosition mSignaturePosition = new SignaturePosition();
            mSignaturePosition.setSignature_page_num(source.readString());
            mSignaturePosition.setSignature_x(source.readFloat());
            mSignaturePosition.setSignature_y(source.readFloat());
            mSignaturePosition.setSignature_width(source.readFloat());
            mSignaturePosition.setSignature_height(source.readFloat());

            return mSignaturePosition;
        }

        public SignaturePosition[] newArray(int size) {
            return new SignaturePosition[size];
        }
    };

    public String getSignature_page_num() {
        return signature_page_num;
    }

    public void setSignature_page_num(String signature_page_num) {
        this.signature_page_num = signature_page_num;
    }

    public float getSignature_x() {
        return signature_x;
    }

    public void setSignature_x(float signature_x) {
        this.signature_x = signature_x;
    }

    public float getSignature_y() {
        return signature_y;
    }

    public void setSignature_y(float signature_y) {
        this.signature_y = signature_y;
    }

    public float getSignature_width() {
        return signature_width;
    }

    public void setSignature_width(float signature_width) {
        this.signature_width = signature_width;
    }

    public float getSignature_height() {
        return signature_height;
    }

    public void setSignature_height(float signature_height) {
        this.signature_height = signature_height;
    }

    /**
     * Lists all five values, so two positions that print the same hold equal fields.
     */
    public String toString() {
        return "SignaturePosition info: " + "num == " + this.getSignature_page_num() + " ,x == " + this.getSignature_x() + " ,y == " +
                this.getSignature_y() + " ,width == " + this.getSignature_width() + " ,height == " + this.getSignature_height();
    }
}
