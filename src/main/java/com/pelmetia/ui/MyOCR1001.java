/*
 * Shows an invoice photo, reads its fields with on-device OCR or restores them from cached files,
 * and lets the user edit, check and save fourteen invoice fields. onCreate calls initViews first,
 * because every later step writes into the EditText fields it looks up. It then either restores
 * cached text and image or calls recognize, which runs OCR in an AsyncTask and fills the fields in
 * onPostExecute. onClick validates required fields before saving to storage or before sending a
 * SOAP check request on a plain thread, whose outcome returns to the main thread through
 * messageHandler. The focus listener and onLayoutChange share focusedField, density and hasResult
 * to reposition the form and play a scale animation on the photo while a field is being edited.
 */
package com.pelmetia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.pelmetia.R;
import com.pelmetia.NetworkChecker;
import com.pelmetia.config.AppConfig;
import com.pelmetia.util.AnimationHelper;
import com.pelmetia.util.BitmapUtils2;
import com.pelmetia.util.FileExistsChecker;
import com.pelmetia.util.InvoiceData;
import com.pelmetia.util.InvoiceSoapClient;
import com.pelmetia.util.InvoiceTextUtils;
import com.pelmetia.util.InvoiceUtils;
import com.pelmetia.util.TextFileWriter;
import com.pelmetia.util.bptool;
import com.siit_cn.ocr.Utils;

import java.io.File;

/**
 * Implements both the click listener for its buttons and the layout-change listener that onResume
 * registers on the root layout, so all view callbacks land on this one instance.
 */
