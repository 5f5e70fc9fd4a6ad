/*
 * Holds the shared constants and the serializable payload classes that the PDF service classes
 * pass around; PDFServiceBase and PDFServiceForBDE get them by implementing this interface. Each
 * payload is a plain holder whose fields are all public Strings that start as null unless a
 * constructor sets them. Request classes pair with result classes, for example UpParamsPost with
 * UpResultPost, and no code here fills or checks them.
 */
package com.almetix.kgpdfService;

import java.io.Serializable;

public interface Constant {
    int MSG_BDEPARAMS_RESULT = 101;
    int MSG_BDEEXECUTEPARAM_RESULT = 102;
    /**
     * Read once, when the interface is initialised, from the system property kgpdf.certsign.url,
     * falling back to the built-in default; setting the property after that has no effect on this
     * value.
     */
    String CERT_SIGN_URL = System.getProperty("kgpdf.certsign.url", "http://192.168.0.80:8080/CertSign/CaseCertServlet");
    String TAG_DEBUG = "PdfService";

    /**
     * Classes nested in an interface are implicitly public and static, so callers can create them
     * without an enclosing instance.
     */
    class BDEParams implements Serializable {
        public String businessHellCode;
        public String protocolContext;
        public String areaCode;
        public String buinessType;
        public String appCode;
        public String operatorId;
        public String authCode;
        public String macId;
        public String deviceType;
    }

    class BDEParamsResult implements Serializable {
        public String code;
        public String message;
        public String customerOrderId;
        public String optCode;
        public String optName;
        public String departMent;
        public String areaCode;
        public String fillTempleteURL;
        public String fillTempleteMD5;
        public String photo;
        public String fingerPrint;
        public String idCard;
        public String watermark;
        public String seal;
        public String signSeal;
        public String receiptPrint;
        public String receiptPhoto;
        public String templeteURL;
        public String templeteMD5;
        public String gpyIndependent;
    }

    class BDEExecuteParam implements Serializable {
        public String businessHellCode;
        public String orderDate;
        public String businessType;
        public String optCode;
        public String optName;
        public String orderId;
        public String appCode;
        public String areaCode;
        public String signType;
        public String signData;
        public String PDFInfo;
        public String dataBaseInfo;
        public String accessoryInfo;
        public String accessoryType;
        public String authTypeCode;
    }

    class BDEExecuteParamResult implements Serializable {
        public String code;
        public String accessUrl;
        public String message;
        public String pdfUrl;
    }

    /**
     * Only XmlInfoBase64 is set to an empty string by the constructor; AuthCode and the Ext fields
     * stay null until assigned.
     */
    class ImpParamsPost implements Serializable {
        public String XmlInfoBase64;
        public String AuthCode;
        public String Ext1;
        public String Ext2;
        public String Ext3;
        public String Ext4;
        public String Ext5;

        public ImpParamsPost() {
            XmlInfoBase64 = new String();
        }
    }

    class ImpResult implements Serializable {
        public String PDFBase64;
        public String businessID;
        public String isSuccess;
        public String errorMsg;
        public String Ext1;
        public String Ext2;
        public String Ext3;
        public String Ext4;
        public String Ext5;
        public String isPhoto;
        public String HASHInfo;
        public String PubSign;
    }

    /**
     * Has the same kinds of data as ImpResult, but with capitalised field names and an extra
     * PubsignBASE64; only PDFBase64 is given an empty default.
     */
    class ImpResultPost implements Serializable {
        public String PDFBase64;
        public String BusinessID;
        public String IsSuccess;
        public String PubsignBASE64;
        public String ErrorMsg;
        public String Ext1;
        public String Ext2;
        public String Ext3;
        public String Ext4;
        public String Ext5;
        public String IsPhoto;
        public String HASHInfo;

        public String PubSign;

        public ImpResultPost() {
            PDFBase64 = new String();
        }
    }

    /**
     * Both Base64 payload fields are set to empty strings at construction, so they are never null
     * unless reassigned; every other field starts null.
     */
    class UpParamsPost implements Serializable {
        public String XmlInfoBase64;
        public String PDFBase64;
        public String AuthCode;
        public String Ext1;
        public String Ext2;
        public String Ext3;
        public String Ext4;
        public String Ext5;
        public String HASHInfo;
        public String HardType;
        public String MacIP;
        public String Photos;

        public UpParamsPost() {
            XmlInfoBase64 = new String();
            PDFBase64 = new String();
        }
    }

    class UpResult implements Serializable {
        public String isSuccess;
        public String errorMsg;
        public String Ext1;
        public String Ext2;
        public String Ext3;
        public String Ext4;
        public String Ext5;
    }

    class UpResultPost implements Serializable {
        public String IsSuccess;
        public String ErrorMsg;
        public String Ext1;
        public String Ext2;
        public String Ext3;
        public String Ext4;
        public String Ext5;
    }

    /**
     * Position, size and page number are kept as strings, so nothing here parses or range-checks
     * them.
     */
    class SocketData implements Serializable {
        public String x_pos;
        public String y_pos;
        public String width;
        public String height;
        public String photo;
        public String page_num;

        @Override
        public String toString() {
            // Unset fields print as the text null, because string concatenation converts them; for
            // example x_pos "10" and y_pos "20" with the rest unset gives
            // "x_pos==10,y_pos==20,width==null,height==null,photo==null,page_num==null".
            String data = "x_pos==" + this.x_pos +
                    ",y_pos==" + this.y_pos +
                    ",width==" + this.width +
                    ",height==" + this.height +
                    ",photo==" + this.photo +
                    ",page_num==" + this.page_num;
            return data;
        }
    }
}
