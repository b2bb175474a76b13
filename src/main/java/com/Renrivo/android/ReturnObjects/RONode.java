package com.Renrivo.android.ReturnObjects;

import org.w3c.dom.Node;

public class RONode extends RO <Node> {
	/**
	 * Shadowing copy of super.ok, taken once the RO constructor has returned.
	 */
	public final boolean ok = super.ok;
	
	public RONode(Integer _nCode, String _strMessage, Node _returnNode) {
		super(_nCode, _strMessage, _returnNode);
	}
	/**
	 * Use this constructor to update the Resource Object if everything is ok, fire no Alert etc.
	 * 
	 * @param _returnNode
	 */
	public RONode(Node _returnNode) {
		// Passes code 0 (ReturnCodes.OK) and an empty message.
		super(Integer.valueOf(0), "", _returnNode);
	}
	public Integer getCode() {
		return super.getCode();
	}
	public String getMessage() {
		return super.getMessage();
	}
	public Node getNode() {
		return super.getObject();
	}
}
