package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.company.signature.DigSignCallBack;
import com.almetix.iapppdf.company.signature.SignTask;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iappsignature.PFXUtil;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.SignaturePosition;
import com.almetix.signature.commen.FileUtils;
import com.talbevel.mtoken.k5.sof.SOF_K5AppLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {
    public PDFEditManager pdfEditManager; // PDF编辑器管理
    public int insertPageNo; // 插入图片的页号
    public boolean canLockScreen = false; // 是否允许锁定屏幕
    public boolean isVectorSign = false; // 是否以矢量方式签名
    private boolean isDeSoloLectura = false; // 是否为只读版本

    /**
     * 根据文本内容添加签名，指定位置进行插入
     *
     * @param signView
     * @param insertText
     * @param scale
     */
    public void doSaveSignByText(PDFHandWriteView signView, String insertText, float scale) {
        if (!signView.isEmpty()) {
            String signImagePath = FileUtils.getPdfWriteImagePath();
            if (FileUtils.savePdfWriteImage(signView, signImagePath)) {
                insertSignatureInText(signImagePath, insertText, scale);
            }
        }
    }

    /**
     * 根据位置列表插入签名图片
     *
     * @param signView
     * @param positions
     * @param scale
     */
    public void doSaveSignByPosition(PDFHandWriteView signView, ArrayList<SignaturePosition> positions, float scale) {
        if (!signView.isEmpty()) {
            String signImagePath = FileUtils.getPdfWriteImagePath();
            if (FileUtils.savePdfWriteImage(signView, signImagePath)) {
                if (pdfEditManager == null) {
                    pdfEditManager = new PDFEditManager(getIntent(), this, getController());
                }
                pdfEditManager.insertImageByPos(signImagePath, scale, positions);
                // 刷新文档
                pdfEditManager.refreshDocument();
            }
        }
    }

    /**
     * 对PDF文档内部写字控件P7签名
     *
     * @param pdfHandWriteView
     */
    public void doSaveBDESign(PDFHandWriteView pdfHandWriteView) {
        if (!pdfHandWriteView.isEmpty()) {
            String signImagePath = FileUtils.getPdfWriteImagePath();
            boolean bSave = FileUtils.savePdfWriteImage(pdfHandWriteView, signImagePath);
            if (bSave) {
                tempImagePath = FileUtils.getPdfWriteImagePath();
                getCertificate();
            }
        }
    }

    /**
     * 保存PDF手写面板签名图片
     *
     * @param view
     * @param savePath
     */
    public boolean doSavePDFHandWriteViewImage(PDFHandWriteView view, String savePath) {
        boolean bSave = false;
        if (!view.isEmpty()) {
            bSave = FileUtils.savePdfWriteImage(view, savePath);
        }
        return bSave;
    }

    public static float actHeight = 0f;
    public static float actWidth = 0f;

    public void doSaveSignByFieldNameInPage(PDFHandWriteView handWriteView, String name, int pageNo) {
        if (isDeSoloLectura) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!handWriteView.isEmpty()) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            pdfEditManager.setActWAndH();
            long pageHandle = pdfEditManager.getPageHandle(pageNo - 1);
            long lFieldHandle = MuPdfDocument.hasField(pageHandle, name);
            if (lFieldHandle != 0) {
                Log.d("tbz", "no field in page");
            } else {
            	lFieldHandle = pdfEditManager.hasFieldInDocument(name);
            	if ((isSupportEbenT7Mode || isVectorSign) && handWriteView.getPenType() == 0) {
					doSaveVectorSignByHandleInPage(handWriteView, lFieldHandle, name, pageNo);
				} else {
					doSaveImageSignByHandleInPage(handWriteView, name, pageNo);
				}
            }
        }
    }

    private void doSaveImageSignByHandleInPage(PDFHandWriteView handWriteView, String name, int pageNo) {
        String signImagePath = FileUtils.getPdfWriteImagePath();
        if (FileUtils.savePdfWriteImage(handWriteView, signImagePath)) {
            // 根据签名域名称插入到PDF中
            pdfEditManager.insertImageByFieldInPage(signImagePath, name, false, pageNo);
        }
    }

    private void doSaveVectorSignByHandleInPage(PDFHandWriteView handWriteView, long lFieldHandle, String fieldName, int pageNo) {
        // 域框的宽高
        float[] rect = pdfEditManager.getFieldRect(lFieldHandle);
        float widthPdf = rect[2] - rect[0];
        float heightPdf = rect[3] - rect[1];
        // 每次的偏移点和宽高的比例
        RectF rectF = handWriteView.getAdjustiveCoordinatesRect(1.0f);
        float fractionScaleX = rectF.width() * actWidth / view.getWidth() / widthPdf;
        float fractionScaleY = rectF.height() * actHeight / view.getHeight() / heightPdf;
        float hexStrWidth = Math.max(fractionScaleX, fractionScaleY);

        // DPI是根据IView的值来确定的
        String strVector = handWriteView.getVertorInfo(view.getWidth(), densityCoefficient, getController().getZoomModel().getZoom(), actWidth, rectF.left, rectF.bottom, 0, 0, hexStrWidth, 0);
        // 根据签名域名称插入到PDF中
        pdfEditManager.insertVectorInPage(fieldName, strVector, pageNo);
        // 刷新文档
        pdfEditManager.refreshDocument();
    }

    /**
     * 根据签名域名称进行签名
     *
     * @param signView
     * @param fieldName
     */
    public void doSaveSignByServer(PDFHandWriteView signView, String fieldName) {
        if (!signView.isEmpty()) {
            String signImagePath = FileUtils.getPdfWriteImagePath();
            if (FileUtils.savePdfWriteImage(signView, signImagePath)) {
                if (pdfEditManager == null) {
                    pdfEditManager = new PDFEditManager(getIntent(), this, getController());
                }
                // 根据签名域名称插入到PDF中
                pdfEditManager.insertImageInField(signImagePath, fieldName, true);
            }
        }
    }

    /**
     * 根据签名域名称进行数字签名盖章
     *
     * @param pfx_path   pfx的路径
     * @param pfx_pwd    pfx证书密码
     * @param field_Name 域名称
     * @param bitmap     签章图片
     */
    public void doSaveDigSignByField(final String pfx_path, final String pfx_pwd, final String field_Name, final Bitmap bitmap, final DigSignCallBack callBack) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
        if (pdfEditManager.existFieldInDocument(fieldHandle)) { //判断pdf文档中是否存在域名称
            showSignatureDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    lockScreen();
                    SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
                    PFXUtil.getInstance(context).setPFXInfo(pfx_path, pfx_pwd);
                    byte[] sign = SignatureTask.getInstance().sign("123".getBytes());
                    if (sign != null) {
                        String filePath = getIntent().getData().getPath();
                        Message msgMode = new Message();
                        msgMode.what = 44;
                        String signImagePath = FileUtils.getPdfWriteImagePath();
                        if (FileUtils.saveImage(bitmap, signImagePath, Bitmap.CompressFormat.JPEG, null)) {
                            pdfEditManager.insertSignature(signImagePath, field_Name, filePath, "123456", null, 1); // 图片插入到PDF文档中
                            callBack.onFinish(true, null);
                            myHandler.sendMessage(msgMode);
                        } else {
                            callBack.onFinish(false, "盖章图片保存失败");
                        }
                    } else {
                        callBack.onFinish(false, "签名失败");
                    }
                    myHandler.sendEmptyMessage(46);
                    unLockScreen();
                }
            }).start();
        } else {
            callBack.onFinish(false, "该文档没有签名域");
        }
    }

    /**
     * 根据位置进行数字签名盖章
     *
     * @param pfx_path   pfx的路径
     * @param pfx_pwd    pfx证书密码
     * @param page_num   插入图片的页码
     * @param x          PDF图像x坐标位置
     * @param y          PDF图像y坐标位置
     * @param image_width  图片宽
     * @param image_height 图片高
     * @param callBack     签名回调
     */
    public void doSaveDigSignByPos(final String pfx_path, final String pfx_pwd, final String signImagePath, final int page_num, final float x, final float y, final float image_width, final float image_height, final DigSignCallBack callBack) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        showSignatureDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockScreen();
                SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
                PFXUtil.getInstance(context).setPFXInfo(pfx_path, pfx_pwd);
                byte[] sign = SignatureTask.getInstance().sign("123".getBytes());
                if (sign != null) {
                    Message msgMode = new Message();
                    msgMode.what = 44;
                    Log.e("wmm", "image_width:" + image_width + "====image_height:" + image_height);
                    pdfEditManager.insertSignatureSM2(signImagePath, page_num, x, y, image_width, image_height, getIntent().getData().getPath(), "123456", null, 1, "");
                    callBack.onFinish(true, null);
                    myHandler.sendMessage(msgMode);
                } else {
                    callBack.onFinish(false, "签名失败");
                }
                myHandler.sendEmptyMessage(46);
                unLockScreen();
            }
        }).start();
    }

    /**
     * 根据签名域名称进行数字证书盖章
     *
     * @param field_Name    域名称
     * @param app           联迈数字证书SDK提供的接口
     * @param containerName 容器名称
     */
    public void doSaveDigitallySign(final String signImagePath, final String field_Name, final SOF_K5AppLib app, final String containerName) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
            if (pdfEditManager.existFieldInDocument(fieldHandle)) { //判断pdf文档中是否存在域名称
                if (new File(signImagePath).exists() == true) {
                    showDialog();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            lockScreen(); //锁屏
                            if (signTask.getP7SignatureDataByKey(app, containerName, "test".getBytes()) != null) {
                                String filePath = getIntent().getData().getPath();
                                Message msgMode = new Message();
                                msgMode.what = 44;
                                pdfEditManager.insertSignature(signImagePath, field_Name, filePath, "123456", null, 1); // 图片插入到PDF文档中
                                myHandler.sendMessage(msgMode);
                            } else {
                                Log.e("IAppPDFActivity", "getP7SignatureDataByKey is null");
                            }
                            myHandler.sendEmptyMessage(46);
                            unLockScreen(); //解锁屏幕
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * 根据位置进行TF卡数字证书盖章
     *
     * @param imgpath 签章图片路径
     */
    public void doSaveTFDigitallySign(final String imgpath, final int pageno, final float x, final float y, final float w, final float h, final String containerName, final String key_name) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        showSignatureDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockScreen();
                SignatureTask.getInstance().setDebug(true);
                byte[] sign = SignatureTask.getInstance().getTFSignData("test".getBytes(), key_name, containerName);
                if (sign != null) {
                    String filePath = getIntent().getData().getPath();
                    Message msgMode = new Message();
                    msgMode.what = 44;
                    pdfEditManager.insertSignatureSM2(imgpath, pageno, x, y, w, h, filePath, "123456", null, 1, "");
                    myHandler.sendMessage(msgMode);
                } else {
                    Log.e("IAppPDFActivity", "getTFSignData is null");
                }
                myHandler.sendEmptyMessage(46);
                unLockScreen(); //解锁屏幕
            }
        }).start();
    }

    /**
     * 根据签名域名称进行TF卡数字证书盖章
     *
     * @param field_Name 域名称
     */
    public void doSaveTFDigitallySign(final Bitmap bitmap, final String field_Name, final String containerName, final String key_name) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
        if (pdfEditManager.existFieldInDocument(fieldHandle)) { //判断pdf文档中是否存在域名称
            showSignatureDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    lockScreen();
                    SignatureTask.getInstance().setDebug(true);
                    byte[] sign = SignatureTask.getInstance().getTFSignData("test".getBytes(), key_name, containerName);
                    if (sign != null) {
                        String filePath = getIntent().getData().getPath();
                        Message msgMode = new Message();
                        msgMode.what = 44;
                        String signImagePath = FileUtils.getPdfWriteImagePath();
                        if (FileUtils.saveImage(bitmap, signImagePath, Bitmap.CompressFormat.JPEG, null)) {
                            pdfEditManager.insertSignature(signImagePath, field_Name, filePath, "123456", null, 1); // 图片插入到PDF文档中
                            myHandler.sendMessage(msgMode);
                        }
                    } else {
                        Log.e("IAppPDFActivity", "getTFSignData is null");
                    }
                    myHandler.sendEmptyMessage(46);
                    unLockScreen(); //解锁屏幕
                }
            }).start();
        }
    }

    /**
     * 文档内部签名时，对传入的数据进行签名
     *
     * @param data 待签名的数据
     * @return 签名数据
     */
    public static byte[] pdfSignature(byte[] data) {
        if (SignatureTask.getInstance().getMode() == SignatureTask.SignMode.SOF) {
            return SignatureTask.getInstance().sign(data);
        } else {
            return signTask.getP7SignatureData(data);
        }
    }

    /**
     * 文档内部签名时，获取预留的签名长度
     *
     * @return 签名长度
     */
    public static int getPDFSignatureLength() {
        if (SignatureTask.getInstance().getMode() == SignatureTask.SignMode.SOF) {
            return SignatureTask.getInstance().getLength();
        } else {
            return signTask.getLength();
        }
    }

    protected void getCertificate() {
    }

    protected static void sendDataToServer(String data) {
    }

    private String tempImagePath;
    private Context context;
    public IView view;
    public static int offset;
    public static float densityCoefficient;

    private static byte[] digest(byte[] bytes, int length) {
        MessageDigest md = null; // 作SHA1签名
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(bytes, 0, length);
        return md.digest();
    }

    private static String Byte2HexStr(byte[] b, int len) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            String s = Integer.toHexString(b[i] & 0xFF);
            if (s.length() == 1)
                s = "0" + s;
            sb.append(s.toUpperCase());
        }
        return sb.toString();
    }

    public static void setPDFSignatureRangeMix(int off, byte[] caData) {
        offset = off;
        byte[] digest = digest(caData, caData.length);
        try {
            JSONObject json = new JSONObject();
            json.put("id", "bde");
            json.put("digest", Byte2HexStr(digest, digest.length));
            sendDataToServer(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getPDFSignatureLengthMix() {
        return 4096;
    }

    public byte[] getByteFromRange(int[] range) {
        ByteArrayOutputStream bos1 = new ByteArrayOutputStream(4096);
        try {
            FileInputStream in = new FileInputStream(getIntent().getData().getPath());
            //读取全部文档内容到byte[]
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream(4096);
            byte[] buffer = new byte[4096];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            in.close();
            outSteam.close();
            byte[] oldData = outSteam.toByteArray();
            //按range拼接文档
            bos1.write(oldData, range[0], range[1]);
            bos1.write(oldData, range[2], range[3]);
            bos1.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos1.toByteArray();
    }

    /**
     * 文档内部签名时，对文档数据和签名数据进行验证
     *
     * @param data      文档数据
     * @param signature 签名数据
     * @return 验证结果
     */
    public int verifySignature(byte[] data, byte[] signature) {
        int nResult = 0; // 证书验证结果
        signTask.setFileData(data);
        signTask.setSignatureData(signature);
        nResult = signTask.verifyP7SignData();
        return nResult;
    }

    private static SignTask signTask = new SignTask();
    MyHandler myHandler = new MyHandler(this);

    /**
     * 判断页内是否有晚于该时间点创建的批注
     *
     * @param TIME 所选时间的毫秒数
     * @return
     */
    public boolean hasNewAnnotInPage(int pageID, String annotType, long TIME) {
        boolean isCompary = false;
        Date currentTime = new Date(TIME);
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        long pageHandle = pdfEditManager.getPageHandle(pageID - 1);
        long[] annotAllHandle;
        if (annotType.equals("")) {
            annotAllHandle = MuPdfDocument.getAllAnnotations(pageHandle);
        } else {
            annotAllHandle = MuPdfDocument.getAnnotations(pageHandle, annotType);
        }
        for (int i = 0; i < annotAllHandle.length; i++) {
            try {
                String annotTime = CommonMethodAndStringUtil.formatDateTime(MuPdfDocument.getAnnotCreateTime(annotAllHandle[i]));
                Date annotDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(annotTime);
                //调用Date类的before方法比较两个Date大小,前者比后者小则返回true，否则返回false
                isCompary = currentTime.before(annotDate);
            } catch (ParseException e) {
                isCompary = false;
                e.printStackTrace();
            }
        }
        return isCompary; // 时间点有批注
    }

    public boolean isSupportEbenT7Mode = false; // 是否支持壹本T7手动

    /**
     * 插入批注
     */
    public void doSaveTextAnnot(Annotation annot, float x, float y) {
        if (isDeSoloLectura) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        if (annot != null) {
			Date currentTime = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateString = formatter.format(currentTime);
			pdfEditManager.insertAnnotByPos(annot.getAuthorName(), annot.getAnnoContent(), insertPageNo, x, y, dateString);
        }
    }

    /**
     * 插入音频批注
     */
    public void doSaveSoundAnnot(Annotation annot, float x, float y) {
        if (isDeSoloLectura) {
            Message msgMode = new Message();
            msgMode.what = 47;
            myHandler.sendMessage(msgMode);
            return;
        }
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.insertSoundByPosNew(
                FILEDIR_PATH + "/tempsounds/" + annot.getUnType(),
                insertPageNo, x, y, annot.getAuthorName(), annot.getSoundData(), (int) annot.getSoundRate(), (int) annot.getSoundChannels(), (int) annot.getSoundBitspersample());
    }

    /**
     * 编辑批注
     */
    public void doUpdateTextAnnotation(Annotation annot) {
        if (annot != null) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            long annotHandle = pdfEditManager.getAnnotHandle(Integer.parseInt(annot.getPageNo()), Float.parseFloat(annot.getX()), Float.parseFloat(annot.getY()));
            if (pdfEditManager.existFieldInDocument(annotHandle)) { //判断pdf文档中是否存在该批注
                pdfEditManager.updateAnnotContent(annot.getAnnotHandle(), annot.getAnnoContent());
            }

        }
    }

    /**
     * 删除批注
     */
    public void doDeleteTextAnnotation(Annotation annot) {
        if (annot != null) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            long annotHandle = pdfEditManager.getAnnotHandle(Integer.parseInt(annot.getPageNo()), Float.parseFloat(annot.getX()), Float.parseFloat(annot.getY()));
            if (pdfEditManager.existFieldInDocument(annotHandle)) { //判断pdf文档中是否存在该批注
                pdfEditManager.deleteOneSignature(annotHandle);
                pdfEditManager.refreshPage(getCurrentPageNo());
            }

        }
    }

    /**
     * 删除音频批注，在播放界面点击关闭按钮时调用此方法
     */
    public void doCloseSoundAnnot(String filePath) {
        if (!filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 删除音频批注，在播放界面点击删除按钮时调用此方法
     */
    public void doDeleteSoundAnnot(Annotation annot, String filePath) {
        if (annot != null) {
            if (pdfEditManager == null) {
                pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            }
            long annotHandle = pdfEditManager.getAnnotHandle(Integer.parseInt(annot.getPageNo()), Float.parseFloat(annot.getX()), Float.parseFloat(annot.getY()));
            if (pdfEditManager.existFieldInDocument(annotHandle)) { //判断pdf文档中是否存在该批注
                pdfEditManager.deleteOneSignature(annotHandle);
                pdfEditManager.refreshPage(getCurrentPageNo());
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 解锁锁屏
     */
    public void unLockScreen() {
        if (canLockScreen) {
            SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.UNSPECIFIED);
            canLockScreen = false;
        }
    }

    /**
     * 说明：显示Toast
     */
    public void showToastText(int time, int resId, Object... args) {
        Toast.makeText(getApplicationContext(), getResources().getString(resId, args), time).show();
    }

    /**
     * 说明：显示Toast
     */
    public void showToastText(int time, String resId) {
        Toast.makeText(getApplicationContext(), resId, time).show();
    }

    public OutlineLink getCurrentOutline() {
        return getController().getCurrentOutline();
    }

    public List<OutlineLink> getOutlineList() {
        return ((DecodeServiceBase) getController().getDecodeService()).getOutline();
    }

    public void gotoOutlineItem(OutlineLink link) {
        getController().gotoOutlineItem(link);
    }

    protected int getAnnotationCount(String annotType) {
        int annotLen = 0;
        int TotalPage = getController().getDocumentModel().getPageCount();
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        for (int i = 0; i < TotalPage; i++) {
            long pageHandle = pdfEditManager.getPageHandle(i);
            annotLen += MuPdfDocument.getAnnotations(pageHandle, annotType).length;
        }
        return annotLen;
    }

}
