/*
 * Handles a tap on a displayed PDF page. It looks up the annotation under the point through a
 * PDFEditManager that is created on first use. For a text or sound annotation it builds an
 * Annotation object and passes it to the activity's touch listener, and for a stamp it shows the
 * stamp's info. When no annotation is hit, it checks for a signature at the point, verifies
 * detached PKCS#7 signatures and marks failed ones invalid; otherwise it hands the tap to
 * form-field editing. The returned flag tells the caller whether the page may still scroll.
 */
package com.almetix.iapppdf.company.annotations;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.company.signature.SignTask;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.ui.viewer.IActivityController;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.pdfservice.Annotation;

import java.io.File;

public class AnnotController implements AlmetixConstant {
    protected float touchX, touchY, touchX1, touchY1;

    private float[] insertXY = null;
    /**
     * Handle of the annotation found under the last tap; -1 means none was found.
     */
    protected long currAnnotation = -1;

    /**
     * Null until the first tap, then reused for every later tap.
     */
    private PDFEditManager pdfEditManager;// pdf编辑管理器
    protected final IActivityController base;

    public AnnotController(IActivityController base) {
        super();
        this.base = base;
    }

    /**
     * 点击 PDF显示 批注 域 签名
     *
     * */
    @SuppressLint("SimpleDateFormat")
    public boolean showAnnotationOrField(float x, float y) {
        // Starts true and is cleared when a text, sound or stamp annotation, or a handled form
        // field, consumes the tap.
        boolean isCanScroll = true;
        IAppPDFActivity temp = base.getActivity();
        // Built from the activity's intent and controller, so it reflects the document that was
        // open at the first tap.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(temp.getIntent(), temp, temp.getController());
        }
        if (pdfEditManager != null) {
            currAnnotation = pdfEditManager.getAnnotHandle(temp.insertPageNo, x, y);// 获得点击位置下批注
        }
        if (currAnnotation != -1) {// 若点击到批注:
            // Bit 128 of the annotation flags marks it read-only; for example, flags 132 (128 + 4)
            // take this branch.
            if ((MuPdfDocument.getAnnotFlag(currAnnotation) & 128) == 128) {
                // With no read-only listener a toast is shown and the method returns true at once;
                // with a listener, the callback runs and handling continues normally.
                if (temp.touchReadOnlyListener == null) {
                    Toast.makeText(
                            temp,
                            temp.getResources().getIdentifier("read_only",
                                    "string", temp.getPackageName()),
                            Toast.LENGTH_SHORT).show();
                    return isCanScroll;
                } else {
                    temp.touchReadOnlyListener.onTouchBack();
                }
            }
            String annotSubType = pdfEditManager.getAnnotSubType(currAnnotation);
            Log.d("tbz", "annotSubType = " + annotSubType);
            // The creator info string is split by parseAnnotInfo2String: index 1 gives the name
            // and index 2 the sound file name. An empty info string leaves both empty.
            String annotCreator = pdfEditManager.getAnnotInfo(currAnnotation);
            String annotName = "";
            String annotFileName = "";
            if (!TextUtils.isEmpty(annotCreator)) {
                String[] strs = pdfEditManager.parseAnnotInfo2String(annotCreator);
                annotName = strs[1];
                annotFileName = strs[2];
            }
            // Falls back to the annotation's author when the info string gave no name.
            if (annotName == null || annotName.equals("")) {
                annotName = pdfEditManager.getAnnotAuthor(currAnnotation);
            }
            if (annotSubType.equals("Text")) { // 若点击到是文本批注
                String content = pdfEditManager.getAnnotContent(currAnnotation);// 获取批注内容
                String curTime = pdfEditManager.getAnnotCreateTime(currAnnotation);// 获取批注创建时间
                String createDateTime = curTime;
                // An empty creation time is passed on as-is rather than formatted.
                if (!curTime.equals("")) {
                    createDateTime = CommonMethodAndStringUtil.formatDateTime(curTime);
                }
                Annotation annotation = new Annotation();
                annotation.setAnnotHandle(currAnnotation);
                annotation.setAuthorName(annotName);
                annotation.setAnnoContent(content);
                annotation.setCurDateTime(createDateTime);
                // Page number and tap coordinates are stored as strings in the Annotation.
                annotation.setPageNo(temp.insertPageNo + "");
                annotation.setX(x + "");
                annotation.setY(y + "");
                // With no listener registered, the built annotation is simply dropped.
                if(base.getActivity().viewTouchShowAnnotListener!=null){
                    base.getActivity().viewTouchShowAnnotListener.onTouchTextAnnot(annotation);
                }
            } else if (annotSubType.equals("Sound")) { // 若点击到的音频批注
                String curTime = pdfEditManager.getAnnotCreateTime(currAnnotation);// 获取音频批注创建时间
                String unTypeStr = "";
                // The sound file name comes from the info string first, then the annotation's
                // unType, and last from the author name plus the current millis with ".raw".
                if (annotFileName.equals("")) {
                    unTypeStr = pdfEditManager.getAnnotUnType(currAnnotation);
                    if (unTypeStr.equals("")) {
                        unTypeStr = annotName + System.currentTimeMillis()
                                + ".raw";
                    }
                } else {
                    unTypeStr = annotFileName;
                }
                // Any directory part is stripped, so the file is always looked up directly under
                // tempsounds.
                unTypeStr = soundFileName(unTypeStr);

                String createDateTime = curTime;
                if (!curTime.equals("")) {
                    createDateTime = CommonMethodAndStringUtil.formatDateTime(curTime);
                }

                Annotation annotation = new Annotation();
                annotation.setUnType(unTypeStr);
                annotation.setAnnotHandle(currAnnotation);
                annotation.setAuthorName(annotName);
                annotation.setAnnoContent("");
                annotation.setCurDateTime(createDateTime);
                File file = new File(FILEDIR_PATH + "/tempsounds/"
                        + unTypeStr);
                // Audio format and raw data are read from the PDF only when no file of that name
                // exists under tempsounds; otherwise those fields stay unset.
                if (!file.exists()) {
                    annotation.setSoundBitspersample(pdfEditManager
                            .getAnnotSoundBitspersample(currAnnotation));
                    annotation.setSoundChannels(pdfEditManager
                            .getAnnotSoundChannels(currAnnotation));
                    annotation.setSoundRate(pdfEditManager
                            .getAnnotSoundRate(currAnnotation));
                    annotation.setSoundData(pdfEditManager
                            .getAnnotSoundDataRaw(currAnnotation));
                }
                annotation.setPageNo(temp.insertPageNo + "");
                annotation.setX(x + "");
                annotation.setY(y + "");

                if(base.getActivity().viewTouchShowAnnotListener!=null){
                    base.getActivity().viewTouchShowAnnotListener.onTouchSoundAnnot(annotation);
                }
            }
            // Text, sound and stamp annotations stop scrolling; any other subtype leaves it
            // allowed.
            isCanScroll = annotSubType.equals("Text")
                    || annotSubType.equals("Sound")
                    || annotSubType.equals("Stamp") ? false : true;
            if (annotSubType.equals("Stamp")) {
                String curTime = pdfEditManager.getAnnotCreateTime(currAnnotation);
                String time = curTime;
                if (!curTime.equals("")) {
                    time = CommonMethodAndStringUtil.formatDateTime(curTime);
                }
                // The info string is parsed again here, even when it was empty.
                String[] str = pdfEditManager.parseAnnotInfo2String(annotCreator);
                temp.showAnnotInfo(str, time);
            }

        }