public class MyOCR1001 extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * Public and static, so it outlives this activity instance; messageHandler sets it after a
     * successful check, and while it is true onLayoutChange skips the move and animation on a
     * large shrink of the layout.
     */
    public static boolean hasResult = false;

    /**
     * Decoded from imagePath and rotated to landscape in initViews, replaced by the cropped bitmap
     * after a successful recognition or by the cached jpg in onCreate; this is the bitmap the save
     * task writes out.
     */
    private Bitmap photoBitmap;
    private TextView checkButton;
    private TextView ocrButton;
    private TextView saveButton;
    private ImageButton backButton;
    private ScrollView scrollView;
    private View rootLayout;
    private ImageView imageView;
    /**
     * Comes from the intent extra "path"; its base name keys the cached text file, the ocrstr text
     * file and the jpg path.
     */
    private String imagePath;
    /**
     * Built in onCreate from the base name of imagePath under /sdcard/InvoiceScanOCR/ with a .jpg
     * suffix, and only read when a cache file exists.
     */
    private String jpgPath;
    /**
     * Display density, used to turn the 120 and 245 offsets into pixels, so on a density of 3.0
     * the scroll view moves to y = 360 or 735.
     */
    private float density;

    private EditText invoiceCodeField;
    private EditText invoiceNumberField;
    private EditText yearField;
    private EditText monthField;
    private EditText dayField;
    private EditText checkCodeField;
    private EditText noTaxTotalField;
    private EditText taxTotalField;
    private EditText leviedTotalField;
    private EditText buyerNameField;
    private EditText buyerTaxIdField;
    private EditText sellerNameField;
    private EditText sellerTaxIdField;
    private EditText goodsNameField;

    /**
     * Not filled by this class; it is only handed to InvoiceUtils.exportInvoice along with the
     * fields.
     */
    private TextView ocrDataView;

    /**
     * Incremented on every focus callback from any of the fourteen fields, gained or lost; the
     * first callback is ignored, so nothing moves or animates for it.
     */
    private int focusCount = 0;
    /**
     * Index of the last field that gained focus, 1 to 14 in the order the fields are declared, and
     * 0 before any counted focus gain; AnimationHelper receives it to pick what to animate.
     */
    private int focusedField = 0;
    private int screenHeight = 0;
    /**
     * One third of the screen height, e.g. 1920 gives 640; onLayoutChange treats a change in the
     * root layout's bottom edge larger than this as the soft input being shown or hidden.
     */
    private int keyboardThreshold = 0;
    /**
     * Empty until recognition finishes or the cached text is read; the save task writes this
     * string to the ocrstr text file.
     */
    private String ocrResult = "";
    /**
     * Width and height of the image handed to OCR, set in recognize on the main thread and read by
     * the background task.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * 处理校验结果消息
     */

    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The default case sits between case 0 and case 1, but each case ends in break, so
            // order has no effect.
            switch (msg.what) {
                case 0:
                    // Both outcomes first dismiss the "开始校验" dialog that onClick shows before
                    // starting the thread.
                    dismissDialog();
                    String errStr = (String) msg.obj;
                    Toast.makeText(MyOCR1001.this.mContext, "校验失败" + errStr,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                case 1:
                    dismissDialog();
                    // Set before the dialog activity opens, so the shrink branch of onLayoutChange
                    // stops repositioning the form from now on.
                    hasResult = true;
                    Intent intent = new Intent(MyOCR1001.this.mContext,
                            CheckDialogActivity.class);// 打开UIview
                    startActivity(intent);
                    String str = (String) msg.obj;
                    Toast.makeText(MyOCR1001.this.mContext, "服务器返回：" + str,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Looks up every view and wires listeners; must run before any code that reads or fills a
     * field, which is why onCreate calls it before restoring or recognizing.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.siitbtn_back);
        backButton.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.siit_scrollview);
        // Asks the scroll view's parent not to intercept touch events, so drags inside the form
        // reach the scroll view.
        scrollView.getParent().requestDisallowInterceptTouchEvent(true);
        rootLayout = findViewById(R.id.root_layout);
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // Same one-third rule as the field comment: a screen 1920 pixels high gives a threshold of
        // 640.
        keyboardThreshold = screenHeight / 3;
        imageView = (ImageView) findViewById(R.id.imageView);
        ocrDataView = (TextView) findViewById(R.id.siit_tv_ocrdatashow);
        imagePath = getIntent().getStringExtra("path");
        // Decodes the full-size file; a missing or unreadable path yields null, and the width
        // check below then throws.
        photoBitmap = BitmapFactory.decodeFile(imagePath);
        // A portrait image is turned 270 degrees so the displayed photo is always at least as wide
        // as it is tall, e.g. 3000x4000 becomes 4000x3000; landscape images are shown as decoded.
        if (photoBitmap.getWidth() < photoBitmap.getHeight()) {
            photoBitmap = BitmapUtils2.rotateBitmapSafe(photoBitmap,
                    270);
        }
        imageView.setImageBitmap(photoBitmap);
        ocrButton = (TextView) findViewById(R.id.siit_btn_ocr);
        saveButton = (TextView) findViewById(R.id.siit_btn_save);
        ocrButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        invoiceCodeField = (EditText) findViewById(R.id.siit_ed_Invoicecode);
        invoiceNumberField = (EditText) findViewById(R.id.siit_ed_invoicenumber);
        yearField = (EditText) findViewById(R.id.siit_tv_years);
        monthField = (EditText) findViewById(R.id.siit_tv_months);
        dayField = (EditText) findViewById(R.id.siit_tv_days);
        checkCodeField = (EditText) findViewById(R.id.siit_ed_Checkcode);
        noTaxTotalField = (EditText) findViewById(R.id.siit_ed_Notaxcombined);
        taxTotalField = (EditText) findViewById(R.id.siit_ed_Totalamountof);
        leviedTotalField = (EditText) findViewById(R.id.siit_ed_Leviedintotal);
        buyerNameField = (EditText) findViewById(R.id.siit_ed_companyname);
        buyerTaxIdField = (EditText) findViewById(R.id.siit_ed_identifynumber);
        sellerNameField = (EditText) findViewById(R.id.siit_ed_companyname1);
        sellerTaxIdField = (EditText) findViewById(R.id.siit_ed_identifynumber1);
        goodsNameField = (EditText) findViewById(R.id.siit_ed_cargoname);

        // Each field gets its own listener object, but all of them update the same activity fields
        // focusCount and focusedField.
        invoiceCodeField.setOnFocusChangeListener(new FocusChangeListener());
        invoiceNumberField.setOnFocusChangeListener(new FocusChangeListener());
        yearField.setOnFocusChangeListener(new FocusChangeListener());
        monthField.setOnFocusChangeListener(new FocusChangeListener());
        dayField.setOnFocusChangeListener(new FocusChangeListener());
        checkCodeField.setOnFocusChangeListener(new FocusChangeListener());
        noTaxTotalField.setOnFocusChangeListener(new FocusChangeListener());
        taxTotalField.setOnFocusChangeListener(new FocusChangeListener());
        leviedTotalField.setOnFocusChangeListener(new FocusChangeListener());
        buyerNameField.setOnFocusChangeListener(new FocusChangeListener());
        buyerTaxIdField.setOnFocusChangeListener(new FocusChangeListener());
        sellerNameField.setOnFocusChangeListener(new FocusChangeListener());
        sellerTaxIdField.setOnFocusChangeListener(new FocusChangeListener());
        goodsNameField.setOnFocusChangeListener(new FocusChangeListener());
        checkButton = (TextView) findViewById(R.id.siit_tv_check);
        checkButton.setOnClickListener(this);
        // The three amount fields use the phone keypad, which offers digits and a few symbols
        // rather than the full keyboard.
        noTaxTotalField.setInputType(InputType.TYPE_CLASS_PHONE);
        taxTotalField.setInputType(InputType.TYPE_CLASS_PHONE);
        leviedTotalField.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Exports all fourteen fields plus ocrDataView, keyed by imagePath; it is called from the save
     * AsyncTask, not on the main thread.
     */
    private void saveData() {
        String xmlPath = imagePath;
        InvoiceUtils.exportInvoice(this, xmlPath, invoiceCodeField,
                invoiceNumberField, yearField, monthField, dayField,
                checkCodeField, noTaxTotalField, taxTotalField,
                leviedTotalField, buyerNameField, buyerTaxIdField,
                sellerNameField, sellerTaxIdField, goodsNameField, ocrDataView);
    }

    /**
     * Shows a progress dialog, copies the image into an ARGB int array on the main thread, then
     * runs OCR in the background and updates the form when it finishes.
     */
    public void recognize() {
        showDialog("正在识别");
        final String modelPath = AppConfig.modelDir;
        // Decodes the file again instead of reusing photoBitmap, so OCR sees the image in its
        // stored orientation, not the rotated one on screen.
        Bitmap bmpResult = BitmapFactory.decodeFile(imagePath);
        imageWidth = bmpResult.getWidth();
        imageHeight = bmpResult.getHeight();
        // One int per pixel, e.g. a 4000x3000 image needs 12,000,000 ints, about 48 MB, alongside
        // the decoded bitmap.
        final int[] pixels = new int[imageWidth * imageHeight];
        bmpResult.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth,
                imageHeight);
        // A fresh Utils is made on each call, and the same instance later supplies the crop in
        // onPostExecute.
        final Utils ocrUtils = new Utils();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Resources are loaded from the model directory only when this instance's flag a
                // is false, and the flag is then set so the load is not repeated for this
                // instance.
                if (!ocrUtils.a) {
                    ocrUtils.LoadRes(modelPath);
                    ocrUtils.a = true;
                }
                // Runs off the main thread; the result goes into the shared ocrResult field, which
                // onPostExecute reads after this returns.
                ocrResult = ocrUtils.Recog(pixels, imageWidth, imageHeight, 118);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A result of 20 characters or fewer, including an empty string, counts as a
                // failed recognition; only longer results clear and refill the fields.
                if (ocrResult.length() > 20) {
                    // 识别结果有效，先清除所有文本框的内容
                    InvoiceTextUtils.clearTexts(invoiceCodeField, invoiceNumberField,
                            yearField, monthField, dayField, checkCodeField,
                            noTaxTotalField, taxTotalField, leviedTotalField,
                            buyerNameField, buyerTaxIdField, sellerNameField,
                            sellerTaxIdField, goodsNameField);

                    // 隐藏加载对话框
                    dismissDialog();

                    // 裁剪图片并显示
                    photoBitmap = InvoiceTextUtils.cutImageToBitmap(ocrUtils, photoBitmap);
                    imageView.setImageBitmap(photoBitmap);

                    // 显示识别成功提示
                    Toast.makeText(mContext, "识别成功！", Toast.LENGTH_SHORT).show();

                    // 填充文本框内容
                    InvoiceTextUtils.fillInvoiceFields(ocrResult, invoiceCodeField, invoiceNumberField,
                            yearField, monthField, dayField, checkCodeField,
                            noTaxTotalField, taxTotalField, leviedTotalField,
                            buyerNameField, buyerTaxIdField, sellerNameField,
                            sellerTaxIdField, goodsNameField);
                } else {
                    dismissDialog();
                    // On failure the shared InvoiceData is cleared and the fields keep whatever
                    // they held before.
                    InvoiceData.clear();
                    Toast.makeText(mContext, "识别失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Clears the shared InvoiceData before the default back handling closes the activity.
        InvoiceData.clear();
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id with separate if blocks; each id matches at most one
     * block.
     */
    public void onClick(View v) {
        int id = v.getId();
        // Saving needs every field except the check code to be non-empty; fields are tested in
        // declaration order and only the first empty one is reported. Year, month and day share
        // the same "开票日期不能为空" message.
        if (id == R.id.siit_btn_save) {
            if (!TextUtils.isEmpty(invoiceCodeField.getText().toString())) {
                if (!TextUtils.isEmpty(invoiceNumberField.getText().toString())) {
                    if (!TextUtils.isEmpty(yearField.getText().toString())) {
                        if (!TextUtils.isEmpty(monthField.getText().toString())) {
                            if (!TextUtils.isEmpty(dayField.getText().toString())) {
                                if (!TextUtils.isEmpty(noTaxTotalField.getText()
                                        .toString())) {
                                    if (!TextUtils.isEmpty(taxTotalField.getText()
                                            .toString())) {
                                        if (!TextUtils.isEmpty(leviedTotalField.getText()
                                                .toString())) {
                                            if (!TextUtils.isEmpty(buyerNameField.getText()
                                                    .toString())) {
                                                if (!TextUtils.isEmpty(buyerTaxIdField.getText()
                                                        .toString())) {
                                                    if (!TextUtils.isEmpty(sellerNameField.getText()
                                                            .toString())) {
                                                        if (!TextUtils.isEmpty(sellerTaxIdField.getText()
                                                                .toString())) {
                                                            if (!TextUtils.isEmpty(goodsNameField.getText()
                                                                    .toString())) {
                                                                showDialog("正在保存");
                                                                // Target text file under
                                                                // /sdcard/photographtestOCR/ocrstr/, named after the
                                                                // base name of imagePath.
                                                                final File ocrFile = new File(
                                                                        "/sdcard/photographtestOCR/ocrstr/"
                                                                                + InvoiceUtils.getBaseName(imagePath)
                                                                                + ".txt");
                                                                new AsyncTask<Void, Void, Void>() {
                                                                    @Override
                                                                    protected Void doInBackground(
                                                                            Void... params) {
                                                                        // The export always runs, but the OCR text and the
                                                                        // photo are only written when the text file does not
                                                                        // exist yet, so a second save of the same image
                                                                        // keeps the first text and photo.
                                                                        saveData();
                                                                        if (!ocrFile.exists()) {
                                                                            TextFileWriter.writeText(mContext,
                                                                                    ocrResult,
                                                                                    "/sdcard/photographtestOCR/ocrstr/",
                                                                                    InvoiceUtils.getBaseName(imagePath) + ".txt");
                                                                            // Saves photoBitmap under the image's base name with
                                                                            // the RECEIVER scanner type.
                                                                            bptool.saveAndScan(mContext, photoBitmap,
                                                                                    InvoiceUtils.getBaseName(imagePath),
                                                                                    bptool.ScannerType.RECEIVER);
                                                                        }
                                                                        return null;
                                                                    }

                                                                    @Override
                                                                    protected void onPostExecute(
                                                                            Void result) {
                                                                        // Runs on the main thread after the background work;
                                                                        // the activity closes as soon as saving finishes.
                                                                        Toast.makeText(mContext, "保存成功",
                                                                                Toast.LENGTH_SHORT).show();
                                                                        dismissDialog();
                                                                        finish();
                                                                    }
                                                                }.execute();
                                                            } else {
                                                                Toast.makeText(mContext, "货物名称不能为空",
                                                                        Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(mContext, "销方纳税人识别号不能为空",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(mContext, "销方公司名称不能为空",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(mContext, "购方纳税人识别号不能为空",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(mContext, "购方公司名称不能为空",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(mContext, "价税合计金额不能为空",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mContext, "税额合计金额不能为空",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, "不含税合计金额不能为空",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, "开票日期不能为空",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "开票日期不能为空",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "开票日期不能为空",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "发票号码不能为空",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "发票代码不能为空)",
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (id == R.id.siitbtn_back) {
            finish();
        }
        // Starts a new recognition, which clears and refills the fields only if the result is
        // longer than 20 characters.
        if (id == R.id.siit_btn_ocr) {
            recognize();
        }
        if (id == R.id.siit_tv_check) {
            // Network availability is checked before any field, so with no network the field
            // messages never show.
            if (!NetworkChecker.isNetworkAvailable(this)) {
                Toast.makeText(this.getApplicationContext(), "当前网络不可用！", Toast.LENGTH_LONG)
                        .show();
            } else if (!TextUtils.isEmpty(invoiceCodeField.getText().toString())) {
                if (!TextUtils.isEmpty(invoiceNumberField.getText()
                        .toString())) {
                    if (!TextUtils.isEmpty(yearField.getText().toString())) {
                        if (!TextUtils.isEmpty(monthField.getText().toString())) {
                            if (!TextUtils.isEmpty(dayField.getText().toString())) {
                                showDialog("开始校验");
                                // The SOAP call runs on a plain thread, and every outcome,
                                // including an exception, is posted to messageHandler so the
                                // dialog is always dismissed on the main thread.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            StringBuffer xmlm = InvoiceSoapClient.buildInvoiceXml(
                                                    invoiceCodeField,
                                                    invoiceNumberField,
                                                    yearField,
                                                    monthField,
                                                    dayField,
                                                    noTaxTotalField
                                            );
                                            String resultXML = InvoiceSoapClient.postSoapRequest(xmlm.toString());
                                            System.out.println("resultXML为需要解析的xmldata=>"
                                                    + resultXML);
                                            Message msg = new Message();
                                            // A reply of "Error" or "发送失败" is reported as a
                                            // failure with the text "发送失败"; any other string is
                                            // treated as a successful reply and passed on
                                            // unchanged.
                                            if (resultXML.equals("Error")) {
                                                msg.what = 0;
                                                msg.obj = "发送失败";
                                                messageHandler.sendMessage(msg);
                                            } else if (resultXML.equals("发送失败")) {
                                                msg.what = 0;
                                                msg.obj = "发送失败";
                                                messageHandler.sendMessage(msg);
                                            } else {
                                                msg.what = 1;
                                                msg.obj = resultXML;
                                                messageHandler.sendMessage(msg);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Message errMsg = new Message();
                                            errMsg.what = 0;
                                            errMsg.obj = "发送失败";
                                            messageHandler.sendMessage(errMsg);
                                        }

                                    }
                                }).start();
                            } else {
                                Toast.makeText(mContext, "开票日期不能为空", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(mContext, "开票日期不能为空", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(mContext, "开票日期不能为空", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(mContext, "发票号码不能为空", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(mContext, "发票代码不能为空", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Sets the layout, keeps the soft input hidden at start, reads density and paths, builds the
     * views, then either restores cached results or runs recognition.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr1001);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        DisplayMetrics dm = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        imagePath = getIntent().getStringExtra("path");
        // Depends on imagePath being read on the line above; initViews reads the same extra again.
        jpgPath = "/sdcard/InvoiceScanOCR/" + InvoiceUtils.getBaseName(imagePath) + ".jpg";
        initViews();
        // When a cache file exists for the image, no OCR runs; the fields come from stored text
        // instead.
        if (FileExistsChecker.hasCacheFile(imagePath)) {
            // ocrResult is taken from the cached text in the cache directory, so a later save
            // writes this text if the ocrstr file does not exist yet.
            ocrResult = TextFileWriter.readText(this, AppConfig.cacheDir,
                    InvoiceUtils.getBaseName(imagePath) + ".txt");

            InvoiceTextUtils.fillFieldsByPrefix(ocrResult, invoiceCodeField, invoiceNumberField,
                    yearField, monthField, dayField, checkCodeField, noTaxTotalField,
                    taxTotalField, leviedTotalField, buyerNameField, buyerTaxIdField,
                    sellerNameField, sellerTaxIdField, goodsNameField);
            // The stored jpg replaces the rotated photo only if the file exists; otherwise the
            // decoded and rotated original stays on screen.
            File imageFile = new File(jpgPath);
            if (imageFile.exists()) {
                photoBitmap = BitmapFactory.decodeFile(jpgPath);
                imageView.setImageBitmap(photoBitmap);
            }
            // A second parse, of the text file in the ocrstr directory, runs over the same fields
            // after the prefix-based fill.
            InvoiceTextUtils.parseInvoiceNumbers(TextFileWriter.readText(this,
                            "/sdcard/photographtestOCR/ocrstr/", InvoiceUtils.getBaseName(imagePath) + ".txt"),
                    invoiceCodeField, invoiceNumberField, yearField, monthField, dayField,
                    checkCodeField, noTaxTotalField, taxTotalField, leviedTotalField,
                    buyerNameField, buyerTaxIdField, sellerNameField, sellerTaxIdField,
                    goodsNameField);
        } else {
            recognize();
        }
    }

    /**
     * Compares the root layout's bottom edge before and after a layout pass. Both edges must be
     * non-zero, which skips the first layout. A shrink larger than keyboardThreshold takes the
     * first branch, a growth larger than it takes the second; smaller changes do nothing.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Example with a threshold of 640: a bottom going from 1920 to 1000 shrinks by 920, so the
        // form moves up and, unless hasResult is set, the photo animates for focusedField.
        if ((oldBottom != 0 && bottom != 0)
                && ((oldBottom - bottom) > keyboardThreshold)) {
            if (!hasResult) {
                scrollView.setX(0.0F);
                scrollView.setY(120.0F * density);
                AnimationHelper.playScaleAnimation(mContext, focusedField, imageView);
            }
        } else if ((oldBottom != 0 && bottom != 0)
                && ((bottom - oldBottom) > keyboardThreshold)) {
            imageView.clearAnimation();
            scrollView.setX(0.0F);
            scrollView.setY(245.0F * density);
        }
    }

    /**
     * The layout listener is added here rather than in onCreate; rootLayout is only set by
     * initViews, which onCreate has run by now.
     */
    protected void onResume() {
        super.onResume();
        rootLayout.addOnLayoutChangeListener(this);
    }

    /**
     * Moves the form up and plays the photo animation for the field that gained focus, after
     * skipping the very first focus callback.
     */
    private class FocusChangeListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            focusCount++;
            // The first callback is skipped; from the second on, the scroll view moves to 120 dp
            // on every callback, including when a field loses focus.
            if (focusCount > 1) {
                scrollView.setX(0.0F);
                scrollView.setY(120.0F * density);
                // Ids are compared in declaration order; a focus gain records the field's index,
                // e.g. the buyer name field sets 10, and plays the matching animation, while a
                // focus loss changes neither.
                if (v.getId() == invoiceCodeField.getId()) {
                    if (hasFocus) {
                        focusedField = 1;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == invoiceNumberField.getId()) {
                    if (hasFocus) {
                        focusedField = 2;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == yearField.getId()) {
                    if (hasFocus) {
                        focusedField = 3;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == monthField.getId()) {
                    if (hasFocus) {
                        focusedField = 4;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == dayField.getId()) {
                    if (hasFocus) {
                        focusedField = 5;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == checkCodeField.getId()) {
                    if (hasFocus) {
                        focusedField = 6;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == noTaxTotalField.getId()) {
                    if (hasFocus) {
                        focusedField = 7;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == taxTotalField.getId()) {
                    if (hasFocus) {
                        focusedField = 8;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == leviedTotalField.getId()) {
                    if (hasFocus) {
                        focusedField = 9;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == buyerNameField.getId()) {
                    if (hasFocus) {
                        focusedField = 10;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == buyerTaxIdField.getId()) {
                    if (hasFocus) {
                        focusedField = 11;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == sellerNameField.getId()) {
                    if (hasFocus) {
                        focusedField = 12;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == sellerTaxIdField.getId()) {
                    if (hasFocus) {
                        focusedField = 13;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                } else if (v.getId() == goodsNameField.getId()) {
                    if (hasFocus) {
                        focusedField = 14;
                        AnimationHelper.playScaleAnimation(mContext,
                                focusedField, imageView);
                    }
                }
            }
        }
    }
}
