package com.Renrivo.android.ReturnObjects;

import java.io.InputStream;

public class ROInputStream extends RO <InputStream> {
	/**
	 * A separate field shadowing the inherited one; it captures super.ok right after the RO
	 * constructor completes.
	 */
	public final boolean ok = super.ok;
	
	public ROInputStream(Integer _nCode, String _strMessage, InputStream _returnInputStream) {
		super(_nCode, _strMessage, _returnInputStream);
	}
	/**
	 * Use this constructor to update the Resource Object if everything is ok, fire no Alert etc.
	 * 
	 * @param _returnInputStream
	 */
	public ROInputStream(InputStream _returnInputStream) {
		// Success form: code 0 (ReturnCodes.OK) and an empty message.
		super(Integer.valueOf(0), "", _returnInputStream);
	}
	public Integer getCode() {
		return super.getCode();
	}
	public String getMessage() {
		return super.getMessage();
	}
	public InputStream getInputStream() {
		return super.getObject();
	}
}
