package com.Renrivo.android.Radiofx;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//! \brief A class that can handle packed data by abstracting some
//! routines using more or less 'obscure' (call it cryptic...) regular 
//! expressions (RegEx).
public class SplitStringByRegex
{
	//! Analyzes <code>_strStringToSplit</code> and splits that string into sub strings,
	//! usind the RegEx in <code>_strRegEx</code>. It's resulting sub strings (one per
	//! group of the RegEx) are returned in the array <code>_strbufResultArray</code>.
	//! @param[in] _strStringToSplit String that should be matched
	//! @param[in] _strRegEx RegEx that should be used
	//! @param[in] _fDefaultRestToNull Determines whether the remaining StringBuffers 
	//!            should be cleared
	//! @param[in] _nBufferSize Max. size of a sub string
	//! @param[in] _nNoOfBuffers_ignored Ignored; the length of <code>_strbufResultArray</code> is used
	//! @param[out] _strbufResultArray 
	//! @return 'true' if everything was ok, 'false' else
	public boolean SplitString(
			String       _strStringToSplit, 
			String       _strRegEx, 
			boolean      _fDefaultRestToNull, 
			int          _nBufferSize,
			int          _nNoOfBuffers_ignored,
			StringBuffer... _strbufResultArray)
	{
		int nUsedBuffers = 0;
		boolean fReturnValue = false;
	
		int nNoOfBuffers = _strbufResultArray.length;
		
		// Reset (=empty) all the targets 
		for (int nIter = 0; nIter < nNoOfBuffers; nIter++)
		{
			// All buffers are emptied first, so they are empty after any 'false' return. Every
			// buffer must be non-null.
			_strbufResultArray[nIter].setLength(0);
		}
	
		// At least one output string is necessary, and each string has length>=2
		if (nNoOfBuffers >= 1 && _nBufferSize >= 2)
		{	
			Pattern regex;
			try
			{
				regex = Pattern.compile(_strRegEx);
			}
			catch (Exception theExc)
			{
				// Regarding the arguments, especially the regEx, we return
				// 'false' due to a malformed regEx.
				fReturnValue = false;
				return fReturnValue;
			}
	
			Matcher regexMatcher = regex.matcher(_strStringToSplit);
	
			// The regex must match the whole input. Group n goes to buffer n-1, cut to
			// _nBufferSize chars (group "abcdef" with size 4 gives "abcd"). Groups beyond the last
			// buffer are dropped.
			if (regexMatcher.matches())
			{
				fReturnValue = true;
				
				for (int nIter = 1; nIter <= regexMatcher.groupCount(); nIter++)
				{
					// Our buffers are full; break out the loop,
					// as we cannot copy more than that...
					if (nUsedBuffers >= nNoOfBuffers)
					{
						fReturnValue = true;
						break;
					}
					
					// The amount of characters to copy
					int nNoOfCharsToCopy = regexMatcher.end(nIter) - regexMatcher.start(nIter);
	
					// We may adjust that value to our buffer's size
					if (nNoOfCharsToCopy > _nBufferSize)
					{
						nNoOfCharsToCopy = _nBufferSize;
					}
	
					// A group that took no part in the match gives an empty string.
					if (regexMatcher.group(nIter) != null)
						_strbufResultArray[nIter-1].append(regexMatcher.group(nIter).substring(0, nNoOfCharsToCopy));
					_strbufResultArray[nIter-1].trimToSize();
	
					nUsedBuffers++;
				}
			}
			else
			{
				fReturnValue = false;
			}
	
			// So, all the remaining StringBuffers should be reset to '0', too.
			if (_fDefaultRestToNull)
			{
				// Set all remaining targets to blank
				for (int nIter = nUsedBuffers; nIter < nNoOfBuffers; nIter++)
				{
					_strbufResultArray[nIter].setLength(0);
				}
			}
			else
			{
				// Else, don't touch the remaining buffers!
			}
		}
		else
		{
			fReturnValue = false;
		}
	
		return fReturnValue;
	}

	//! Gets the input string, and a RegEx, and returns the concatenation of all matched groups,
	//! cut to a maximum length of <code>_nBufferSize</code>.	
	public boolean Substitute(
			String  _strSourceString,
			String  _strRegEx,
			int  _nBufferSize,
			StringBuffer _strbufResult)
	{
		boolean fReturnValue = false;
	
		// Below 2 it returns false and leaves _strbufResult untouched.
		if (_nBufferSize < 2)
		{
			fReturnValue = false;
		}
		else
		{
			_strbufResult.setLength(0);
	
			Pattern regex;
			try
			{
				regex = Pattern.compile(_strRegEx);
			}
			catch (Exception theExc)
			{
				// Return 'false' due to a malformed RegEx.
				fReturnValue = false;
				return fReturnValue;
			}
	
			Matcher regexMatcher = regex.matcher(_strSourceString);
	
			// A non-matching input still returns true, with an empty result.
			if (regexMatcher.matches())
			{
				for (int nIter = 1; nIter <= regexMatcher.groupCount(); nIter++)
				{
					if (regexMatcher.group(nIter) != null)
						_strbufResult.append(regexMatcher.group(nIter));
				}
			}
	
			_strbufResult.trimToSize();
			// Example: "(a+)-(b+)" on "aa-bbb" with size 4 gives "aabbb", cut to "aabb".
			if (_strbufResult.length() > _nBufferSize)
			{
				_strbufResult.setLength(_nBufferSize);
			}
			fReturnValue = true;
		} // if (_nBufferSize > 1) {...} ...
	
		return fReturnValue;
	}

