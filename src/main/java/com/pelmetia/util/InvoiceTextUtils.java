/*
 * Turns OCR output into invoice fields shown in fourteen TextViews and into left/top/right/bottom
 * bounds kept in static InvoiceData fields. cutImageToBitmap builds a Bitmap from the pixel data
 * held by the OCR Utils object. The three parsers each split the result string with
 * TextSplitter.split and scan every entry. fillInvoiceFields reads entries of the form
 * name:value,k=L,k=T,k=R,k=B and sets both the text and the bounds. parseInvoiceNumbers reads the
 * same form but records only bounds, while fillFieldsByPrefix reads plain name:value entries and
 * sets only text. clearTexts empties all fourteen views.
 */
package com.pelmetia.util;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.siit_cn.ocr.Utils;

import java.util.List;

/**
 * Every method is static. The bounds written to InvoiceData are never reset here, so a field
 * missing from a later result keeps the bounds recorded by an earlier call.
 */
public class InvoiceTextUtils {
    /**
     * Copies the Utils cut-image pixel array into a new Bitmap sized by the Utils width and
     * height. Each int in the array is one packed ARGB_8888 pixel.
     */
    public static Bitmap cutImageToBitmap(Utils utils, Bitmap bitmap) {
        int[] cutImageData = utils.getCutImageData();

        int avgWidth = utils.getCutImageDataWidth();
        int avgHeight = utils.getCutImageDataHeight();
        // A width or height of zero or less makes createBitmap throw IllegalArgumentException
        // before any pixels are copied.
        Bitmap m_cutImage = Bitmap.createBitmap(avgWidth, avgHeight,
                Bitmap.Config.ARGB_8888);
        // The stride equals the width, so rows are packed end to end. A 100x50 image reads ints 0
        // to 4999, and setPixels throws if the array holds fewer than width*height values.
        m_cutImage.setPixels(cutImageData, 0, avgWidth, 0, 0, avgWidth, avgHeight);

        return m_cutImage;
    }

    //清除之前数据
    public static void clearTexts(TextView numberCode, TextView numberCID, TextView year,
                                  TextView month, TextView days, TextView txtCheckNumb,
                                  TextView textTotalAmountB, TextView totalAmountTax, TextView txtTotalAmountTax, TextView textPurchase,
                                  TextView numCodePurchase, TextView txtSales, TextView txtNumSales, TextView txtItemName) {

        //代码
        numberCode.setText("");
        //发票号码
        numberCID.setText("");
        //开票日期

        year.setText("");//日期--"年"

        // The month and day views are separate from the year view. fillInvoiceFields and
        // fillFieldsByPrefix fill each of them independently, so all three must be cleared here.
        month.setText("");//日期--"月"

        days.setText("");//日期--"日"
        //校验码

        txtCheckNumb.setText("");
        //不含税合计金额

        textTotalAmountB.setText("");
        //合计税额

        totalAmountTax.setText("");
        //价税合计小写金额
        txtTotalAmountTax.setText("");
        //购买方-公司名称
        textPurchase.setText("");


        //购买方-纳税人识别号
        numCodePurchase.setText("");

        //销方-公司名称
        txtSales.setText("");


        //销方-纳税人识别号
        txtNumSales.setText("");


        //货物名称品名
        txtItemName.setText("");

    }

