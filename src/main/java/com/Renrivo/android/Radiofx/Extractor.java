/*
 * Splits a raw stream title into an interpreter part and a title part, steered by an optional
 * descriptor string of the form "<switch>!<regex>". Extract picks a split strategy from the switch
 * number, then trims spaces, replaces accent marks, drops known filler texts, and applies a
 * per-switch edit in a second pass. Switches 0 and 99 chain descriptors by recursing on the rest
 * text that demountRegex leaves behind. Both outputs are caller-owned StringBuffers that are
 * cleared on entry and capped at _nBufferSize characters by the splitter calls.
 */
package com.Renrivo.android.Radiofx;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Extractor
{
	// Parses regex descriptors of the form "<switch>!<regex>" or "<switch>!<length>!<regex><rest>"
	public class RegExContainer
	{
		private String	m_strRealRegEx		= "";
		private String	m_strRegExRest		= "";
		public int			m_nSwitchNumber		= -1;
		
		public RegExContainer()
		{
		}

		/**
		 * Holds the part after the first "!" once extractSwitchNumber has run, or exactly the
		 * length-limited segment once demountRegex has run.
		 */
		public String getRealRegEx()
		{
			return m_strRealRegEx;
		}

		public String getRegExRest()
		{
			return m_strRegExRest;
		}
		
		/**
		 * An empty descriptor succeeds and keeps switch -1. Because the trailing group is greedy,
		 * "6!a!b" gives switch 6 and regex "a!b". A digit run too large for an int throws inside
		 * valueOf, which is caught and reported as false after a reset.
		 */
		public boolean extractSwitchNumber(String _strRegEx)
		{
			if (_strRegEx.length() <= 0)
			{
				return true;
			}
			try
			{
				Pattern pattern = Pattern.compile("^(\\d+)!(.*)");
				Matcher matcher = pattern.matcher(_strRegEx);
				if (!matcher.matches())
				{
					setCleanUp();
					return false;
				}
				m_nSwitchNumber = (Integer.valueOf(matcher.group(1)).intValue());
				m_strRealRegEx = matcher.group(2);
			}
			catch (Exception e)
			{
				setCleanUp();
				return false;
			}
			return true;
		}
		
		/**
		 * For example, "0!3!a b1!x" gives switch 0, regex "a b" and rest "1!x". A declared length
		 * larger than the remaining text fails, and so does a descriptor without the second
		 * number.
		 */
		public boolean demountRegex(String _strRegEx)
		{
			setCleanUp();
			int nRegExLength = 0;
			try
			{
				Pattern pattern = Pattern.compile("^(\\d+)!(\\d+)!(.*)");
				Matcher matcher = pattern.matcher(_strRegEx);
				if (!matcher.matches())
				{
					setCleanUp();
					return false;
				}
				m_nSwitchNumber = (Integer.valueOf(matcher.group(1)).intValue());
				nRegExLength = Integer.valueOf(matcher.group(2)).intValue();
				if (nRegExLength > matcher.group(3).length())
				{
					setCleanUp();
					return false;
				}
				m_strRealRegEx = matcher.group(3).substring(0, nRegExLength);
				String strTemp = matcher.group(3);
				if (matcher.group(3).length() > nRegExLength) m_strRegExRest = (strTemp.substring(nRegExLength));
				else m_strRegExRest = "";
			}
			catch (Exception e)
			{
				setCleanUp();
				return false;
			}
			return true;
		}

		private void setCleanUp()
		{
			m_strRealRegEx = "";
			m_strRegExRest = "";
			m_nSwitchNumber = -1;
			return;
		}
	}

	/**
	 * Returns false on any failure or exception. A true result with both buffers empty means the
	 * text was recognised as something to discard.
	 */
	public boolean Extract(String _strSourceString, String _strRegEx, int _nBufferSize, StringBuffer _strbufInterpret, StringBuffer _strbufTitel)
	{
		SplitStringByRegex theSplitter = new SplitStringByRegex();
		RegExContainer theRegExContainer = new RegExContainer();
		
		try
		{
			_strbufInterpret.setLength(0);
			_strbufTitel.setLength(0);
			if (_nBufferSize < 1) return false;
			// The buffers have already been cleared above, so an early false leaves both outputs
			// empty.
			if ((_strSourceString.length() <= 0) || (_strbufInterpret == null) || (_strbufTitel == null)) return false;

			if (!theRegExContainer.extractSwitchNumber(_strRegEx)) return false;

			if (_strRegEx.length() > 0)
			{
				// Requires at least one character after the first "!", so "9!" is rejected here.
				int nPosRealRegExStart = _strRegEx.indexOf('!');
				if (nPosRealRegExStart < 0) return false;
				
				++nPosRealRegExStart;
				if (nPosRealRegExStart >= _strRegEx.length()) return false;

				if (theRegExContainer.m_nSwitchNumber == 0)
				{
					// Switch 0 applies the length-limited regex as a substitution and then
					// processes the rest descriptor recursively. If the substitution yields
					// nothing, the original source is used; an empty rest falls through to the
					// default split.
					StringBuffer strbufResult = new StringBuffer("");
					if (!theRegExContainer.demountRegex(_strRegEx)) return false;
					if (!theSplitter.Substitute(_strSourceString, theRegExContainer.getRealRegEx(), _nBufferSize, strbufResult)) return false;
					if (strbufResult.length() > 0) return (Extract(strbufResult.toString(), theRegExContainer.getRegExRest(), _nBufferSize, _strbufInterpret, _strbufTitel));
					else return (Extract(_strSourceString, theRegExContainer.getRegExRest(), _nBufferSize, _strbufInterpret, _strbufTitel));
				}
				else if (theRegExContainer.m_nSwitchNumber == 99)
				{
					// Switch 99 extracts once with the embedded descriptor, joins the two parts as
					// "interpreter - title", and re-extracts that string with the rest descriptor.
					// The joined string is built before the recursive call clears the buffers.
					if (!theRegExContainer.demountRegex(_strRegEx)) return false;
					if (!Extract(_strSourceString, theRegExContainer.getRealRegEx(), _nBufferSize, _strbufInterpret, _strbufTitel)) return false;
					String strNewString = _strbufInterpret.toString() + " - " + _strbufTitel;
					return (Extract(strNewString, theRegExContainer.getRegExRest(), _nBufferSize, _strbufInterpret, _strbufTitel));
				}
			}
						
			if ((_strRegEx.length() > 0) && (theRegExContainer.m_nSwitchNumber == 9))
			{
				// Switch 9 splits at the separator that the descriptor gives after "9!".
				String strNewRegex = "(.*?)(?:" + theRegExContainer.getRealRegEx() + ")(.*?)";
				// The wrapped pattern puts the text before the separator into the interpreter and
				// the text after it into the title.
				if (!theSplitter.SplitString(_strSourceString, strNewRegex, false, _nBufferSize, 2, _strbufInterpret, _strbufTitel)) return false;
			}
			else if ((_strRegEx.length() > 0) && (theRegExContainer.m_nSwitchNumber == 10)
					&& (_strSourceString.charAt(0) == '´') && (_strSourceString.charAt(_strSourceString.length()-1) == '´'))
			{
				StringBuffer strbufNewString = new StringBuffer("");
				theSplitter.SplitString(_strSourceString, "^´ *(.*?) *´$", false, _nBufferSize, 1, strbufNewString);
				if (strbufNewString.toString().contains(":"))
				{
					theSplitter.SplitString(strbufNewString.toString(), "(.*?) *: *(.*?)", true, _nBufferSize, 2, _strbufInterpret, _strbufTitel);
					// A title starting with a quote triggers a re-split that drops the quotes and
					// a trailing "*" from the title. A leading quote on the interpreter instead
					// re-splits with the two outputs swapped, so the first part becomes the title.
					if ((_strbufTitel.toString().startsWith("\"")))
					{
						theSplitter.SplitString(strbufNewString.toString(), "\"? *(.*?) *\"? *: *\"? *(.*?) *\\*? *\"? *", true, _nBufferSize, 2, _strbufInterpret, _strbufTitel);
					}
					else if ((_strbufInterpret.toString().startsWith("\"")))
					{
						theSplitter.SplitString(strbufNewString.toString(), "\"? *(.*?) *\\*? *\"? *: *\"? *(.*?) *\"? *", true, _nBufferSize, 2, _strbufTitel, _strbufInterpret);
					}
					else
					{
						DefaultSplit(theSplitter, strbufNewString.toString(), _nBufferSize, _strbufInterpret, _strbufTitel);
					}
				}
				else
				{
					// Without a colon, the whole unwrapped text becomes the title, cut to
					// _nBufferSize.
					_strbufInterpret.setLength(0);
					_strbufTitel.setLength(0);
					_strbufTitel.append(strbufNewString);
					if (_strbufTitel.length() > _nBufferSize) _strbufTitel.setLength(_nBufferSize);
					else _strbufTitel.trimToSize();
				}
			}
			else if ((_strRegEx.length() > 0) && (theRegExContainer.m_nSwitchNumber == 11))
			{
				// Switch 11 puts the whole source, minus optional accent marks and spaces, into
				// the title and leaves the interpreter empty.
				theSplitter.SplitString(_strSourceString, "^ *´? *(.*?) *´? *$", false, _nBufferSize, 1, _strbufTitel);
				_strbufInterpret.setLength(0);
			}
			else if ((_strRegEx.length() > 0) && ((theRegExContainer.m_nSwitchNumber == 13) || theRegExContainer.m_nSwitchNumber == 14))
			{
				// Switches 13 and 14 use the same separators as the default split but read the
				// first part as the title.
				BackwardsSplit(theSplitter, _strSourceString, _nBufferSize, _strbufInterpret, _strbufTitel);
			}
			else
			{
				DefaultSplit(theSplitter, _strSourceString, _nBufferSize, _strbufInterpret, _strbufTitel);
			}

			// Trims surrounding spaces. A false here aborts the whole extraction.
			if (theSplitter.SplitString(_strbufInterpret.toString(), " *(.*?) *", true, _nBufferSize, 1, _strbufInterpret) == false) return false;
			if (theSplitter.SplitString(_strbufTitel.toString(), " *(.*?) *", true, _nBufferSize, 1, _strbufTitel) == false) return false;

			theSplitter.ReplaceChar(_strbufInterpret, "`", "'");
			theSplitter.ReplaceChar(_strbufInterpret, "´", "'");
			theSplitter.ReplaceChar(_strbufTitel, "`", "'");
			theSplitter.ReplaceChar(_strbufTitel, "´", "'");

			// A match on one of the fixed filler patterns clears both parts and still reports
			// success.
			Pattern pattern = Pattern.compile("NACHRICHTEN.*|.*SENDEPAUSE.*|see our website.*");
			if (pattern.matcher(_strbufInterpret).matches())
			{
				_strbufInterpret.setLength(0);
				_strbufTitel.setLength(0);
				return true;
			}

			// Removes a repeated interpreter prefix from the title, e.g. interpreter "A" and title
			// "A - B" give title "B"; the 3 is the length of " - ".
			if (_strbufTitel.length() > 0 && _strbufInterpret.length() > 0 && _strbufTitel.toString().startsWith(_strbufInterpret.toString() + " - "))
			{
				String strNewTitle = _strbufTitel.substring(_strbufInterpret.length() + 3);
				_strbufTitel.setLength(0);
				_strbufTitel.append(strNewTitle);
			}

			// Strips trailing parenthesised year-like groups such as " (1985)" from the title.
			if (!theSplitter.SplitString(_strbufTitel.toString(), "(.*?)(?: *\\([1,2][0,9][0-9][0-9]\\))*", true, _nBufferSize, 1, _strbufTitel)) return false;
			// Cuts the title at the first of the fixed trailing markers listed in the pattern.
			if (!theSplitter.SplitString(_strbufTitel.toString(), "(.*?)(?:\\-\\).*|www.pop.*|\\(Dance.FM.*)*", true, _nBufferSize, 1, _strbufTitel)) return false;

			if (_strRegEx.length() > 0)
			{
				// Second pass: switches 1 and 2 substitute in the interpreter or the title, 3 and
				// 4 remove matches from them, 5 swaps the two, and 6 re-splits the title into both
				// parts. Switches 7, 8 and 12 discard the result on a match.
				if (theRegExContainer.m_nSwitchNumber == 1)
				{
					theSplitter.Substitute(_strbufInterpret.toString(), theRegExContainer.getRealRegEx(), _nBufferSize, _strbufInterpret);
				}
				else if (theRegExContainer.m_nSwitchNumber == 2)
				{
					theSplitter.Substitute(_strbufTitel.toString(), theRegExContainer.getRealRegEx(), _nBufferSize, _strbufTitel);
				}
				else if (theRegExContainer.m_nSwitchNumber == 3)
				{
					theSplitter.RemoveFromString(_strbufInterpret.toString(), theRegExContainer.getRealRegEx(), _nBufferSize, _strbufInterpret);
				}
				else if (theRegExContainer.m_nSwitchNumber == 4)
				{
					theSplitter.RemoveFromString(_strbufTitel.toString(), theRegExContainer.getRealRegEx(), _nBufferSize, _strbufTitel);
				}
				else if (theRegExContainer.m_nSwitchNumber == 5)
				{
					String strTemp = _strbufTitel.toString();
					_strbufTitel.setLength(0);
					_strbufTitel.append(_strbufInterpret);
					_strbufInterpret.setLength(0);
					_strbufInterpret.append(strTemp);
				}
				else if (theRegExContainer.m_nSwitchNumber == 6)
				{
					theSplitter.SplitString(_strbufTitel.toString(), theRegExContainer.getRealRegEx(), false, _nBufferSize, 2, _strbufInterpret, _strbufTitel);
				}
				else if (theRegExContainer.m_nSwitchNumber == 7)
				{
					pattern = Pattern.compile(theRegExContainer.getRealRegEx());
					if (pattern.matcher(_strbufInterpret).matches())
					{
						_strbufInterpret.setLength(0);
						_strbufTitel.setLength(0);
						return true;
					}
				}
				else if (theRegExContainer.m_nSwitchNumber == 8)
				{
					pattern = Pattern.compile(theRegExContainer.getRealRegEx());
					if (pattern.matcher(_strbufTitel).matches())
					{
						_strbufInterpret.setLength(0);
						_strbufTitel.setLength(0);
						return true;
					}
				}
				else if (theRegExContainer.m_nSwitchNumber == 9)
				{
				}
				else if (theRegExContainer.m_nSwitchNumber == 10)
				{
				}
				else if (theRegExContainer.m_nSwitchNumber == 11)
				{
				}
				else if (theRegExContainer.m_nSwitchNumber == 12)
				{
					// Unlike 7 and 8, switch 12 tests the untouched source and matches the regex
					// anywhere in it.
					pattern = Pattern.compile(".*" + theRegExContainer.getRealRegEx() + ".*");
					if (pattern.matcher(_strSourceString).matches())
					{
						_strbufInterpret.setLength(0);
						_strbufTitel.setLength(0);
						return true;
					}
				}
			}

			// The final trim runs after character replacement because replacement can leave new
			// edge spaces.
			theSplitter.ReplaceASCIIChars(_strbufInterpret);
			theSplitter.ReplaceASCIIChars(_strbufTitel);

			if (theSplitter.SplitString(_strbufInterpret.toString(), " *(.*?) *", true, _nBufferSize, 1, _strbufInterpret) == false) return false;
			if (theSplitter.SplitString(_strbufTitel.toString(), " *(.*?) *", true, _nBufferSize, 1, _strbufTitel) == false) return false;

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Tries " - " first and then a bare "-", splitting at the first occurrence because the leading
	 * group is lazy. If neither matches, the whole source becomes the title, truncated to the
	 * buffer size.
	 */
	private void DefaultSplit(SplitStringByRegex _theSplitter, String _strSourceString, int _nBufferSize, StringBuffer _strbufInterpret, StringBuffer _strbufTitel)
	{
		if (_theSplitter.SplitString(_strSourceString, "(.*?) - (.*)", true, _nBufferSize, 2, _strbufInterpret, _strbufTitel) == true)
		{
			return;
		}
		if (_theSplitter.SplitString(_strSourceString, "(.*?)-(.*)", true, _nBufferSize, 2, _strbufInterpret, _strbufTitel) == true)
		{
			return;
		}
		_strbufTitel.setLength(0);
		_strbufTitel.append(_strSourceString);
		if (_strSourceString.length() > _nBufferSize) _strbufTitel.setLength(_nBufferSize);
		else _strbufTitel.trimToSize();
		return;
	}

	/**
	 * Same as DefaultSplit, but the part before the separator goes to the title and the part after
	 * it to the interpreter. The no-separator fallback still fills only the title.
	 */
	private void BackwardsSplit(SplitStringByRegex _theSplitter, String _strSourceString, int _nBufferSize, StringBuffer _strbufInterpret, StringBuffer _strbufTitel)
	{
		if (_theSplitter.SplitString(_strSourceString, "(.*?) - (.*)", true, _nBufferSize, 2, _strbufTitel, _strbufInterpret) == true)
		{
			return;
		}
		if (_theSplitter.SplitString(_strSourceString, "(.*?)-(.*)", true, _nBufferSize, 2, _strbufTitel, _strbufInterpret) == true)
		{
			return;
		}
		_strbufTitel.setLength(0);
		_strbufTitel.append(_strSourceString);
		if (_strSourceString.length() > _nBufferSize) _strbufTitel.setLength(_nBufferSize);
		else _strbufTitel.trimToSize();
		return;
	}
}
