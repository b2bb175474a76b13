/*
 * Shared integer result codes for the RO return objects. OK is 0, the same code the one-argument
 * RO subclass constructors pass, and every other code is RETURN_CODES_OFFSET times its own
 * multiplier.
 */
package com.Renrivo.android.ReturnObjects;

public interface ReturnCodes {
	public static final int RETURN_CODES_OFFSET = 1000;
	public static final int OK = 0;
	/**
	 * Multipliers run from 101 to 114 but are not declared in order; for example,
	 * NULL_POINTER_EXCEPTION is 1000*101 = 101000. A new code needs an unused multiplier so that
	 * it stays distinct.
	 */
	public static final int CONVERSION_EXCEPTION = RETURN_CODES_OFFSET*103;
	public static final int IO_EXCEPTION = RETURN_CODES_OFFSET*102;
	public static final int NULL_POINTER_EXCEPTION = RETURN_CODES_OFFSET*101;
	public static final int NULL_VALUE = RETURN_CODES_OFFSET*104;
	public static final int STOP_APPLICATION = RETURN_CODES_OFFSET*105;
	public static final int NET_NO_INTERNET_CONNECTION = RETURN_CODES_OFFSET*106;
	public static final int NET_NOT_AN_HTTP_CONNECTION = RETURN_CODES_OFFSET*107;
	public static final int NET_COULD_NOT_CONNECT = RETURN_CODES_OFFSET*108;
	public static final int NET_FILE_NOT_FOUND_404 = RETURN_CODES_OFFSET*109;
	public static final int NET_CLIENT_PROTOCOL_EX = RETURN_CODES_OFFSET*110;
	public static final int XML_COULD_NOT_PARSE= RETURN_CODES_OFFSET*111;
	public static final int XML_TAG_NOT_FOUND = RETURN_CODES_OFFSET*112;
	public static final int DB_SQL_EXCEPTION = RETURN_CODES_OFFSET*113;
	public static final int DB_NOT_OPEN = RETURN_CODES_OFFSET*114;
		
}
