package com.Renrivo.android.ReturnObjects;

import org.w3c.dom.Document;

public class RODoc extends RO <Document> {
	/**
	 * Shadows the inherited ok with the value super.ok had once the RO constructor finished.
	 */
	public final boolean ok = super.ok;
	
	public RODoc(Integer _nCode, String _strMessage, Document _returnDoc) {
		super(_nCode, _strMessage, _returnDoc);
	}
	/**
	 * Use this constructor to update the Resource Object if everything is ok, fire no Alert etc.
	 * 
	 * @param _returnDoc
	 */
	public RODoc(Document _returnDoc) {
		// Code 0 matches ReturnCodes.OK; the message is empty.
		super(Integer.valueOf(0), "", _returnDoc);
	}
	public Integer getCode() {
		return super.getCode();
	}
	public String getMessage() {
		return super.getMessage();
	}
	public Document getDoc() {
		return super.getObject();
	}
}
