/*
 * Feeds Extractor.Extract a source text and a regex spec, and reads back the interpret and title
 * buffers. An empty spec means the default split, and "N!..." picks a numbered switch.
 */
package com.Renrivo.android.Radiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The metadata splitter: Extractor with SplitStringByRegex. */
public class ExtractorTest
{
	private static String[] extract(String _strSource, String _strRegEx)
	{
		StringBuffer strbufInterpret = new StringBuffer();
		StringBuffer strbufTitel = new StringBuffer();
		// A false return fails the test; the result is {interpret, title}, which the asserts join
		// with "|".
		assertTrue(new Extractor().Extract(_strSource, _strRegEx, 1024, strbufInterpret, strbufTitel));
		return new String[] { strbufInterpret.toString(), strbufTitel.toString() };
	}

	@Test
	public void defaultSplitPrefersSpacedDashAndTrims()
	{
		// The spaced " - " wins over the hyphen inside "Jay-Z", and both parts lose their
		// surrounding spaces.
		assertEquals("Jay-Z|Song", String.join("|", extract(" Jay-Z  -  Song ", "")));
		assertEquals("A|B", String.join("|", extract("A-B", "")));
		assertEquals("|Only a title", String.join("|", extract("Only a title", "")));
	}

	@Test
	public void switchZeroSubstitutesThenSplitsTheResult()
	{
		String strRegEx = "(.*) \\(live\\)";
		// The spec becomes "0!13!(.*) \(live\)", with the regex length between the two '!' marks.
		// Group 1, "Band - Song", replaces the text and is then split.
		assertEquals("Band|Song", String.join("|", extract("Band - Song (live)", "0!" + strRegEx.length() + "!" + strRegEx)));
	}

	@Test
	public void switchFiveSwapsInterpretAndTitle()
	{
		assertEquals("Artist|Title", String.join("|", extract("Title - Artist", "5!x")));
	}

	@Test
	public void switchNineSplitsAtItsSeparatorAndOptionalGroupsMayStayOut()
	{
		assertEquals("Artist|Title", String.join("|", extract("Artist / Title", "9! / ")));
		assertEquals("Artist|", String.join("|", extract("Artist", "6!(.*?)(?: - (.*))?")));
		assertEquals("Artist|Song", String.join("|", extract("Artist - Song []", "4! ?\\[(live)?\\]")));
	}

	@Test
	public void yearTagIsCutAndNewsBlanksBoth()
	{
		assertEquals("Artist|Song", String.join("|", extract("Artist - Song (1999)", "")));
		assertEquals("|", String.join("|", extract("NACHRICHTEN - 12 Uhr", "")));
	}
}
