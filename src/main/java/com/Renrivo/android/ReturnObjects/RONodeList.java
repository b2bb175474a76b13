package com.Renrivo.android.ReturnObjects;

import org.w3c.dom.NodeList;

public class RONodeList extends RO <NodeList> {
	/**
	 * Captures super.ok after the RO constructor has run; this field shadows the inherited one.
	 */
	public final boolean ok = super.ok;
	
	public RONodeList(Integer _nCode, String _strMessage, NodeList _returnNodeList) {
		super(_nCode, _strMessage, _returnNodeList);
	}
	/**
	 * Use this constructor to update the Resource Object if everything is ok, fire no Alert etc.
	 * 
	 * @param _returnNodeList
	 */
	public RONodeList(NodeList _returnNodeList) {
		// Success shortcut: code 0 equals ReturnCodes.OK; the message is empty.
		super(Integer.valueOf(0), "", _returnNodeList);
	}
	public Integer getCode() {
		return super.getCode();
	}
	public String getMessage() {
		return super.getMessage();
	}
	public NodeList getNodeList() {
		return super.getObject();
	}
}
