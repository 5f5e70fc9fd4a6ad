/*
 * Shows an invoice photo beside fourteen editable invoice fields, runs OCR on the photo and lets
 * the user correct the fields before returning them. onCreate reads the image path from the
 * launching intent, initViews wires the views and shows the photo, and recognize runs the
 * recognizer on a background task, then fills the fields and swaps in a cut image on the UI
 * thread. Saving requires thirteen fields to be non-empty and hands a JSON string to PhotoSDkApi,
 * while leaving by either back route hands over a fixed failure string instead. Focus and layout
 * listeners share focusIndex to move the form and play a scale animation on the image.
 */
package com.pelmetia.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.PhotoSDkApi;
import com.pelmetia.R;
import com.pelmetia.config.AppConfig;
import com.pelmetia.util.AnimationHelper;
import com.pelmetia.util.BitmapUtils2;
import com.pelmetia.util.InvoiceData;
import com.pelmetia.util.InvoiceTextUtils;
import com.siit_cn.ocr.Utils;

import org.json.JSONObject;

public class MyOCR1002 extends BaseActivity implements View.OnClickListener,View.OnLayoutChangeListener{
    private TextView saveButton,ocrDataView,ocrButton;
    private EditText invoiceCodeEdit,invoiceNumberEdit,yearEdit,monthEdit,dayEdit,checkCodeEdit,
            noTaxTotalEdit,totalAmountEdit,taxTotalEdit,buyerNameEdit,buyerTaxIdEdit,sellerNameEdit,sellerTaxIdEdit,goodsNameEdit;
    private String imagePath;
    private ScrollView scrollView;
    private View rootLayout;
    /**
     * Display density factor read in onCreate, used to turn the 120 and 245 offsets from dp into
     * pixels.
     */
    private float density;
    private ImageButton backButton;
    private ImageView imageView;
    /**
     * Bitmap on display; starts as the decoded file, possibly rotated, and after a successful
     * recognition is replaced by the cut result.
     */
    private Bitmap bitmap;
    /**
     * Counts focus callbacks across all fields together; FocusListener ignores only the first one.
     */
    private int focusCount = 0;
    /**
     * Index of the last field that gained focus, 1 to 14 in initViews order, 0 until any has;
     * onLayoutChange reads it to replay the same animation.
     */
    private int focusIndex=0;
    private int screenHeight = 0;
    /**
     * One third of screenHeight; onLayoutChange reacts only when the root layout's bottom moves by
     * more than this.
     */
    private int heightThreshold = 0;
    /**
     * Written by the background thread in recognize and read back in onPostExecute; starts empty.
     */
    private String ocrResult = "";
    /**
     * Pixel size of the bitmap decoded in recognize, shared with the background task.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * 初始化视图
     */
    private void initViews(){
        //返回键
        backButton = (ImageButton)findViewById(R.id.siitbtn_back);
        backButton.setOnClickListener(this);
        //滚动视图
        scrollView = (ScrollView) findViewById(R.id.siit_scrollview);
        // Stops the scroll view's parent from intercepting touch events, so they reach the scroll
        // view.
        scrollView.getParent().requestDisallowInterceptTouchEvent(true);
        //根布局
        rootLayout = findViewById(R.id.root_layout);
        // Display height in pixels; for a 1920-pixel screen heightThreshold becomes 640.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        heightThreshold = screenHeight/3;
        //获取得到的图片
        imageView = (ImageView) findViewById(R.id.imageView);
        //识别得到的数据
        ocrDataView = (TextView) findViewById(R.id.siit_tv_ocrdatashow);
        //获取图片路径
        imagePath = getIntent().getStringExtra("path");
        //decode为bitmap
        bitmap = BitmapFactory.decodeFile(imagePath);
        // A portrait image (width smaller than height) is turned 270 degrees so it shows
        // landscape; a 1080x1920 bitmap becomes 1920x1080. Only the displayed copy is rotated,
        // because recognize decodes the file again.
        if(bitmap.getWidth()<bitmap.getHeight()){
            bitmap = BitmapUtils2.rotateBitmapSafe(bitmap,270);
        }
        //显示图片
        imageView.setImageBitmap(bitmap);

        ocrButton = (TextView)findViewById(R.id.siit_btn_ocr);
        saveButton = (TextView)findViewById(R.id.siit_btn_save);
        ocrButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        //EditText
        invoiceCodeEdit = (EditText) findViewById(R.id.siit_ed_Invoicecode);
        invoiceNumberEdit = (EditText) findViewById(R.id.siit_ed_invoicenumber);
        yearEdit = (EditText) findViewById(R.id.siit_tv_years);
        monthEdit = (EditText) findViewById(R.id.siit_tv_months);
        dayEdit = (EditText) findViewById(R.id.siit_tv_days);
        checkCodeEdit = (EditText) findViewById(R.id.siit_ed_Checkcode);
        noTaxTotalEdit = (EditText) findViewById(R.id.siit_ed_Notaxcombined);
        totalAmountEdit = (EditText) findViewById(R.id.siit_ed_Totalamountof);
        taxTotalEdit = (EditText) findViewById(R.id.siit_ed_Leviedintotal);
        buyerNameEdit = (EditText) findViewById(R.id.siit_ed_companyname);
        buyerTaxIdEdit = (EditText) findViewById(R.id.siit_ed_identifynumber);
        sellerNameEdit = (EditText) findViewById(R.id.siit_ed_companyname1);
        sellerTaxIdEdit = (EditText) findViewById(R.id.siit_ed_identifynumber1);
        goodsNameEdit = (EditText) findViewById(R.id.siit_ed_cargoname);
        //设置监听
        invoiceCodeEdit.setOnFocusChangeListener(new FocusListener());
        invoiceNumberEdit.setOnFocusChangeListener(new FocusListener());
        yearEdit.setOnFocusChangeListener(new FocusListener());
        monthEdit.setOnFocusChangeListener(new FocusListener());
        dayEdit.setOnFocusChangeListener(new FocusListener());
        checkCodeEdit.setOnFocusChangeListener(new FocusListener());
        noTaxTotalEdit.setOnFocusChangeListener(new FocusListener());
        totalAmountEdit.setOnFocusChangeListener(new FocusListener());
        taxTotalEdit.setOnFocusChangeListener(new FocusListener());
        buyerNameEdit.setOnFocusChangeListener(new FocusListener());
        buyerTaxIdEdit.setOnFocusChangeListener(new FocusListener());
        sellerNameEdit.setOnFocusChangeListener(new FocusListener());
        sellerTaxIdEdit.setOnFocusChangeListener(new FocusListener());
        goodsNameEdit.setOnFocusChangeListener(new FocusListener());
        //设置输入格式
        noTaxTotalEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        totalAmountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        taxTotalEdit.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * 识别方法
     */
    public void recognize(){
        // The progress dialog stays up until onPostExecute dismisses it on either branch.
        showDialog("\u6b63\u5728\u8bc6\u522b");

        final String ocrModelDir=AppConfig.ocrResPath;
        // Decodes the file afresh, so recognition sees the unrotated image even when the displayed
        // bitmap was rotated; this local shadows the bitmap field, which is why the callback
        // writes MyOCR1002.this.bitmap.
        final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // Pixels are copied on the UI thread before the task starts; a 2000x1500 image needs
        // 3,000,000 ints, about 12 MB.
        final int[] pixels = new int[imageWidth * imageHeight];
        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        final Utils utils = new Utils();
        AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Resource loading is guarded by this instance's resLoaded flag and runs off the
                // UI thread, before Recog.
                if(!utils.resLoaded){
                    utils.LoadRes(ocrModelDir);
                    utils.resLoaded = true;
                }
                // The result is stored in the field instead of returned, and read back in
                // onPostExecute, which runs on the UI thread after this finishes.
                ocrResult = utils.Recog(pixels, imageWidth, imageHeight,118);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Any result longer than 20 characters counts as a success; 20 or fewer, empty
                // included, takes the failure branch.
                if(ocrResult.length()>20) {
                    // Old values are cleared first, so a field the parser does not set ends up
                    // empty instead of keeping text from an earlier run.
                    InvoiceTextUtils.clearTexts(invoiceCodeEdit,invoiceNumberEdit,yearEdit,monthEdit,dayEdit,checkCodeEdit,noTaxTotalEdit,totalAmountEdit,
                            taxTotalEdit,buyerNameEdit,buyerTaxIdEdit,sellerNameEdit,sellerTaxIdEdit,goodsNameEdit);
                    dismissDialog();
                    // The displayed image is replaced by a bitmap InvoiceTextUtils cuts from the
                    // current one, using the same Utils instance that just did the recognition.
                    MyOCR1002.this.bitmap = InvoiceTextUtils.cutImageToBitmap(utils,MyOCR1002.this.bitmap);
                    imageView.setImageBitmap(MyOCR1002.this.bitmap);
                    Toast.makeText(mContext,"\u8bc6\u522b\u6210\u529f\uff01",Toast.LENGTH_SHORT).show();
                    InvoiceTextUtils.fillInvoiceFields(ocrResult,invoiceCodeEdit,invoiceNumberEdit,yearEdit,monthEdit,dayEdit,checkCodeEdit,noTaxTotalEdit,totalAmountEdit,
                            taxTotalEdit,buyerNameEdit,buyerTaxIdEdit,sellerNameEdit,sellerTaxIdEdit,goodsNameEdit);
                }else {
                    dismissDialog();
                    // On failure the shared InvoiceData is reset, while the fields keep whatever
                    // they held.
                    InvoiceData.reset();
                    Toast.makeText(mContext,"\u8bc6\u522b\u5931\u8d25\uff01",Toast.LENGTH_SHORT).show();
                }
            }
        };
        at.execute();
    }
    @Override
    public void onBackPressed() {
        // Going back reports a fixed failure string through PhotoSDkApi before the activity
        // closes, so the caller receives a result on this path too.
        PhotoSDkApi.init(mContext).setOCRResult("OCR\u8bc6\u522b\u5931\u8d25");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.siitbtn_back){
            // The on-screen back button reports the same failure string as the hardware back key.
            PhotoSDkApi.init(mContext).setOCRResult("OCR\u8bc6\u522b\u5931\u8d25");
            finish();
        }
        if(v.getId()==R.id.siit_btn_save){
            // Thirteen fields are checked in screen order, and the first empty one stops the save
            // with a toast; the check code is the only field left unchecked.
            if (TextUtils.isEmpty(invoiceCodeEdit.getText().toString())){
                Toast.makeText(mContext,"\u53d1\u7968\u4ee3\u7801\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(invoiceNumberEdit.getText().toString())){
                Toast.makeText(mContext,"\u53d1\u7968\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(yearEdit.getText().toString())){
                Toast.makeText(mContext,"\u5f00\u7968\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(monthEdit.getText().toString())){
                Toast.makeText(mContext,"\u5f00\u7968\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(dayEdit.getText().toString())){
                Toast.makeText(mContext,"\u5f00\u7968\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(noTaxTotalEdit.getText().toString())){
                Toast.makeText(mContext,"\u4e0d\u542b\u7a0e\u5408\u8ba1\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(totalAmountEdit.getText().toString())){
                Toast.makeText(mContext,"\u7a0e\u989d\u5408\u8ba1\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(taxTotalEdit.getText().toString())){
                Toast.makeText(mContext,"\u4ef7\u7a0e\u5408\u8ba1\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(buyerNameEdit.getText().toString())){
                Toast.makeText(mContext,"\u8d2d\u65b9\u516c\u53f8\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(buyerTaxIdEdit.getText().toString())){
                Toast.makeText(mContext,"\u8d2d\u65b9\u7eb3\u7a0e\u4eba\u8bc6\u522b\u53f7\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(sellerNameEdit.getText().toString())){
                Toast.makeText(mContext,"\u9500\u65b9\u516c\u53f8\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(sellerTaxIdEdit.getText().toString())){
                Toast.makeText(mContext,"\u9500\u65b9\u7eb3\u7a0e\u4eba\u8bc6\u522b\u53f7\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(goodsNameEdit.getText().toString())){
                Toast.makeText(mContext,"\u8d27\u7269\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
                return;
            }
            // Every value is put as the field's raw text except invoiceType, which is always the
            // number 1. For the date, month text "3" and day "15" append "0315" to the year text.
            JSONObject okObj = new JSONObject();
            try {
                okObj.put("path",imagePath);
                okObj.put("invoiceCode",invoiceCodeEdit.getText().toString());
                okObj.put("invoiceNum",invoiceNumberEdit.getText().toString());
                // Parts are joined with no separator; a one-digit month or day gets a leading
                // zero.
                okObj.put("invoiceMakeDate",yearEdit.getText().toString()+(monthEdit.getText().length()==1?"0":"")+monthEdit.getText().toString()+(dayEdit.getText().length()==1?"0":"")+dayEdit.getText().toString());
                okObj.put("validCode",checkCodeEdit.getText().toString());
                okObj.put("sumMoney",noTaxTotalEdit.getText().toString());
                okObj.put("invoiceMoney",totalAmountEdit.getText().toString());
                okObj.put("invoiceTax",taxTotalEdit.getText().toString());
                okObj.put("orderName",buyerNameEdit.getText().toString());
                okObj.put("orderTaxpayerID",buyerTaxIdEdit.getText().toString());
                okObj.put("sellerName",sellerNameEdit.getText().toString());
                okObj.put("sellerTaxpayerID",sellerTaxIdEdit.getText().toString());
                okObj.put("goodsName",goodsNameEdit.getText().toString());
                okObj.put("invoiceType",1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The JSON text is handed to PhotoSDkApi as the OCR result, and then the screen
            // closes.
            PhotoSDkApi.init(mContext).setOCRResult(okObj.toString());
            finish();
        }
        if (v.getId()==R.id.siit_btn_ocr){
            // The recognize button reruns OCR on the same image file.
            recognize();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // recognize, which needs imagePath and the fields.
        setContentView(R.layout.ocr1001);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        DisplayMetrics closMetric = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        imagePath = getIntent().getStringExtra("path");
        initViews();
        // Recognition starts as soon as the screen opens, without a button press.
        recognize();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero, which skips the first layout pass. A shrink of more than
        // heightThreshold, say from 1920 to 1000 with a threshold of 640, pins the form 120 dp
        // from the top and replays the animation for focusIndex; a growth of the same size clears
        // the animation and moves the form back to 245 dp.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > heightThreshold)) {
            scrollView.setX(0);
            scrollView.setY(120*density);
            AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > heightThreshold)) {
            imageView.clearAnimation();
            scrollView.setX(0);
            scrollView.setY(245*density);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here instead of in initViews; onLayoutChange depends on heightThreshold,
        // which initViews has already set by this point.
        rootLayout.addOnLayoutChangeListener(MyOCR1002.this);
    }

    /**
     * Handles focus changes for all fourteen fields: after the first callback it moves the form to
     * 120 dp on every change, and for a field gaining focus it sets focusIndex by that field's
     * position and plays the matching scale animation on the image.
     */
    private class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            //首次焦点回调不处理
            focusCount++;
            // focusCount is shared across the fields, so only the very first focus event in the
            // activity is ignored, whichever field gets it.
            if (focusCount > 1) {
                scrollView.setX(0);
                scrollView.setY(120*density);
                // Losing focus only moves the form; the indices follow the initViews order, from 1
                // for the invoice code to 14 for the goods name.
                if (view.getId() == invoiceCodeEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 1;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                } else if (view.getId() == invoiceNumberEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 2;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == yearEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 3;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == monthEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 4;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == dayEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 5;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == checkCodeEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 6;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == noTaxTotalEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 7;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == totalAmountEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 8;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == taxTotalEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 9;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == buyerNameEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 10;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == buyerTaxIdEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 11;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == sellerNameEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 12;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == sellerTaxIdEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 13;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }else if (view.getId() == goodsNameEdit.getId()) {
                    if (hasFocus) {
                        focusIndex = 14;
                        AnimationHelper.playScaleAnimation(mContext,focusIndex,imageView);
                    }
                }
            }
        }
    }
}