        else {// 判断是否点击到签名域
            // The y coordinate is flipped against 842.0 before the lookup; for example, a tap at y
            // = 100 is looked up at 742.
            long[] signRst = pdfEditManager
                    .getSignatureInRect(temp.insertPageNo, x, 842.0F - y);// 查看是否点击到签名
            // signRst[1] is the signature handle, with -1 meaning none; signRst[0] is the value
            // passed to setSignatureInvalid.
            if (signRst[1] != -1) { // 点击到签名:
                String token = pdfEditManager.getSignatureSubfilter(signRst[1]);
                Resources rs = temp.getResources();
                String packageName = temp.getPackageName();
                // Only the detached PKCS#7 subfilter is verified; any other subfilter just shows a
                // message that ends with the token.
                if (token.equals("adbe.pkcs7.detached")) {
                    int[] bbb = pdfEditManager.getSignatureByteRange(signRst[1]);
                    byte[] ccc = pdfEditManager.getSignatureContent(signRst[1]);
                    Log.d("bb", "a1=" + bbb[0] + ", a2=" + bbb[1] + ", a3="
                            + bbb[2] + ", a4=" + bbb[3]);
                    Log.d("bb", "data len=" + ccc.length);
                    // The signed bytes are gathered from the document by the signature's byte
                    // range, and then their digest is computed, so both forms can be checked.
                    byte[] ddd = base.getActivity().getByteFromRange(bbb);
                    byte[] eee = SignTask.digest(ddd, ddd.length);
                    // 分别用原始数据和其摘要验签，任一返回 0 即验证成功
                    int iii = base.getActivity().verifySignature(ddd, ccc);
                    int jjj = base.getActivity().verifySignature(eee, ccc);
                    if (iii == 0 || jjj == 0) {
                        temp.showCertificateInfo(
                                SignTask.getSignatureCertficateInfo(ccc));
                        Toast.makeText(
                                temp,
                                rs.getIdentifier(
                                        "sealVerifySuccess",
                                        "string", packageName),
                                Toast.LENGTH_SHORT).show();
                    } else {

                        // A failed check marks the signature invalid and refreshes the page, so
                        // the page is redrawn after the change.
                        pdfEditManager.setSignatureInvalid(
                                signRst[0], 1);// 设置签名为验证不过
                        pdfEditManager.refreshPage(temp.insertPageNo);
                        Toast.makeText(
                                temp,
                                rs.getIdentifier(
                                        "sealVerifyFailed",
                                        "string", packageName),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(
                            temp,
                            temp.getString(rs.getIdentifier(
                                    "iAppPDFVerifyP7",
                                    "string",packageName))+ token,
                            Toast.LENGTH_SHORT).show();
                }
            }

            else {
                Log.d("Kevin", "此处没有注释！");
                // A tap falls through to doFormField only while form-field editing is on; a
                // handled field stops scrolling.
                if (IAppPDFActivity.isFieldEidt) {
                    if (base.getActivity().doFormField(x, y)) {
                        isCanScroll = false;
                    }
                }
            }
        }
        return isCanScroll;
    }

    public void addSound(float x, float y) {
    }

    /**
     * Keeps only the last path element, e.g. "a/b/c.raw" gives "c.raw". An empty, "." or ".."
     * result, as from "x/..", is replaced by the current millis plus ".raw".
     */
    private static String soundFileName(String name) {
        String fileName = new File(name).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            fileName = System.currentTimeMillis() + ".raw";
        }
        return fileName;
    }
}
