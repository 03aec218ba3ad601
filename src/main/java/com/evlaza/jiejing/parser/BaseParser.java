/*
 * Base for SAX handlers: each instance owns one ResponseObject, which subclasses fill and callers
 * read through getRespObject.
 */
package com.evlaza.jiejing.parser;

import org.xml.sax.helpers.DefaultHandler;

import com.evlaza.jiejing.model.ResponseObject;

/**
 * XML返回值的SAX解析基类，解析结果放在ResponseObject里
 */
public class BaseParser extends DefaultHandler {

	protected ResponseObject mRespObject = new ResponseObject();

	public ResponseObject getRespObject() {
		return mRespObject;
	}
}
