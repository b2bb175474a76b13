/*
 * Derives a background and text colour pair from one packed int colour by going through HSV.
 * CalculateColorSet unpacks red, green and blue from the low three bytes and converts them with
 * RGBtoHSV. It then rebuilds RGB with HSVtoRGB at a changed brightness: half the source value for
 * the background, and a raised value capped at 1 for the text. Hue and saturation pass through
 * unchanged, so both colours keep the source tint.
 */
package com.Renrivo.android.Helpers;

public class DisplayColorCalculator {
	
	private class ColorSetHSV {
		/** Hue [0,360], -1 if undefined */
		public float m__flHue = 0;
		/** Saturation [0,1] */ 
		public float m__flSat = 0;
		/** Value / Brightness [0,1] */
		public float m__flVal = 0;
	}
	private class ColorSetRGB {
		/** Red [0,1] */
		public float m__flRed = 0;
		/** Green [0,1] */ 
		public float m__flGreen = 0;
		/** Blue [0,1] */
		public float m__flBlue = 0;
	}
	/**
	 * Value is the largest channel, saturation is the spread divided by it, and hue is the offset
	 * within the largest channel's sector times 60, wrapped into [0,360). Black yields hue -1. A
	 * nonzero grey has zero spread, so its hue is 0/0 (NaN), which HSVtoRGB never reads because
	 * saturation is 0.
	 */
	private ColorSetHSV RGBtoHSV(float _flRed, float _flGreen, float _flBlue)
	{
		ColorSetHSV returnSet = new ColorSetHSV();
		float flMin = Math.min(Math.min(_flRed, _flGreen), _flBlue);
		float flMax = Math.max(Math.max(_flRed, _flGreen), _flBlue);
		returnSet.m__flVal = flMax;
		float flDelta = flMax - flMin;
		if( flMax != 0 ) {
			returnSet.m__flSat = flDelta / flMax;
			if( _flRed == flMax ) {
				returnSet.m__flHue = ( _flGreen - _flBlue ) / flDelta;
			} else {
				if( _flGreen == flMax )
					returnSet.m__flHue = 2 + ( _flBlue - _flRed ) / flDelta;
				else
					returnSet.m__flHue = 4 + ( _flRed - _flGreen ) / flDelta;
			}
			// Pure green (0,1,0) gives 2 + (0-0)/1 = 2, times 60 is 120.
			returnSet.m__flHue *= 60;
			// A red-dominant colour with more blue than green goes negative: (1,0,0.5) gives -0.5
			// * 60 = -30, wrapped to 330.
			if( returnSet.m__flHue < 0 )
				returnSet.m__flHue += 360;
		} else {
			returnSet.m__flSat = 0;
			returnSet.m__flHue = -1;
		}
		return returnSet;
	}
	
	private ColorSetRGB HSVtoRGB(float _flHue, float _flSat, float _flVal)
	{
		ColorSetRGB returnSet = new ColorSetRGB();
		float flRed = 0;
		float flGreen = 0;
		float flBlue = 0;
		if( _flSat == 0 ) {
			flRed = _flVal;
			flGreen = _flVal;
			flBlue = _flVal;
		} else {
			// The sector index picks which channel is full, which is rising (t) and which is
			// falling (q), with p as the floor. Sector 5 and anything above it, such as hue
			// exactly 360, take the default case.
			_flHue /= 60;
			int nSectorIndex = (int)Math.floor(_flHue);
			float flFraction = _flHue - nSectorIndex;
			float flP = _flVal*( 1-_flSat );
			float flQ = _flVal*( 1-_flSat*flFraction );
			float flT = _flVal*( 1-_flSat*( 1-flFraction ) );
			switch( nSectorIndex ) {
			case 0:
				flRed = _flVal;
				flGreen = flT;
				flBlue = flP;
				break;
			case 1:
				flRed = flQ;
				flGreen = _flVal;
				flBlue = flP;
				break;
			case 2:
				flRed = flP;
				flGreen = _flVal;
				flBlue = flT;
				break;
			case 3:
				flRed = flP;
				flGreen = flQ;
				flBlue = _flVal;
				break;
			case 4:
				flRed = flT;
				flGreen = flP;
				flBlue = _flVal;
				break;
			default:
				flRed = _flVal;
				flGreen = flP;
				flBlue = flQ;
				break;
			}
		}
		returnSet.m__flRed = flRed;
		returnSet.m__flGreen = flGreen;
		returnSet.m__flBlue = flBlue;
		return returnSet;
	}
	
	public ColorSet CalculateColorSet(int _newcolor)
	{
		ColorSet returnSet = new ColorSet();
		// calculate background colour from image color
		// initialize r,g,b
		float newr = 0;
		float newv = 0;
		float newg = 0;
		float newb = 0;
		// A zero colour skips unpacking, so the ColorSet's own default background serves as the
		// source colour.
		if ( _newcolor != 0 ){
			// Red sits in the lowest byte, green in the next and blue in the third, and the top
			// byte is ignored; 0x0000FF gives red 255. newr is a float, so the float overload of
			// setBgRed receives a [0,1] fraction.
			newr = _newcolor & 0x000000FF;
			newg = (_newcolor >> 8) & 0x000000FF;
			newb = (_newcolor >> 16) & 0x000000FF;
			returnSet.setBgRed(newr / 255);
			returnSet.setBgGreen(newg / 255);
			returnSet.setBgBlue(newb / 255);
		}
		ColorSetHSV hsvSet = RGBtoHSV(returnSet.getBgRed(),returnSet.getBgGreen(),returnSet.getBgBlue());
		newv = Math.max(hsvSet.m__flVal / 2, 0);
		// Only a real source colour is darkened; with 0 the default background stays as is, while
		// its HSV still seeds the text colour.
		if ( _newcolor != 0 ) {
			ColorSetRGB rgbSetBg = HSVtoRGB(hsvSet.m__flHue, hsvSet.m__flSat, newv);
			returnSet.setBgRed(rgbSetBg.m__flRed);
			returnSet.setBgGreen(rgbSetBg.m__flGreen);
			returnSet.setBgBlue(rgbSetBg.m__flBlue);
		}
		
		if ( _newcolor != 0 )
			newv = Math.min(1, hsvSet.m__flVal * 1.3F);
		else
			newv = Math.min(1, hsvSet.m__flVal + 0.3F);
		if ( _newcolor != 0 )
			newv = Math.min( 1, hsvSet.m__flVal * 1.4F);
		else
			newv = Math.min( 1, hsvSet.m__flVal + 0.4F);
		// Worked case for 0x0000FF: HSV is hue 0, saturation 1, value 1. The background used value
		// 0.5 and became (0.5,0,0); the text uses min(1, 1.4) = 1 and becomes (1,0,0).
		ColorSetRGB rgbSetText = HSVtoRGB(hsvSet.m__flHue, hsvSet.m__flSat, newv);
		returnSet.setTextRed(rgbSetText.m__flRed);
		returnSet.setTextGreen(rgbSetText.m__flGreen);
		returnSet.setTextBlue(rgbSetText.m__flBlue);
		return returnSet;
	}

}
