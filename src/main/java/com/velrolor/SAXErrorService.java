package com.velrolor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用SAX解析错误信息配置文件(ErrorMsg.xml)：
 * &lt;ErrorMsgs&gt;&lt;ErrorMsg&gt;&lt;ErrorCode&gt;-4501&lt;/ErrorCode&gt;&lt;ErrorChinese&gt;…&lt;/ErrorChinese&gt;&lt;/ErrorMsg&gt;…&lt;/ErrorMsgs&gt;
 */
public class SAXErrorService {

	public static List getErrors(InputStream _in) throws IOException, ParserConfigurationException, SAXException {
		final List<ErrorMsg> errors = new ArrayList<ErrorMsg>();
		SAXParserFactory.newInstance().newSAXParser().parse(_in, new DefaultHandler() {
			private ErrorMsg current;
			private final StringBuilder text = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if ("ErrorMsg".equals(qName)) {
					current = new ErrorMsg();
				}
				text.setLength(0);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (current == null) {
					return;
				}
				if ("ErrorCode".equals(qName)) {
					current.setErrorCode(text.toString().trim());
				} else if ("ErrorChinese".equals(qName)) {
					current.setErrorChinese(text.toString().trim());
				} else if ("ErrorMsg".equals(qName)) {
					errors.add(current);
					current = null;
				}
			}
		});
		return errors;
	}
}