    //填充发票数据并记录各字段的位置
    public static void fillInvoiceFields(String m_strResult, TextView numberCode, TextView numberCID, TextView year,
                                         TextView month, TextView days, TextView txtCheckNumb,
                                         TextView textTotalAmountB, TextView totalAmountTax, TextView txtTotalAmountTax, TextView textPurchase,
                                         TextView numCodePurchase, TextView txtSales, TextView txtNumSales, TextView txtItemName) {
        // Every entry goes through every check below, not just the first one that matches. A later
        // entry with the same label overwrites both the text and the bounds taken from an earlier
        // one.
        List<String> sr = TextSplitter.split(m_strResult);

        for (int i = 0; i < sr.size(); i++) {

            //发票代码
            if (sr.get(i).contains("发票代码:")) {
                // Comma parts 1 to 4 are left, top, right and bottom, each read as the text after
                // the first '='. For example, "发票代码:X1,l=10,t=20,r=300,b=45" shows X1 and stores
                // 10, 20, 300 and 45. A part with no '=' throws ArrayIndexOutOfBoundsException and
                // ends the method.
                String[] strArray = sr.get(i).split(",");
                // A matched entry with fewer than five comma parts, or with nothing after the
                // colon, is skipped and leaves the field and its bounds as they were. A
                // non-integer after "=" throws NumberFormatException, which leaves the method, so
                // the remaining entries are not processed.
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    // Only the first two colon parts are read, so text after a second colon is
                    // dropped.
                    String[] Array1 = strArray[0].split(":");//属性名的位置

                    // The bounds are written one at a time. If a later part fails to parse, the
                    // bounds already assigned for this field stay overwritten even though the text
                    // is never set.
                    InvoiceData.invoiceCodeLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.invoiceCodeTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.invoiceCodeRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.invoiceCodeBottom = Integer.parseInt(strArray[4].split("=")[1]);
                    //代码
                    numberCode.setText(Array1[1]);
                }
            }

            //发票号码

            if (sr.get(i).contains("发票号码:")) {
                // Uses contains rather than startsWith, so the label with its colon may appear
                // anywhere in the entry.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.invoiceNumberLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.invoiceNumberTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.invoiceNumberRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.invoiceNumberBottom = Integer.parseInt(strArray[4].split("=")[1]);

                    //发票号码
                    numberCID.setText(array2[1]);
                }
            }

