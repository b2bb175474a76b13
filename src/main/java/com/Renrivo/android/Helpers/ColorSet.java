/*
 * Holds a text colour and a background colour as red, green and blue channels, stored as floats in
 * [0,1], and turns them into "#rrggbb" strings. Int setters scale a 0..255 channel by 1/255, while
 * float setters store the value as given. Each *Hex getter maps its channel back to 0..255 and
 * renders at least two lowercase hex digits, and getTextHex and getBgHex join three of those. Text
 * starts black, and the background starts at channels 48, 57 and 28 out of 255 until a setter
 * changes it.
 */
package com.Renrivo.android.Helpers;

public class ColorSet {
	private float m_flTextRed = 0;
	private float m_flTextGreen = 0;
	private float m_flTextBlue = 0;
	
	private float m_flBgRed = (float)48 / (float)255;
	private float m_flBgGreen = (float)57 / (float)255;
	private float m_flBgBlue = (float)28 / (float)255;
			
	/**
	 * Takes a channel on the 0..255 scale, so 255 becomes 1.0f and 0 becomes 0.
	 */
	public void setTextRed(int _nRed) {
		if ( _nRed != 0 )
			m_flTextRed = (float)_nRed / (float)255;
		else
			m_flTextRed = 0;
	}
	
	/**
	 * Stores the value unscaled, so the caller must already pass a fraction in [0,1], as
	 * DisplayColorCalculator does.
	 */
	public void setTextRed(float _flTextRed) {
		m_flTextRed = _flTextRed;
	}
	
	public float getTextRed(){
		return m_flTextRed;
	}

	/**
	 * The product is truncated, not rounded: 1.0f gives 255 and "ff", while 0.5f gives 127.5,
	 * which becomes 127 and "7f".
	 */
	public String getTextRedHex() {
		String strColor = Integer.toHexString((int)(m_flTextRed * 255));
		// Integer.toHexString drops leading zeros, so values below 16 are padded, turning "5" into
		// "05".
		while ( strColor.length() < 2 )
			strColor = new StringBuilder("0").append(strColor).toString();
		return strColor;
	}

	public void setBgRed(int _nRed) {
		if ( _nRed != 0 )
			m_flBgRed = (float)_nRed / (float)255;
		else
			m_flBgRed = 0;
	}
	
	public void setBgRed(float _flBgRed) {
		m_flBgRed = _flBgRed;
	}
	
	public float getBgRed(){
		return m_flBgRed;
	}

	public String getBgRedHex() {
		String strColor = Integer.toHexString((int)(m_flBgRed * 255));
		while ( strColor.length() < 2 )
			strColor = new StringBuilder("0").append(strColor).toString();
		return strColor;
	}

	public void setTextGreen(int _nGreen) {
		if ( _nGreen != 0 )
			m_flTextGreen = (float)_nGreen / (float)255;
		else
			m_flTextGreen = 0;
	}
	
	public void setTextGreen(float _flTextGreen) {
		m_flTextGreen = _flTextGreen;
	}
	
	public float getTextGreen(){
		return m_flTextGreen;
	}

	public String getTextGreenHex() {
		String strColor = Integer.toHexString((int)(m_flTextGreen * 255));
		while ( strColor.length() < 2 )
			strColor = new StringBuilder("0").append(strColor).toString();
		return strColor;
	}

	public void setBgGreen(int _nGreen) {
		if ( _nGreen != 0 )
			m_flBgGreen = (float)_nGreen / (float)255;
		else
			m_flBgGreen = 0;
	}

	public void setBgGreen(float _flBgGreen) {
		m_flBgGreen = _flBgGreen;
	}
	
	public float getBgGreen(){
		return m_flBgGreen;
	}

	public String getBgGreenHex() {
		String strColor = Integer.toHexString((int)(m_flBgGreen * 255));
		while ( strColor.length() < 2 )
			strColor = new StringBuilder("0").append(strColor).toString();
		return strColor;
	}

	public void setTextBlue(int _nBlue) {
		if ( _nBlue != 0 )
			m_flTextBlue = (float)_nBlue / (float)255;
		else
			m_flTextBlue = 0;
	}
	
	public void setTextBlue(float _flTextBlue) {
		m_flTextBlue = _flTextBlue;
	}
	
	public float getTextBlue(){
		return m_flTextBlue;
	}

	public String getTextBlueHex() {
		String strColor = Integer.toHexString((int)(m_flTextBlue * 255));
		while ( strColor.length() < 2 )
			strColor = new StringBuilder("0").append(strColor).toString();
		return strColor;
	}

	public void setBgBlue(int _nBlue) {
		if ( _nBlue != 0 )
			m_flBgBlue = (float)_nBlue / (float)255;
		else
			m_flBgBlue = 0;
	}

	public void setBgBlue(float _flBgBlue) {
		m_flBgBlue = _flBgBlue;
	}
	
	public float getBgBlue(){
		return m_flBgBlue;
	}

	public String getBgBlueHex() {
		String strColor = Integer.toHexString((int)(m_flBgBlue * 255));
		while ( strColor.length() < 2 )
			strColor = new StringBuilder("0").append(strColor).toString();
		return strColor;
	}

	/**
	 * Concatenates the channels after "#" in red, green, blue order, so all channels at 1.0f give
	 * "#ffffff".
	 */
	public String getBgHex(){
		return new StringBuilder("#").append(getBgRedHex()).append(getBgGreenHex()).append(getBgBlueHex()).toString();
	}

	/**
	 * Same layout as getBgHex but built from the text channels; a fresh ColorSet gives "#000000"
	 * because each 0 channel renders as "0" padded to "00".
	 */
	public String getTextHex(){
		return new StringBuilder("#").append(getTextRedHex()).append(getTextGreenHex()).append(getTextBlueHex()).toString();
	}	
}
