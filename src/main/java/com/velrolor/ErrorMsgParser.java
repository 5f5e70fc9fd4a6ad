/*
 * Reads an error-message XML stream with SAX and turns it into a list of ErrorMsg beans, one for
 * each Error element. Each Error start tag creates a bean. The text of its item, en, ch-zn and
 * ch-zn-desc children goes into the code, English, Chinese and Chinese-description fields, and
 * each Error end tag appends the bean to the list. startDocument creates that list, so the result
 * is filled only by a parse that uses the handler.
 */
package com.velrolor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析错误信息
 * 
 */
class ErrorMsgParser {
	public static List<ErrorMsg> parseErrors(InputStream inputStream) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill in localName, which every handler method
		// compares against.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		ErrorMsgHandler errorMsgHandler = new ErrorMsgHandler();
		parser.parse(inputStream, errorMsgHandler);
		// The stream is closed here, after parse has returned normally.
		inputStream.close();
		return errorMsgHandler.getErrors();
	}

	private static class ErrorMsgHandler extends DefaultHandler {
		private List<ErrorMsg> errors = null;
		private ErrorMsg currentError = null;
		private String currentTag = null;
		private StringBuilder currentText = new StringBuilder();

		public List<ErrorMsg> getErrors() {
			return this.errors;
		}

		@Override
		public void startDocument() throws SAXException {
			this.errors = new ArrayList<ErrorMsg>();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if ("Error".equals(localName)) {
				this.currentError = new ErrorMsg();
			}
			this.currentTag = localName;
			// The text buffer is reset at every start tag, so each child's value holds only its
			// own text.
			this.currentText.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (this.currentTag != null) {
				// SAX may deliver one text node in several chunks. Appending each chunk and
				// setting the field again leaves it holding the full text after the last chunk.
				this.currentText.append(ch, start, length);
				String str = this.currentText.toString();
				if ("item".equals(this.currentTag)) {
					this.currentError.setErrorCode(str);
				} else if ("ch-zn".equals(this.currentTag)) {
					this.currentError.setErrorChinese(str);
				} else if ("en".equals(this.currentTag)) {
					this.currentError.setErrorEnglish(str);
				} else if ("ch-zn-desc".equals(this.currentTag)) {
					this.currentError.setErrorChineseDesc(str);
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if ("Error".equals(localName)) {
				this.errors.add(this.currentError);
				this.currentError = null;
			}
			// Clearing the tag means whitespace that arrives after an end tag, between elements,
			// is ignored.
			this.currentTag = null;
		}
	}
}