	public void ReplaceChar(StringBuffer _strbufSourceString, String _strCharToBeReplaced, String _chNewChar)
	{
		if ((_strCharToBeReplaced.length() <= 0) || (_chNewChar.length() <= 0))
		{
			return;
		}
		
		// Only the first char of each argument is used.
		String chToBeReplaced = _strCharToBeReplaced.substring(0, 1);
		String chNewChar      = _chNewChar.substring(0, 1);

		// Equal chars would be found again at the same position and loop forever.
		if (chToBeReplaced.compareTo(chNewChar) == 0)
		{
			return;
		}

		for (;;)
		{
			int nPos;
			if ((nPos = _strbufSourceString.indexOf(chToBeReplaced)) < 0)
			{
				break;
			}
			
			// Each pass searches again from the start; replace() changes the buffer in place.
			_strbufSourceString = _strbufSourceString.replace(nPos, nPos+1, chNewChar);
		}
		
		return;
	}
	
	//! Removes every match of <code>_strRegEx</code> from <code>_strSourceString</code>, keeping 
	//! the text before and after each match. The result is cut to a maximum of 
	//! <code>_nBufferSize</code> chars.
	public void RemoveFromString(String _strSourceString, String _strRegEx, int _nBufferSize, 
			StringBuffer _strbufResult)
	{
		// Group 1 is the lazy text before the first match and the last group is the rest. Groups
		// inside _strRegEx shift the numbers, hence groupCount() for the last one.
		final String gUnwantedStuff_1 = "(.*?)(" + _strRegEx + ")(.*)";
		boolean fTestFinished = false;

		_strbufResult.setLength(0);
		// Seeded with the source, so with a size below 2 or a bad regex the result is the source,
		// uncut.
		_strbufResult.append(_strSourceString);
		
		if (_nBufferSize >= 2)
		{
			String strSourceString = _strSourceString;
			Pattern regex;
			Matcher regexMatcher;

			try
			{
				regex = Pattern.compile(gUnwantedStuff_1);
			}
			catch (Exception theExc)
			{
				return;
			}

			do // endless while #1...
			{
				regexMatcher = regex.matcher(strSourceString);

				if (!regexMatcher.matches())
				{
					break;
				}

				// So, the regex matches the string. But all of the inner groups 
				// may contain only empty strings. Then the resulting string
				// would not get smaller, so we stop here.
				fTestFinished = true;
				// If every group of the match is empty, nothing would be removed; stopping avoids
				// an endless loop on regexes that match the empty string.
				for (int nIter = 2; nIter < regexMatcher.groupCount(); nIter++)
				{
					if (regexMatcher.group(nIter) != null && regexMatcher.group(nIter).length() > 0)
					{
						fTestFinished = false;
					}
				}

				if (fTestFinished)
				{
					break;
				}

				// Keep only the text before and after the match...
				_strbufResult.setLength(0);
				_strbufResult.append(regexMatcher.group(1));
				_strbufResult.append(regexMatcher.group(regexMatcher.groupCount()));

				// Match again on the shortened text; e.g. "a--b--c" with "-+" gives "ab--c", then
				// "abc".
				strSourceString = _strbufResult.toString();
			}
			while (!fTestFinished);

			// If the result is TOO big...
			if (_strbufResult.length() > _nBufferSize)
			{
				_strbufResult.setLength(_nBufferSize);
			}
			
			// So, if we come up to this, return the result String with a maximum size of 
			// _nBufferSize bytes.
			else
			{
				_strbufResult.trimToSize();
			}
		}	// if (_nBufferSize > 1) {...} ...
	}

	//!	Replaces (numerical) ASCII codes of form e.g. <code>\&amp;#32;</code> by its decoded ASCII char.
	public void ReplaceASCIIChars(StringBuffer _chSourceString)
	{
		// Needs a literal backslash before "&#", e.g. a\&#65;b becomes aAb. The greedy first group
		// makes the last occurrence get replaced first.
		final String gUnwantedStuff_3 = "(.*)(?:\\\\&#)(\\d+);(.*)";
		
		Pattern regex;
		try
		{
			regex = Pattern.compile(gUnwantedStuff_3);
		}
		catch (Exception theExc)
		{
			return;
		}

		boolean fReplaceAgain;
		do // while there are any ASCII characters left that are to be replaced...
		{
			Matcher regexMatcher = regex.matcher(_chSourceString);

			if (regexMatcher.matches())
			{		
				fReplaceAgain = true;
								
				int nTheCharValue = Integer.valueOf(regexMatcher.group(2));
				// Codes below 32, above 255, or ISO control chars (127 to 159) become a space.
				if (((nTheCharValue < 32) || nTheCharValue > 255) || Character.isISOControl(nTheCharValue))
				{
					nTheCharValue = 32;
				}
				
				// So, concatenate the result string and return it back to _chSourceString.
				String strTemp = (new StringBuilder()).append(regexMatcher.group(1))
				.append((char)nTheCharValue).append(regexMatcher.group(3)).toString();
				
				_chSourceString.setLength(0);
				// Each pass shortens the buffer, so the loop ends even if a decoded char forms a
				// new code.
				_chSourceString.append(strTemp);
			}
			else
			{
				fReplaceAgain = false;
			}
		}
		while (fReplaceAgain);
	}	
	
}
