package com.Renrivo.android.ReturnObjects;

public class ROBoolean extends RO <Boolean> {
	/**
	 * Initialized only after the RO constructor returns, so it holds super.ok as it stood then.
	 */
	public final boolean ok = super.ok;
	
	public ROBoolean(Integer _nCode, String _strMessage, Boolean _returnBoolean) {
		super(_nCode, _strMessage, _returnBoolean);
	}

	/**
	 * Use this constructor to update the Resource Object if everything is ok, fire no Alert etc.
	 * 
	 * @param _returnBoolean
	 */
	public ROBoolean(Boolean _returnBoolean) {
		// Success shortcut: code 0 (ReturnCodes.OK) and an empty message.
		super(Integer.valueOf(0), "", _returnBoolean);
	}
	public Integer getCode() {
		return super.getCode();
	}
	public String getMessage() {
		return super.getMessage();
	}
	public Boolean getBoolean() {
		return super.getObject();
	}
}
