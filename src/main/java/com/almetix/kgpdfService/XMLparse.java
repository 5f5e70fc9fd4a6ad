/*
 * Converts between the app's request and result objects and XML. Three writers serialize an object
 * into an XMLData-rooted file at a given path, and the reader methods pull-parse XML strings,
 * streams or files by matching element names. The writers replace any existing file and only log
 * errors, while the string parsers pass parser and I/O exceptions on to the caller. The socket
 * writer emits the same six element names that parseXML and ParseXMLByPull look for, so a file
 * written by one can be read back by the others. No state is kept between calls, because each
 * method builds its own parser or serializer.
 */
package com.almetix.kgpdfService;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The DefaultLocale lint check flags toUpperCase() calls without a Locale, which the success-flag
 * parsing below uses, so the upper-cased value follows the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class XMLparse implements Constant, Serializable {

    /**
     * Writes the import request as XMLData with children XmlInfoBase64, AuthCode and Ext1 through
     * Ext5, in that fixed order, replacing any file at xmlpath. It returns nothing and throws
     * nothing, since every failure is only logged, so a caller that needs to know the file was
     * written must check it itself.
     */
    public void createImpXmlFile(ImpParamsPost param, String xmlpath) {

        File file = new File(xmlpath);
        // Deleting first means the new request is never appended to an old one at the same path.
        if (file.exists()) {
            file.delete();
        }
        try {
            // If creation fails, the error is logged and the method still goes on to open the
            // stream.
            file.createNewFile();
        } catch (IOException e) {
            Log.e("IOException", "exception in createNewFile() method");
        }
        // we have to bind the new file with a FileOutputStream
        FileOutputStream fileos = null;
        try {
            // FileOutputStream also creates the file when it is absent; on failure fileos stays
            // null and the error is only logged.
            fileos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", "can't create FileOutputStream");
        }
        // we create a XmlSerializer in order to write xml data
        XmlSerializer serializer = Xml.newSerializer();
        // An exception anywhere in this block skips the remaining writes and is only logged by the
        // catch at the end.
        try {
            // we set the FileOutputStream as output for the serializer, using UTF-8 encoding
            serializer.setOutput(fileos, "UTF-8");
            // Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
            serializer.startDocument(null, Boolean.valueOf(true));
            // start the root tag "XMLData"
            serializer.startTag(null, "XMLData");
            // Tags are written in statement order, and each value goes out as text content, which
            // the serializer escapes for characters such as < and &.
            serializer.startTag(null, "XmlInfoBase64");
            serializer.text(param.XmlInfoBase64);
            serializer.endTag(null, "XmlInfoBase64");
            serializer.startTag(null, "AuthCode");
            serializer.text(param.AuthCode);
            serializer.endTag(null, "AuthCode");
            serializer.startTag(null, "Ext1");
            serializer.text(param.Ext1);
            serializer.endTag(null, "Ext1");
            serializer.startTag(null, "Ext2");
            serializer.text(param.Ext2);
            serializer.endTag(null, "Ext2");
            serializer.startTag(null, "Ext3");
            serializer.text(param.Ext3);
            serializer.endTag(null, "Ext3");
            serializer.startTag(null, "Ext4");
            serializer.text(param.Ext4);
            serializer.endTag(null, "Ext4");
            serializer.startTag(null, "Ext5");
            serializer.text(param.Ext5);
            serializer.endTag(null, "Ext5");
            // Closing the root before endDocument keeps the nesting explicit; endDocument also
            // closes any start tags still open and flushes output.
            serializer.endTag(null, "XMLData");

            // and we close the document
            serializer.endDocument();
            // write xml data into the FileOutputStream
            serializer.flush();
            // finally we close the file stream
            fileos.close();

        } catch (Exception e) {

            Log.e("Exception", "error occurred while creating xml file");
        }

    }

    /**
     * Parses an import response string into ImpResult, matching the lower-camel names isSuccess,
     * errorMsg, businessID and isPhoto exactly and case-sensitively, at any nesting depth. Parser
     * and I/O errors propagate to the caller, and elements that never appear leave their fields at
     * ImpResult's defaults.
     */
    public ImpResult importXMLParserToString(String xmlstr) throws XmlPullParserException, IOException {
        XmlPullParser mXmlPullParser = Xml.newPullParser();
        ImpResult mImpResult = new ImpResult();
        mXmlPullParser.setInput(new StringReader(xmlstr));


        // The parser starts on START_DOCUMENT, and the loop visits each event until END_DOCUMENT,
        // acting only on start tags.
        int eventType = mXmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("PDFBase64".equals(mXmlPullParser.getName())) {
                        // nextText returns the element's text and leaves the parser on its
                        // END_TAG, so the next() at the bottom of the loop moves past that
                        // element. An empty element gives an empty string, and an element with
                        // child elements makes nextText throw.
                        mImpResult.PDFBase64 = mXmlPullParser.nextText();
                    }
                    else if ("HASHInfo".equals(mXmlPullParser.getName())) {
                        // A repeated tag overwrites the earlier value, so the last occurrence
                        // wins.
                        mImpResult.HASHInfo = mXmlPullParser.nextText();
                    } else if ("isSuccess".equals(mXmlPullParser.getName())) {
                        // Upper-casing normalizes the flag, so "true" and "True" both become
                        // "TRUE" and callers can compare against one spelling.
                        mImpResult.isSuccess = mXmlPullParser.nextText().toUpperCase();
                    } else if ("errorMsg".equals(mXmlPullParser.getName())) {
                        mImpResult.errorMsg = mXmlPullParser.nextText();
                    } else if ("PubSign".equals(mXmlPullParser.getName())) {
                        mImpResult.PubSign = mXmlPullParser.nextText();
                    } else if ("businessID".equals(mXmlPullParser.getName())) {
                        mImpResult.businessID = mXmlPullParser.nextText();
                    } else if ("isPhoto".equals(mXmlPullParser.getName())) {
                        mImpResult.isPhoto = mXmlPullParser.nextText();
                    } else if ("Ext1".equals(mXmlPullParser.getName())) {
                        mImpResult.Ext1 = mXmlPullParser.nextText();
                    } else if ("Ext2".equals(mXmlPullParser.getName())) {
                        mImpResult.Ext2 = mXmlPullParser.nextText();
                    } else if ("Ext3".equals(mXmlPullParser.getName())) {
                        mImpResult.Ext3 = mXmlPullParser.nextText();
                    } else if ("Ext4".equals(mXmlPullParser.getName())) {
                        mImpResult.Ext4 = mXmlPullParser.nextText();
                    } else if ("Ext5".equals(mXmlPullParser.getName())) {
                        mImpResult.Ext5 = mXmlPullParser.nextText();
                    }
                    // Tags with other names are skipped here, but their children are still
                    // visited, so a matching name inside an unknown wrapper element is still read.
                    break;

                default:
                    break;
            }
            // next() reports text, end tags and whitespace as their own events, and the switch
            // ignores all of them.
            eventType = mXmlPullParser.next();
        }
        return mImpResult;
    }

    @SuppressLint("DefaultLocale")
    public ImpResultPost importXMLParserToStringPost(String result) throws XmlPullParserException, IOException {
        XmlPullParser mXmlPullParser = Xml.newPullParser();
        mXmlPullParser.setInput(new StringReader(result));
        int eventType = mXmlPullParser.getEventType();
        ImpResultPost mImpResult = new ImpResultPost();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("PDFBase64".equals(mXmlPullParser.getName())) {
                        mImpResult.PDFBase64 = mXmlPullParser.nextText();
                    } else if ("HASHInfo".equals(mXmlPullParser.getName())) {
                        mImpResult.HASHInfo = mXmlPullParser.nextText();
                    } else if ("IsSuccess".equals(mXmlPullParser.getName())) {
                        // Upper-cased in the default locale, so "true" becomes "TRUE".
                        mImpResult.IsSuccess = mXmlPullParser.nextText().toUpperCase();
                    } else if ("ErrorMsg".equals(mXmlPullParser.getName())) {
                        mImpResult.ErrorMsg = mXmlPullParser.nextText();
                    } else if ("PubSign".equals(mXmlPullParser.getName())) {
                        mImpResult.PubSign = mXmlPullParser.nextText();
                    }
                    else if ("PubsignBASE64".equals(mXmlPullParser.getName())) {
                        // The match is exact on "PubsignBASE64", with a lower-case "sign", so it
                        // is distinct from PubSign above and both fields can be filled from one
                        // response.
                        mImpResult.PubsignBASE64 = mXmlPullParser.nextText();
                    }
                    else if ("BusinessID".equals(mXmlPullParser.getName())) {
                        mImpResult.BusinessID = mXmlPullParser.nextText();
                    } else if ("IsPhoto".equals(mXmlPullParser.getName())) {
                        mImpResult.IsPhoto = mXmlPullParser.nextText();
                    } else if ("Ext1".equals(mXmlPullParser.getName())) {
                        mImpResult.Ext1 = mXmlPullParser.nextText();
                    } else if ("Ext2".equals(mXmlPullParser.getName())) {
                        mImpResult.Ext2 = mXmlPullParser.nextText();
                    } else if ("Ext3".equals(mXmlPullParser.getName())) {
                        mImpResult.Ext3 = mXmlPullParser.nextText();
                    } else if ("Ext4".equals(mXmlPullParser.getName())) {
                        mImpResult.Ext4 = mXmlPullParser.nextText();
                    } else if ("Ext5".equals(mXmlPullParser.getName())) {
                        mImpResult.Ext5 = mXmlPullParser.nextText();
                    }
                    break;
                default:
                    break;
            }
            eventType = mXmlPullParser.next();
        }
        return mImpResult;
    }

    @SuppressLint("DefaultLocale")
    public UpResult upLoadXMLParserToString(String result) throws XmlPullParserException, IOException {
        UpResult mUpResult = new UpResult();
        XmlPullParser mXmlPullParser = Xml.newPullParser();
        mXmlPullParser.setInput(new StringReader(result));
        int eventType = mXmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("isSuccess".equals(mXmlPullParser.getName())) {
                        // For example, "false" becomes "FALSE", which lets the caller test the
                        // flag without caring about the case the response used.
                        mUpResult.isSuccess = mXmlPullParser.nextText().toUpperCase();
                    } else if ("errorMsg".equals(mXmlPullParser.getName())) {
                        mUpResult.errorMsg = mXmlPullParser.nextText();
                    } else if ("Ext1".equals(mXmlPullParser.getName())) {
                        mUpResult.Ext1 = mXmlPullParser.nextText();
                    } else if ("Ext2".equals(mXmlPullParser.getName())) {
                        mUpResult.Ext2 = mXmlPullParser.nextText();
                    } else if ("Ext3".equals(mXmlPullParser.getName())) {
                        mUpResult.Ext3 = mXmlPullParser.nextText();
                    } else if ("Ext4".equals(mXmlPullParser.getName())) {
                        mUpResult.Ext4 = mXmlPullParser.nextText();
                    } else if ("Ext5".equals(mXmlPullParser.getName())) {
                        mUpResult.Ext5 = mXmlPullParser.nextText();
                    }
                    break;
                default:
                    break;
            }
            eventType = mXmlPullParser.next();
        }
        return mUpResult;
    }


    /**
     * The capitalized-name counterpart of upLoadXMLParserToString, reading IsSuccess and ErrorMsg;
     * the Ext tags use the same names in both methods.
     */
    public UpResultPost upLoadXMLParserToStringPost(String result) throws XmlPullParserException, IOException {
        UpResultPost mUpResult = new UpResultPost();
        XmlPullParser mXmlPullParser = Xml.newPullParser();
        mXmlPullParser.setInput(new StringReader(result));
        int eventType = mXmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("IsSuccess".equals(mXmlPullParser.getName())) {
                        mUpResult.IsSuccess = mXmlPullParser.nextText().toUpperCase();
                    } else if ("ErrorMsg".equals(mXmlPullParser.getName())) {
                        mUpResult.ErrorMsg = mXmlPullParser.nextText();
                    } else if ("Ext1".equals(mXmlPullParser.getName())) {
                        mUpResult.Ext1 = mXmlPullParser.nextText();
                    } else if ("Ext2".equals(mXmlPullParser.getName())) {
                        mUpResult.Ext2 = mXmlPullParser.nextText();
                    } else if ("Ext3".equals(mXmlPullParser.getName())) {
                        mUpResult.Ext3 = mXmlPullParser.nextText();
                    } else if ("Ext4".equals(mXmlPullParser.getName())) {
                        mUpResult.Ext4 = mXmlPullParser.nextText();
                    } else if ("Ext5".equals(mXmlPullParser.getName())) {
                        mUpResult.Ext5 = mXmlPullParser.nextText();
                    }
                    break;
                default:
                    break;
            }
            eventType = mXmlPullParser.next();
        }
        return mUpResult;
    }

    /**
     * Writes the upload request as XmlInfoBase64, AuthCode, PDFBase64, HASHInfo, Photos, HardType,
     * MacIP and then Ext1 through Ext5 under XMLData, replacing any file at xmlpath. Failures are
     * logged and never thrown.
     */
    public void createUpXmlFile(UpParamsPost param, String xmlpath) {
        File file = new File(xmlpath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e("IOException", "exception in createNewFile() method");
        }
        // we have to bind the new file with a FileOutputStream
        FileOutputStream fileos = null;
        try {
            fileos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", "can't create FileOutputStream");
        }
        // we create a XmlSerializer in order to write xml data
        XmlSerializer serializer = Xml.newSerializer();
        try {
            // we set the FileOutputStream as output for the serializer, using UTF-8 encoding
            serializer.setOutput(fileos, "UTF-8");
            // Write <?xml declaration with encoding (if encoding not null)
            // and standalone flag (if standalone not null)
            serializer.startDocument(null, Boolean.valueOf(true));
            // start the root tag "XMLData"
            serializer.startTag(null, "XMLData");


            serializer.startTag(null, "XmlInfoBase64");
            serializer.text(param.XmlInfoBase64);
            serializer.endTag(null, "XmlInfoBase64");
            serializer.startTag(null, "AuthCode");
            serializer.text(param.AuthCode);
            serializer.endTag(null, "AuthCode");
            // Values are written exactly as given, since nothing here encodes or checks them, so
            // the caller supplies text that is already encoded.
            serializer.startTag(null, "PDFBase64");
            serializer.text(param.PDFBase64);
            serializer.endTag(null, "PDFBase64");
            serializer.startTag(null, "HASHInfo");
            serializer.text(param.HASHInfo);
            serializer.endTag(null, "HASHInfo");
            serializer.startTag(null, "Photos");
            serializer.text(param.Photos);
            serializer.endTag(null, "Photos");
            serializer.startTag(null, "HardType");
            serializer.text(param.HardType);
            serializer.endTag(null, "HardType");
            serializer.startTag(null, "MacIP");
            serializer.text(param.MacIP);
            serializer.endTag(null, "MacIP");
            serializer.startTag(null, "Ext1");
            serializer.text(param.Ext1);
            serializer.endTag(null, "Ext1");
            serializer.startTag(null, "Ext2");
            serializer.text(param.Ext2);
            serializer.endTag(null, "Ext2");
            serializer.startTag(null, "Ext3");
            serializer.text(param.Ext3);
            serializer.endTag(null, "Ext3");
            serializer.startTag(null, "Ext4");
            serializer.text(param.Ext4);
            serializer.endTag(null, "Ext4");
            serializer.startTag(null, "Ext5");
            serializer.text(param.Ext5);
            serializer.endTag(null, "Ext5");
            serializer.endTag(null, "XMLData");

            // and we close the document
            serializer.endDocument();
            // write xml data into the FileOutputStream
            serializer.flush();
            // finally we close the file stream
            fileos.close();

        } catch (Exception e) {

            Log.e("Exception", "error occurred while creating xml file");
        }
    }

    /**
     * Writes the six placement fields x_pos, y_pos, width, height, photo and page_num as text
     * under XMLData, the names parseXML and ParseXMLByPull read back. It uses the same
     * delete-then-create steps and the same log-only error handling as the other writers.
     */
    public void createSocketXmlFile(SocketData param, String xmlpath) {
        File file = new File(xmlpath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e("IOException", "exception in createNewFile() method");
        }
        // we have to bind the new file with a FileOutputStream
        FileOutputStream fileos = null;
        try {
            fileos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", "can't create FileOutputStream");
        }
        // we create a XmlSerializer in order to write xml data
        XmlSerializer serializer = Xml.newSerializer();
        try {
            // we set the FileOutputStream as output for the serializer, using UTF-8 encoding
            serializer.setOutput(fileos, "UTF-8");
            // Write <?xml declaration with encoding (if encoding not null)
            // and standalone flag (if standalone not null)
            serializer.startDocument(null, Boolean.valueOf(true));
            // start the root tag "XMLData"
            serializer.startTag(null, "XMLData");

            // The SocketData fields pass straight to text(), so a page number such as "3" is
            // stored and read back as a string, not a number.
            serializer.startTag(null, "x_pos");
            serializer.text(param.x_pos);
            serializer.endTag(null, "x_pos");
            serializer.startTag(null, "y_pos");
            serializer.text(param.y_pos);
            serializer.endTag(null, "y_pos");
            serializer.startTag(null, "width");
            serializer.text(param.width);
            serializer.endTag(null, "width");
            serializer.startTag(null, "height");
            serializer.text(param.height);
            serializer.endTag(null, "height");
            serializer.startTag(null, "photo");
            serializer.text(param.photo);
            serializer.endTag(null, "photo");
            serializer.startTag(null, "page_num");
            serializer.text(param.page_num);
            serializer.endTag(null, "page_num");


            serializer.endTag(null, "XMLData");

            // and we close the document
            serializer.endDocument();
            // write xml data into the FileOutputStream
            serializer.flush();
            // finally we close the file stream
            fileos.close();

        } catch (Exception e) {

            Log.e("Exception", "error occurred while creating xml file");
        }
    }

    /**
     * Reads SocketData from a stream decoded as UTF-8. Unlike the string parsers, it catches and
     * prints every exception and returns the partly filled object, so a failure looks the same as
     * missing tags. The stream is not closed here, so the caller keeps ownership of it.
     */
    public SocketData parseXML(InputStream path) {
        SocketData mSocketData = new SocketData();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // Passing "UTF-8" makes the parser decode with that encoding rather than detect one
            // from the input.
            parser.setInput(path, "UTF-8");
            // 获取事件类型
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // 获取节点名
                String name = parser.getName();
                switch (eventType) {
                    // 文档开始
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    // 处理开始元素
                    case XmlPullParser.START_TAG:
                        // equalsIgnoreCase lets "X_POS" or "Width" match as well, unlike the exact
                        // matches in the string parsers.
                        if (name.equalsIgnoreCase("x_pos")) {
                            mSocketData.x_pos = parser.nextText();
                        } else if (name.equalsIgnoreCase("y_pos")) {
                            mSocketData.y_pos = parser.nextText();
                        } else if (name.equalsIgnoreCase("width")) {
                            mSocketData.width = parser.nextText();
                        } else if (name.equalsIgnoreCase("height")) {
                            mSocketData.height = parser.nextText();
                        } else if (name.equalsIgnoreCase("photo")) {
                            mSocketData.photo = parser.nextText();
                        } else if (name.equalsIgnoreCase("page_num")) {
                            mSocketData.page_num = parser.nextText();
                        }
                        break;
                    // 处理结束元素
                    case XmlPullParser.END_TAG:

                        break;
                    default:
                        break;
                }
                // 获取下一个事件类型
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Printing the trace is the only trace of the error, and any fields read before the
            // failure stay set in the returned object.
            e.printStackTrace();
        }
        return mSocketData;
    }

    /**
     * Parses the file at path str and reports only whether parsing finished. It returns 0 when the
     * event loop reached END_DOCUMENT, and -1 when the file could not be opened or any exception
     * occurred.
     */
    public int ParseXMLByPull(String str) {
        int result = -1;
        File results = new File(str);
        FileInputStream fis = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A missing file throws FileNotFoundException here, which the outer handler catches,
            // leaving result at -1.
            fis = new FileInputStream(results);
            parser.setInput(fis, "UTF-8");
            // 获取事件类型
            int eventType = parser.getEventType();
            // The inner catch takes only IOException from reading. XmlPullParserException from
            // malformed XML passes to the outer catch, and either way the assignment to 0 below is
            // skipped, so the result stays -1.
            try {
                SocketData mSignature = new SocketData();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // 获取节点名
                    String name = parser.getName();
                    switch (eventType) {
                        // 文档开始
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        // 处理开始元素
                        case XmlPullParser.START_TAG:
                            if (name.equalsIgnoreCase("x_pos")) {
                                mSignature.x_pos = parser.nextText();
                            } else if (name.equalsIgnoreCase("y_pos")) {
                                mSignature.y_pos = parser.nextText();
                            } else if (name.equalsIgnoreCase("width")) {
                                mSignature.width = parser.nextText();
                            } else if (name.equalsIgnoreCase("height")) {
                                mSignature.height = parser.nextText();
                            } else if (name.equalsIgnoreCase("photo")) {
                                mSignature.photo = parser.nextText();
                            } else if (name.equalsIgnoreCase("page_num")) {
                                mSignature.page_num = parser.nextText();
                            }
                            break;
                        // 处理结束元素
                        case XmlPullParser.END_TAG:

                            break;
                        default:
                            break;
                    }
                    // 获取下一个事件类型
                    eventType = parser.next();
                }
                // Reached only when the loop ends normally, so a well-formed file with none of the
                // six tags still yields 0.
                result = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // fis is null when the factory, the parser or the stream failed before it was
            // assigned, so close is attempted only on a stream that was opened, on both the
            // success and failure paths.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
