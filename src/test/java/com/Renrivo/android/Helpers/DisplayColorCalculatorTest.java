/*
 * Checks the colour set DisplayColorCalculator derives from a colour int, once for zero and once
 * for a pure red.
 */
package com.Renrivo.android.Helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DisplayColorCalculatorTest
{
	@Test
	public void colourZeroKeepsTheDefaultBackground()
	{
		ColorSet colorSet = new DisplayColorCalculator().CalculateColorSet(0);
		assertEquals("#30391c", colorSet.getBgHex());
	}

	@Test
	public void colourGivesDarkerBackgroundAndBrighterTextOfTheSameHue()
	{
		// Red is the low byte: 0x0000b4 is a pure red of value 180/255.
		ColorSet colorSet = new DisplayColorCalculator().CalculateColorSet(0x0000b4);
		// 0x5a is 90, half of 180, and 0xfc is 252, 1.4 times 180; the hue stays red, with green
		// and blue at zero.
		assertEquals("#5a0000", colorSet.getBgHex());
		assertEquals("#fc0000", colorSet.getTextHex());
	}
}
