/*
 * Stores and reads string and int settings in the SharedPreferences file named after the app's
 * package; the constructor resolves that name once from the given Context. Each getter and setter
 * reopens the file by that name with access mode 0. Getters fall back to the supplied default.
 * Setters skip an empty key and write synchronously with commit.
 */
package com.Renrivo.android.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	private static final String TAG = "--- Preferences ---";

	Context	m_parentContext; 
	private String m_strPrefs ="";
	int m_nPreferencesAccessMode=0; 
	
	public Preferences(Context _parentContext)
	{
		m_parentContext = _parentContext;
		
		m_strPrefs = m_parentContext.getPackageName();
		
	}
	
	public String getPreference(String _strPreferenceName, String _strDefault)
	{
		String strPreferenceValue=_strDefault;

		SharedPreferences preferences =	m_parentContext.getSharedPreferences(m_strPrefs,m_nPreferencesAccessMode);
		try
		{
			// getString throws ClassCastException when the key holds a non-string value, and the
			// empty catch then returns the default unchanged.
			strPreferenceValue = preferences.getString(_strPreferenceName, _strDefault);	
		}
		catch(Exception ex)
		{
		}
		return strPreferenceValue;
	}

	public void setPreference(String _strPreferenceName, String _strPreferenceValue)
	{
		// An empty key is ignored, while a null key throws NullPointerException because compareTo
		// is called on it.
		if (_strPreferenceName.compareTo("") != 0)
		{
			SharedPreferences prefs = m_parentContext.getSharedPreferences(m_strPrefs,m_nPreferencesAccessMode);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(_strPreferenceName, _strPreferenceValue);
			editor.commit();
		}
	}

	public int getPreference(String _strPreferenceName, int _nDefault)
	{
		int nPref=_nDefault;
		SharedPreferences preferences =	m_parentContext.getSharedPreferences(m_strPrefs,m_nPreferencesAccessMode);
		try
		{
		    // An int read of a key stored as a string fails in the same way and also yields
		    // _nDefault.
		    nPref = preferences.getInt(_strPreferenceName, _nDefault);	
		}
		catch(Exception ex)
		{
		}
		return nPref;
	}

	public void setPreference(String _strPreferenceName, int _nPreferenceValue)
	{
		if (_strPreferenceName.compareTo("") != 0)
		{
			SharedPreferences prefs = m_parentContext.getSharedPreferences(m_strPrefs,m_nPreferencesAccessMode);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(_strPreferenceName, _nPreferenceValue);
			editor.commit();
		}
	}

}
