package com.pelmetia.util;

import android.content.Context;
import android.util.Xml;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetia.config.AppConfig;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;

/**
 * Invoice export and file-name helpers of the OCR screens.
 */
public class InvoiceUtils {
    private static final String[] TAGS = {"invoiceCode", "invoiceNumber", "year", "month", "day", "checkCode",
            "noTaxTotal", "taxTotal", "leviedTotal", "buyerName", "buyerTaxId", "sellerName", "sellerTaxId",
            "goodsName"};

    /** The file name without folder and extension: "/a/b/c.jpg" gives "c". */
    public static String getBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Writes the fourteen invoice fields, in screen order, as XML to TXT_DIR/&lt;base name&gt;.xml and
     * shows the XML in dataView. Returns the file, or null when it could not be written.
     */
    public static File exportInvoice(Context context, String imagePath, EditText invoiceCode, EditText invoiceNumber,
                                     EditText year, EditText month, EditText day, EditText checkCode,
                                     EditText noTaxTotal, EditText taxTotal, EditText leviedTotal,
                                     EditText buyerName, EditText buyerTaxId, EditText sellerName,
                                     EditText sellerTaxId, EditText goodsName, final TextView dataView) {
        EditText[] fields = {invoiceCode, invoiceNumber, year, month, day, checkCode, noTaxTotal, taxTotal,
                leviedTotal, buyerName, buyerTaxId, sellerName, sellerTaxId, goodsName};
        try {
            XmlSerializer s = Xml.newSerializer();
            StringWriter w = new StringWriter();
            s.setOutput(w);
            s.startDocument("UTF-8", true);
            s.startTag(null, "invoice");
            s.attribute(null, "image", imagePath);
            for (int i = 0; i < fields.length; i++) {
                s.startTag(null, TAGS[i]);
                s.text(fields[i] == null ? "" : fields[i].getText().toString());
                s.endTag(null, TAGS[i]);
            }
            s.endTag(null, "invoice");
            s.endDocument();
            final String xml = w.toString();
            File dir = new File(AppConfig.TXT_DIR);
            dir.mkdirs();
            File out = new File(dir, getBaseName(imagePath) + ".xml");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                fos.write(xml.getBytes("UTF-8"));
            } finally {
                fos.close();
            }
            if (dataView != null) {
                dataView.post(new Runnable() {
                    @Override
                    public void run() {
                        dataView.setText(xml);
                    }
                });
            }
            return out;
        } catch (Exception e) {
            ErrorLogger.log(context, "exportInvoice: " + e);
            return null;
        }
    }
}
