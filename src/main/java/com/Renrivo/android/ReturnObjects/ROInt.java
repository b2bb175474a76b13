package com.Renrivo.android.ReturnObjects;

public class ROInt extends RO <Integer> {
	/**
	 * Holds super.ok as it stood when the RO constructor finished, shadowing the inherited field.
	 */
	public final boolean ok = super.ok;
	
	public ROInt(Integer _nCode, String _strMessage, Integer _returnInt) {
		super(_nCode, _strMessage, _returnInt);
	}
	/**
	 * Use this constructor to update the Resource Object if everything is ok, fire no Alert etc.
	 * 
	 * @param _returnInt
	 */
	public ROInt(Integer _returnInt) {
		// Code 0 equals ReturnCodes.OK, with an empty message.
		super(Integer.valueOf(0), "", _returnInt);
	}
	public Integer getCode() {
		return super.getCode();
	}
	public String getMessage() {
		return super.getMessage();
	}
	public Integer getInt() {
		return super.getObject();
	}
}
