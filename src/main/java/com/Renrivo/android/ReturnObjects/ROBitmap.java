package com.Renrivo.android.ReturnObjects;

import android.graphics.Bitmap;

public class ROBitmap extends RO <Bitmap> {
	/**
	 * Set after the RO constructor has run; it shadows the inherited field, so it keeps the value
	 * super.ok had then.
	 */
	public final boolean ok = super.ok;
	
	public ROBitmap(Integer _nCode, String _strMessage, Bitmap _returnBitmap) {
		super(_nCode, _strMessage, _returnBitmap);
	}
	
	/**
	 * Use this constructor to update the Resource Object if everything is ok, fire no Alert etc.
	 * 
	 * @param _returnBitmap
	 */
	public ROBitmap(Bitmap _returnBitmap) {
		// Code 0 equals ReturnCodes.OK, paired with an empty message.
		super(Integer.valueOf(0), "", _returnBitmap);
	}
	public Integer getCode() {
		return super.getCode();
	}
	public String getMessage() {
		return super.getMessage();
	}
	public Bitmap getBitmap() {
		return super.getObject();
	}
}