            //开票日期
            if (sr.get(i).startsWith("开票日期")) {

                // Unlike the code and number checks, this check requires the entry to begin with
                // the label, and the label here has no colon.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.invoiceDateLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.invoiceDateTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.invoiceDateRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.invoiceDateBottom = Integer.parseInt(strArray[4].split("=")[1]);

                    //开票日期
                    if (array2[1].length() >= 11) {
                        // None of the three date views changes unless the value has at least 11
                        // characters. Year takes characters 0 to 4, month takes 6 and 7, day takes
                        // 9 and 10, and characters 5 and 8 are skipped.
                        year.setText(array2[1].substring(0, 5));//日期--"年"
                        month.setText(array2[1].substring(6, 8));//日期--"月"
                        days.setText(array2[1].substring(9, 11));//日期--"日"
                    }
                }
            }

            //校验码
            if (sr.get(i).contains("校验码")) {
                // The label has no colon, so any entry that contains these three characters
                // anywhere is parsed as the check code.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.checkCodeLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.checkCodeTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.checkCodeRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.checkCodeBottom = Integer.parseInt(strArray[4].split("=")[1]);

                    //校验码
                    txtCheckNumb.setText(array2[1]);
                }
            }


            //不含税合计金额
            if (sr.get(i).startsWith("合计金额")) {
                // None of the three amount labels is a prefix of another, so one entry never feeds
                // two amount views.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.totalAmountLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.totalAmountTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.totalAmountRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.totalAmountBottom = Integer.parseInt(strArray[4].split("=")[1]);

                    //不含税合计金额
                    if (NumberChecker.isNumber(array2[1].substring(1, array2[1].length()))) {
                        // The first character of the value is dropped before the NumberChecker
                        // test, but the full value, including that character, is what gets shown.
                        // If the test fails, the view keeps its old text while the bounds above
                        // have still been updated.
                        textTotalAmountB.setText(array2[1]);
                    }
                }
            }

            //合计税额
            if (sr.get(i).startsWith("合计税额")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.totalTaxLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.totalTaxTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.totalTaxRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.totalTaxBottom = Integer.parseInt(strArray[4].split("=")[1]);

                    //合计税额
                    if (NumberChecker.isNumber(array2[1].substring(1, array2[1].length()))) {
                        // Uses the same rule as the pre-tax total: the bounds are always stored
                        // and the text only when the value after its first character passes the
                        // check.
                        totalAmountTax.setText(array2[1]);
                    }
                }
            }
            //价税合计小写金额
            if (sr.get(i).startsWith("价税合计小写金额")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.totalWithTaxLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.totalWithTaxTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.totalWithTaxRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.totalWithTaxBottom = Integer.parseInt(strArray[4].split("=")[1]);

                    //价税合计小写金额
                    if (NumberChecker.isNumber(array2[1].substring(1, array2[1].length()))) {
                        // This total follows the same rule: the text is shown only when the value
                        // after its first character passes NumberChecker.
                        txtTotalAmountTax.setText(array2[1]);
                    }
                }
            }


            //购买方公司名称

            if (sr.get(i).contains("购货公司名称")) {
                // This label has no colon and is matched anywhere in the entry. The buyer tax-ID
                // label below does include its colon.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.buyerNameLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.buyerNameTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.buyerNameRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.buyerNameBottom = Integer.parseInt(strArray[4].split("=")[1]);
                    //textPurchase
                    textPurchase.setText(array2[1]);
                }
            }

            //购方-纳税人识别号

            if (sr.get(i).contains("购货单位纳税人识别号:")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    String[] array2 = strArray[0].split(":");//属性名的位置

                    // Uses the same bounds layout and partial-update behaviour as the invoice code
                    // entry.
                    InvoiceData.buyerTaxIdLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.buyerTaxIdTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.buyerTaxIdRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.buyerTaxIdBottom = Integer.parseInt(strArray[4].split("=")[1]);
                    //购方-纳税人识别号---识别号
                    numCodePurchase.setText(array2[1]);
                }
            }

            //销方-公司名称

            if (sr.get(i).contains("销货公司名称")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.sellerNameLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.sellerNameTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.sellerNameRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.sellerNameBottom = Integer.parseInt(strArray[4].split("=")[1]);
                    //销方-公司名称
                    txtSales.setText(array2[1]);
                }
            }


            //销方-纳税人识别号

            if (sr.get(i).contains("销货单位纳税人识别号")) {
                // This label has no colon, unlike the buyer tax-ID label, so the entry only has to
                // contain the label text.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.sellerTaxIdLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.sellerTaxIdTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.sellerTaxIdRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.sellerTaxIdBottom = Integer.parseInt(strArray[4].split("=")[1]);
                    //销方-纳税人识别号
                    txtNumSales.setText(array2[1]);
                }
            }

            //货物品名
            if (sr.get(i).contains("货物名称")) {
                // Any entry containing "货物名称" is parsed here, wherever the label sits in the
                // entry.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4 && strArray[0].split(":").length > 1) {

                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.itemNameLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.itemNameTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.itemNameRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.itemNameBottom = Integer.parseInt(strArray[4].split("=")[1]);
                    //货物品名
                    txtItemName.setText(array2[1]);
                }
            }
        }
    }

    /**
     * 通过属性名来填充数据
     */
    public static void fillFieldsByPrefix(String m_strResult, TextView numberCode, TextView numberCID, TextView year,
                                          TextView month, TextView days, TextView txtCheckNumb,
                                          TextView textTotalAmountB, TextView totalAmountTax, TextView txtTotalAmountTax, TextView textPurchase,
                                          TextView numCodePurchase, TextView txtSales, TextView txtNumSales, TextView txtItemName) {
        // Expects plain name:value entries with no bounds and never writes InvoiceData. Several
        // labels differ from fillInvoiceFields; for example, 不含税合计 is used instead of 合计金额 and
        // 购方公司名称 instead of 购货公司名称.
        List<String> sr = TextSplitter.split(m_strResult);
        for (int i = 0; i < sr.size(); i++) {
            // Each length test is the label length plus one. Here the colon is part of the
            // five-character label, so a single value character is enough. For "发票号码", four
            // characters, the length must exceed 5, which means a separator and at least one more
            // character.
            if (sr.get(i).startsWith("发票代码:") && sr.get(i).length() > 5) {
                // An entry with no colon leaves no index 1 and throws
                // ArrayIndexOutOfBoundsException, ending the loop. Only the text between the first
                // and second colon is shown.
                String[] Array1 = sr.get(i).split(":");
                //代码
                numberCode.setText(Array1[1]);
            }

            //发票号码
            if (sr.get(i).startsWith("发票号码") && sr.get(i).length() > 5) {
                String[] array2 = sr.get(i).split(":");
                //发票号码
                numberCID.setText(array2[1]);
            }

            //开票日期
            if (sr.get(i).startsWith("开票日期") && sr.get(i).length() > 5) {
                // Expects the year, month and day in separate colon slots. For example,
                // 开票日期:YYYY:MM:DD gives year YYYY, month MM and day DD. Fewer than four colon
                // parts throws, and trailing empty parts are dropped by split. A part shorter than
                // two characters leaves its view unchanged.
                String[] array3 = sr.get(i).split(":");
                //年
                if (array3[1].length() >= 2) {
                    year.setText(array3[1]);//--"年"
                }
                //月
                if (array3[2].length() >= 2) {
                    month.setText(array3[2]);//--"月"
                }
                //日
                if (array3[3].length() >= 2) {
                    days.setText(array3[3]);//--"日"
                }

            }

            //校验码
            if (sr.get(i).startsWith("校验码") && sr.get(i).length() > 4) {
                // "校验码" is three characters, so a length over 4 still requires a separator plus
                // one character.
                String[] array4 = sr.get(i).split(":");
                //校验码
                txtCheckNumb.setText(array4[1]);
            }

            //不含税合计金额
            if (sr.get(i).startsWith("不含税合计") && sr.get(i).length() > 6) {
                // "不含税合计" is five characters, so a length over 6 requires a separator and at least
                // one value character.
                String[] array5 = sr.get(i).split(":");
                //不含税合计金额
                textTotalAmountB.setText(array5[1]);
            }

            //合计税额
            if (sr.get(i).startsWith("税额合计") && sr.get(i).length() > 5) {
                String[] array6 = sr.get(i).split(":");
                //合计税额
                totalAmountTax.setText(array6[1]);
            }

            //价税合计小写金额
            if (sr.get(i).startsWith("价税合计") && sr.get(i).length() > 5) {
                // "价税合计" is a prefix of "价税合计小写金额", so an entry with the longer label also matches
                // here. Its text after the first colon is then shown.
                String[] array7 = sr.get(i).split(":");
                //价税合计小写金额
                txtTotalAmountTax.setText(array7[1]);
            }

            //购买方公司名称
            if (sr.get(i).startsWith("购方公司名称") && sr.get(i).length() > 7) {
                String[] array8 = sr.get(i).split(":");
                //textPurchase
                textPurchase.setText(array8[1]);
            }

            //购方-纳税人识别号
            if (sr.get(i).startsWith("购方纳税人识别号") && sr.get(i).length() > 9) {
                // "购方纳税人识别号" is eight characters, so a length over 9 requires a separator plus one
                // character.
                String[] array9 = sr.get(i).split(":");
                //购方-纳税人识别号---识别号
                numCodePurchase.setText(array9[1]);
            }

            //销方公司名称
            if (sr.get(i).startsWith("销方公司名称") && sr.get(i).length() > 7) {
                String[] array10 = sr.get(i).split(":");
                //销方-公司名称
                txtSales.setText(array10[1]);
            }

            //销方-纳税人识别号
            if (sr.get(i).startsWith("销方纳税人识别号") && sr.get(i).length() > 9) {
                String[] array11 = sr.get(i).split(":");
                //销方-纳税人识别号
                txtNumSales.setText(array11[1]);
            }

            //货物品名
            if (sr.get(i).startsWith("货物名称") && sr.get(i).length() > 5) {
                // Same rule as the other prefix checks: the text between the first and second
                // colon is shown, with no numeric or length check on the value itself.
                String[] array12 = sr.get(i).split(":");
                //货物品名
                txtItemName.setText(array12[1]);
            }
        }

    }

    /**
     * 只解析并记录各发票字段的位置,不填充数据
     */
    public static void parseInvoiceNumbers(String m_strResult, TextView numberCode, TextView numberCID, TextView year,
                                           TextView month, TextView days, TextView txtCheckNumb,
                                           TextView textTotalAmountB, TextView totalAmountTax, TextView txtTotalAmountTax, TextView textPurchase,
                                           TextView numCodePurchase, TextView txtSales, TextView txtNumSales, TextView txtItemName) {
        // Uses the same "name:value,k=L,k=T,k=R,k=B" format as fillInvoiceFields. A matched entry
        // with fewer than five comma parts is skipped; a non-integer bound throws and ends the
        // loop.
        List<String> sr = TextSplitter.split(m_strResult);

        // Matches the same labels, in the same way, as fillInvoiceFields. A repeated label
        // overwrites the earlier bounds.
        for (int i = 0; i < sr.size(); i++) {

            //发票代码
            if (sr.get(i).contains("发票代码:")) {
                String[] strArray = sr.get(i).split(",");
                // Unlike fillInvoiceFields, there is no check on the colon part, so an entry with
                // nothing after its colon still has its bounds recorded.
                if (strArray.length > 4) {
                    String[] Array1 = strArray[0].split(":");//属性名的位置
                    // The bounds are written one at a time, so a bad later part leaves the earlier
                    // bounds of this field already replaced.
                    InvoiceData.invoiceCodeLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.invoiceCodeTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.invoiceCodeRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.invoiceCodeBottom = Integer.parseInt(strArray[4].split("=")[1]);

                }
            }

            //发票号码

            if (sr.get(i).contains("发票号码:")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.invoiceNumberLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.invoiceNumberTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.invoiceNumberRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.invoiceNumberBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }

            //开票日期
            if (sr.get(i).startsWith("开票日期")) {

                // The date is matched by prefix, so the entry must begin with the label.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.invoiceDateLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.invoiceDateTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.invoiceDateRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.invoiceDateBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }

            //校验码
            if (sr.get(i).contains("校验码")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.checkCodeLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.checkCodeTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.checkCodeRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.checkCodeBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }


            //不含税合计金额
            if (sr.get(i).startsWith("合计金额")) {
                // The value is not checked with NumberChecker here, so the bounds are recorded
                // even for an entry whose amount is not numeric.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.totalAmountLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.totalAmountTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.totalAmountRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.totalAmountBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }

            //合计税额
            if (sr.get(i).startsWith("合计税额")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.totalTaxLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.totalTaxTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.totalTaxRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.totalTaxBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }
            //价税合计小写金额
            if (sr.get(i).startsWith("价税合计小写金额")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.totalWithTaxLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.totalWithTaxTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.totalWithTaxRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.totalWithTaxBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }


            //购买方公司名称

            if (sr.get(i).contains("购货公司名称")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.buyerNameLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.buyerNameTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.buyerNameRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.buyerNameBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }

            //购方-纳税人识别号

            if (sr.get(i).contains("购货单位纳税人识别号:")) {
                // This label includes its colon, so an entry without a colon after the label is
                // not matched.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {
                    String[] array2 = strArray[0].split(":");//属性名的位置

                    InvoiceData.buyerTaxIdLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.buyerTaxIdTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.buyerTaxIdRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.buyerTaxIdBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }

            //销方-公司名称

            if (sr.get(i).contains("销货公司名称")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.sellerNameLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.sellerNameTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.sellerNameRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.sellerNameBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }


            //销方-纳税人识别号

            if (sr.get(i).contains("销货单位纳税人识别号")) {
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {
                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.sellerTaxIdLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.sellerTaxIdTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.sellerTaxIdRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.sellerTaxIdBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }

            //货物品名
            if (sr.get(i).contains("货物名称")) {
                // Any entry containing "货物名称" records the item-name bounds. A repeated match
                // replaces the bounds stored before it.
                String[] strArray = sr.get(i).split(",");
                if (strArray.length > 4) {

                    String[] array2 = strArray[0].split(":");//属性名的位置
                    InvoiceData.itemNameLeft = Integer.parseInt(strArray[1].split("=")[1]);

                    InvoiceData.itemNameTop = Integer.parseInt(strArray[2].split("=")[1]);

                    InvoiceData.itemNameRight = Integer.parseInt(strArray[3].split("=")[1]);

                    InvoiceData.itemNameBottom = Integer.parseInt(strArray[4].split("=")[1]);
                }
            }
        }
    }


}
