/*
 * Narrows RO to a byte array result that getByteArray hands back, alongside the inherited code and
 * message.
 */
package com.Renrivo.android.ReturnObjects;

public class ROByteArray extends RO <byte[]> {
	/**
	 * Set after the RO constructor has run; it shadows the inherited field, so it keeps the value
	 * super.ok had then.
	 */
	public final boolean ok = super.ok;
	
	public ROByteArray(Integer _nCode, String _strMessage, byte[] _returnByteArray) {
		super(_nCode, _strMessage, _returnByteArray);
	}
	
	/**
	 * Use this constructor to update the Resource Object if everything is ok, fire no Alert etc.
	 * 
	 * @param _returnByteArray
	 */
	public ROByteArray(byte[] _returnByteArray) {
		// Code 0 equals ReturnCodes.OK, paired with an empty message.
		super(Integer.valueOf(0), "", _returnByteArray);
	}
	/**
	 * getCode and getMessage only pass on the values RO stored.
	 */
	public Integer getCode() {
		return super.getCode();
	}
	public String getMessage() {
		return super.getMessage();
	}
	/**
	 * Returns the same array reference the constructor was given.
	 */
	public byte[] getByteArray() {
		return super.getObject();
	}
}
