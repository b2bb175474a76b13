/*
 * Pairs a result object with an Integer return code and a message. The main constructor works out
 * once whether the code means success, and the shorter constructors feed into it.
 */
package com.Renrivo.android.ReturnObjects;

/**
 * Base of the Resource Objects: a result together with a return code and a message. The code is
 * ReturnCodes.OK (0) on success; every other code, negative or positive, is an error.
 */
public class RO <T> {
	public final boolean ok;
	private final Integer m_nCode;
	private final String m_strMessage;
	private final T m_returnObject;

	public RO(Integer _nCode, String _strMessage, T _returnObject) {
		m_nCode = _nCode;
		m_strMessage = _strMessage;
		m_returnObject = _returnObject;
		// A null code counts as failure instead of throwing on unboxing; ok is final, so it
		// reflects the code given here and never changes.
		ok = (_nCode != null && _nCode.intValue() == ReturnCodes.OK);
	}

	public RO(Integer _nCode, T _returnObject) {
		// Leaves the message as an empty string, not null.
		this(_nCode, "", _returnObject);
	}

	/**
	 * Use this constructor to update the Resource Object if everything is ok, fire no Alert etc.
	 * 
	 * @param _returnObject
	 */
	public RO(T _returnObject) {
		this(ReturnCodes.OK, "", _returnObject);
	}
	public Integer getCode() {
		return m_nCode;
	}
	public String getMessage() {
		return m_strMessage;
	}
	public T getObject() {
		return m_returnObject;
	}
}
