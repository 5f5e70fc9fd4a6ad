/*
 * Builds and parses the XML strings for two request/response pairs. The two builders each create a
 * fresh DOM, add one child element per request field under a named root, and serialize it to a
 * string. The two parsers read a response string and copy chosen direct children of its root into
 * a new result object by tag name. No state is shared, so the methods can be called in any order.
 * When a caught exception occurs, the builders return null and the parsers return the result
 * object with its fields left at their defaults.
 */
package com.almetix.kgpdfService.solutions;

import android.util.Log;

import com.almetix.kgpdfService.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils implements Constant {

    /**
     * Serializes param into a BDEParams root with nine children, in the order they are appended
     * below. Every element is always present: a guarded field holding "" yields an empty element
     * rather than a missing one, so macId = "" gives <macId/>.
     */
    public static String getBDEParams(BDEParams param) {
        String xmlStr = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder build;
        try {
            build = factory.newDocumentBuilder();
            Document doc = build.newDocument();
            // The default Transformer output keeps the XML declaration, so the version set here
            // appears at the head of the returned string.
            doc.setXmlVersion("1.0");

            Element params = doc.createElement("BDEParams");
            doc.appendChild(params);

            Element businessHellCode = doc.createElement("businessHellCode");
            // Only these guarded fields skip setTextContent for ""; unguarded fields such as
            // appCode are passed to setTextContent as they are.
            if (!"".equals(param.businessHellCode))
                businessHellCode.setTextContent(param.businessHellCode);
            params.appendChild(businessHellCode);

            Element appCode = doc.createElement("appCode");
            appCode.setTextContent(param.appCode);
            params.appendChild(appCode);

            Element areaCode = doc.createElement("areaCode");
            areaCode.setTextContent(param.areaCode);
            params.appendChild(areaCode);

            Element authCode = doc.createElement("authCode");
            authCode.setTextContent(param.authCode);
            params.appendChild(authCode);

            // The tag is written exactly as spelled here, and getBDEExecuteParam uses businessType
            // instead, so the two requests carry differently named elements for this field.
            Element buinessType = doc.createElement("buinessType");
            buinessType.setTextContent(param.buinessType);
            params.appendChild(buinessType);

            Element deviceType = doc.createElement("deviceType");
            if (!"".equals(param.deviceType))
                deviceType.setTextContent(param.deviceType);
            params.appendChild(deviceType);

            Element macId = doc.createElement("macId");
            if (!"".equals(param.macId))
                macId.setTextContent(param.macId);
            params.appendChild(macId);

            Element operatorId = doc.createElement("operatorId");
            if (!"".equals(param.operatorId))
                operatorId.setTextContent(param.operatorId);
            params.appendChild(operatorId);

            Element protocolContext = doc.createElement("protocolContext");
            if (!"".equals(param.protocolContext))
                protocolContext.setTextContent(param.protocolContext);
            params.appendChild(protocolContext);

            // No output properties are set, so this is an identity transform that writes the tree
            // without added indentation.
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer;
            transformer = tf.newTransformer();
            DOMSource source = new DOMSource(doc);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(os);

            transformer.transform(source, result);
            // The bytes are decoded with the platform default charset.
            xmlStr = os.toString();

        } catch (ParserConfigurationException e) {
            // All four handlers only print the trace, so xmlStr stays null and the method returns
            // null.
            e.printStackTrace();
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // This runs after the catches, so on failure it logs the literal text "null".
        Log.v("tbz", "BDEParams xmlStr = " + xmlStr);
        return xmlStr;
    }

    /**
     * Serializes param into a BDEExecuteParam root with fifteen children, in append order. Eight
     * fields (accessoryInfo, accessoryType, signData, signType, optCode, optName, businessHellCode
     * and dataBaseInfo) get no text when they hold "", but their elements are still emitted. The
     * other seven are passed to setTextContent as they are.
     */
    public static String getBDEExecuteParam(BDEExecuteParam param) {
        String xmlStr = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder build;
        try {

            build = factory.newDocumentBuilder();
            Document doc = build.newDocument();
            doc.setXmlVersion("1.0");

            Element params = doc.createElement("BDEExecuteParam");
            doc.appendChild(params);

            Element orderId = doc.createElement("orderId");
            orderId.setTextContent(param.orderId);
            params.appendChild(orderId);

            Element orderDate = doc.createElement("orderDate");
            orderDate.setTextContent(param.orderDate);
            params.appendChild(orderDate);

            Element authTypeCode = doc.createElement("authTypeCode");
            authTypeCode.setTextContent(param.authTypeCode);
            params.appendChild(authTypeCode);

            Element businessType = doc.createElement("businessType");
            businessType.setTextContent(param.businessType);
            params.appendChild(businessType);

            Element accessoryInfo = doc.createElement("accessoryInfo");
            if (!"".equals(param.accessoryInfo))
                accessoryInfo.setTextContent(param.accessoryInfo);
            params.appendChild(accessoryInfo);

            Element accessoryType = doc.createElement("accessoryType");
            if (!"".equals(param.accessoryType))
                accessoryType.setTextContent(param.accessoryType);
            params.appendChild(accessoryType);

            Element PDFInfo = doc.createElement("PDFInfo");
            PDFInfo.setTextContent(param.PDFInfo);
            params.appendChild(PDFInfo);

            Element areaCode = doc.createElement("areaCode");
            areaCode.setTextContent(param.areaCode);
            params.appendChild(areaCode);

            Element appCode = doc.createElement("appCode");
            appCode.setTextContent(param.appCode);
            params.appendChild(appCode);

            Element signData = doc.createElement("signData");
            if (!"".equals(param.signData))
                signData.setTextContent(param.signData);
            params.appendChild(signData);

            Element signType = doc.createElement("signType");
            if (!"".equals(param.signType))
                signType.setTextContent(param.signType);
            params.appendChild(signType);

            Element optCode = doc.createElement("optCode");
            if (!"".equals(param.optCode))
                optCode.setTextContent(param.optCode);
            params.appendChild(optCode);

            Element optName = doc.createElement("optName");
            if (!"".equals(param.optName))
                optName.setTextContent(param.optName);
            params.appendChild(optName);

            Element businessHellCode = doc.createElement("businessHellCode");
            if (!"".equals(param.businessHellCode))
                businessHellCode.setTextContent(param.businessHellCode);
            params.appendChild(businessHellCode);

            Element dataBaseInfo = doc.createElement("dataBaseInfo");
            if (!"".equals(param.dataBaseInfo))
                dataBaseInfo.setTextContent(param.dataBaseInfo);
            params.appendChild(dataBaseInfo);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer;
            transformer = tf.newTransformer();
            DOMSource source = new DOMSource(doc);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(os);

            transformer.transform(source, result);
            xmlStr = os.toString();

        } catch (ParserConfigurationException e) {
            // As in getBDEParams, a failure leaves xmlStr null, and the method returns null.
            e.printStackTrace();
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        Log.v("tbz", "BDEExecuteParam xmlStr = " + xmlStr);
        return xmlStr;

    }

    /**
     * Reads only the direct children of the root element, and keeps templeteMD5 and templeteURL.
     * Whitespace text nodes (named "#text") and any other tags are skipped. If a tag repeats, the
     * later value overwrites the earlier one. A null param makes the StringReader constructor
     * throw NullPointerException, which none of these handlers catch.
     */
    public static BDEParamsResult parseXmlToBDEParamsResult(String param) {

        BDEParamsResult result = new BDEParamsResult();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            StringReader sr = new StringReader(param);
            InputSource is = new InputSource(sr);
            // Malformed input throws SAXException here, before the loop, so the returned result
            // has no field set.
            Document document = builder.parse(is);
            Element root = document.getDocumentElement();
            NodeList nodeList = root.getChildNodes();
            Log.v("tbz", "results length =" + nodeList.getLength());

            for (int i = 0; i < nodeList.getLength(); ++i) {
                Node node = nodeList.item(i);
                String nodeName = node.getNodeName();

                if (nodeName.equals("templeteMD5")) {
                    // getTextContent joins all descendant text, so
                    // <templeteMD5>a<b>c</b></templeteMD5> yields "ac".
                    result.templeteMD5 = node.getTextContent();

                } else if (nodeName.equals("templeteURL")) {
                    result.templeteURL = node.getTextContent();
                    Log.v("tbz", "parseXmlToBDEParamsResult templeteURL = " + result.templeteURL);
                }
            }
            // The same object is returned after a failure, which lets callers test its fields for
            // null without catching anything.
            return result;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same walk as parseXmlToBDEParamsResult, but keeps the direct root children named code and
     * message. A repeated tag keeps its last value, and a parse failure returns the result with
     * both fields unset.
     */
    public static BDEExecuteParamResult parseXmlToBDEExecuteParamResult(String param) {
        BDEExecuteParamResult result = new BDEExecuteParamResult();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            StringReader sr = new StringReader(param);
            InputSource is = new InputSource(sr);
            Document document = builder.parse(is);
            Element root = document.getDocumentElement();
            NodeList nodeList = root.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); ++i) {
                Node node = nodeList.item(i);
                String nodeName = node.getNodeName();
                // an element's own node value is always null; its text lives in the children
                String nodeValue = node.getTextContent();
                if (nodeName.equals("code"))
                    result.code = nodeValue;
                else if (nodeName.equals("message")) {
                    result.message = nodeValue;
                }
            }
            return result;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return result;
    }
}
