package com.Renrivo.android.ReturnObjects;

public class ROString extends RO <String> {
	/**
	 * Set once the RO constructor has run, shadowing the inherited field with super.ok's value at
	 * that time.
	 */
	public final boolean ok = super.ok;
	
	public ROString(Integer _nCode, String _strMessage, String _returnString) {
		super(_nCode, _strMessage, _returnString);
	}
	/**
	 * Use this constructor to update the Resource Object if everything is ok, fire no Alert etc.
	 * 
	 * @param _returnString
	 */
	public ROString(String _returnString) {
		// Code 0 (ReturnCodes.OK) with an empty message.
		super(Integer.valueOf(0), "", _returnString);
	}
	public Integer getCode() {
		return super.getCode();
	}
	public String getMessage() {
		return super.getMessage();
	}
	public String getString() {
		return super.getObject();
	}
}
