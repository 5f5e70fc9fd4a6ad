/*
 * Builds an invoice-check request XML from form fields with a signed, timestamped ticket, and
 * posts XML over HTTP to an endpoint. buildInvoiceXml also writes the request to
 * invoice_request.xml in external storage and returns the buffer. postSoapRequest sends any given
 * string and returns the text of the getMobileCodeInfoResult element from the response, or a fixed
 * failure string.
 */
package com.pelmetia.util;

import android.os.Environment;
import android.util.Xml;
import android.widget.EditText;

import com.siit_cn.ocr.TicketSigner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

public class InvoiceSoapClient {

	/**
	 * Returns "" when no getMobileCodeInfoResult element exists or parsing fails; if several
	 * appear, the last one wins.
	 */
	private static String parseMobileCodeResult(InputStream is) {
		String result = "";
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(is, "UTF-8"); // 为Pull解析器设置要解析的XML数据

			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("getMobileCodeInfoResult".equals(pullParser.getName())) {
						// nextText moves the parser to the element's end tag, so next() continues
						// after it.
						result = pullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = pullParser.next(); // 进入下一个元素并触发相应事件
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the parsed text on HTTP 200, "发送失败" on any other status, and "Error" on any
	 * exception; an empty result cannot be told apart from a missing element.
	 */
	public static String postSoapRequest(String xml) {

		String result = "";
		try {
			// Uses the platform default charset, which on Android is UTF-8 and matches the
			// declared content type.
			byte[] data = xml.getBytes();
			// The endpoint can be overridden with the system property pelmetia.invoice.url.
			URL url = new URL(System.getProperty("pelmetia.invoice.url", "http://203.0.113.1:8081/CheckInvoice/services/AutoImageCenter.ws"));// 请求地址
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			/* 设置请求参数 */
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/soap+xml; charset=utf-8");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));

			/* 发送请求 */
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(data);

			/* 接收返回信息 */
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				result = parseMobileCodeResult(inputStream);

				System.out.println("result=>" + result.toString());

			} else {
				result = "发送失败";
				System.out.println("发送失败=>");
			}
		} catch (Exception ex) {
			System.out.println("异常：" + ex.toString());
			ex.printStackTrace();
			result = "Error";
		}

		return result;

	}

	/**
	 * Returns null if the output file cannot be opened, because the buffer is only created after
	 * that; a later failure returns the partly built buffer.
	 */
	public static StringBuffer buildInvoiceXml(EditText mInvoiceCodeEv,
			EditText mInvoiceNumberEv, EditText mInvoiceDateYearEv,
			EditText mInvoiceDateMonthEv, EditText mInvoiceDateDayEv,
			EditText mTotalAmountEv) {

		String backXml=null;
		FileOutputStream out = null;
		StringBuffer sbBuffer = null;
		File file = new File(Environment.getExternalStorageDirectory(),
				"invoice_request.xml");
		try {
			out = new FileOutputStream(file);
			sbBuffer = new StringBuffer();
			sbBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

			sbBuffer.append("<params>");
			sbBuffer.append("<safety>");
			sbBuffer.append("<clientcode>");
			sbBuffer.append("ImageCenter");
			sbBuffer.append("</clientcode>");

			sbBuffer.append("<servicecode>");
			sbBuffer.append("CheckInvoice");
			sbBuffer.append("</servicecode>");

			// A 14-digit local timestamp, reused in the signed string below.
			String time = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			sbBuffer.append("<time>" + time + "</time>");

			// The signed input is the timestamp followed by the service code, the client code and
			// the secret, in that order.
			time = time + "CheckInvoice" + "ImageCenter"
					+ "YOUR_TICKET_SECRET";
			backXml = TicketSigner.sign(time);
			sbBuffer.append("<ticket>" + backXml + "</ticket>");

			sbBuffer.append("</safety>");

			sbBuffer.append("<serverbody>");
			sbBuffer.append("<servername>");
			sbBuffer.append("CheckInvoiceImage");
			sbBuffer.append("</servername>");
			sbBuffer.append("<services>");
			sbBuffer.append("<service>");
			sbBuffer.append("<serviceid>");
			sbBuffer.append("1");
			sbBuffer.append("</serviceid>");

			// A fresh random UUID is sent as checkkey with every request.
			String checkKey = java.util.UUID.randomUUID().toString();
			sbBuffer.append("<checkkey>" + checkKey + "</checkkey>");
			sbBuffer.append("<checktype>4</checktype>");

			// Each substring(1, length) drops the first character, so "X1234" becomes "1234"; an
			// empty field throws, the catch below swallows it, and no file is written. Month and
			// day are used whole.
			sbBuffer.append("<invoicecode>"
					+ mInvoiceCodeEv.getText().toString()
							.substring(1, mInvoiceCodeEv.getText().length()) + "</invoicecode>");
			sbBuffer.append("<invoicenumber>"
					+ mInvoiceNumberEv.getText().toString().substring(1, mInvoiceNumberEv.length())
					+ "</invoicenumber>");
			sbBuffer.append("<invoicedate>"
					+ mInvoiceDateYearEv.getText().toString().substring(1, mInvoiceDateYearEv.length())
					+ mInvoiceDateMonthEv.getText().toString()
					+ mInvoiceDateDayEv.getText().toString() + "</invoicedate>");
			sbBuffer.append("<totalamount>"
					+ mTotalAmountEv.getText().toString().substring(1, mTotalAmountEv.length()) + "</totalamount>");

			sbBuffer.append("</service>");
			sbBuffer.append("</services>");
			sbBuffer.append("</serverbody>");

			sbBuffer.append("</params>");

			System.out.println("===>" + sbBuffer.toString());
			try {
				// Written with the default charset; the finally closes the file even if the write
				// throws.
				out.write(sbBuffer.toString().getBytes());
			} finally {
				out.close();
			}
		} catch (Exception ex) {
			// 当异常发生时
			ex.printStackTrace();
		}
		return sbBuffer;
	}
}
