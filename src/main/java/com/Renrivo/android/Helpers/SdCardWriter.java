/*
 * Appends timestamped lines to a named file in the external storage root. Each write reopens the
 * file, prefixes the text with the current HH:mm:ss on a 24-hour clock, ends it with CRLF, then
 * flushes and closes it, so no handle stays open between calls.
 */
package com.Renrivo.android.Helpers;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class SdCardWriter {
	private static final String TAG = "--- SdCardWriter ---";

	private File m_fileRoot=null;
	private File m_fileGpxfile=null;
	private FileWriter m_FileWriter =null;
	private String m_strFileName=""; 
	
	protected SdCardWriter()
	{
	}
	
	public SdCardWriter(String _strFileName)
	{
		m_strFileName = _strFileName;
		
		m_fileRoot = Environment.getExternalStorageDirectory();
		
		// The flag is passed to FileWriter as its append argument, so true appends a line holding
		// only the timestamp.
		WriteToSdCard("",true);
	}
	
	private final Calendar m_cal = Calendar.getInstance(); 
	private int mHour 		= 0;
	private int mMinute 	= 0;
	private int mSeconds 	= 0;
	private String m_strOutput ="";
	public void WriteToSdCard(String _strText, boolean _fOverwriteFile)
	{

		m_fileGpxfile = new File(m_fileRoot, m_strFileName);
		try 
		{
			m_FileWriter = new FileWriter(m_fileGpxfile,_fOverwriteFile);
			m_cal.setTimeInMillis(System.currentTimeMillis());
			mHour 		= m_cal.get(Calendar.HOUR_OF_DAY);
			mMinute 	= m_cal.get(Calendar.MINUTE);
			mSeconds 	= m_cal.get(Calendar.SECOND);
			
			// Example: text "x" written at 9:05:03 in the evening becomes "21:05:03 x\r\n".
			m_strOutput = String.format("%02d:%02d:%02d %s\r\n",
										mHour,mMinute,mSeconds,_strText);		
		
			m_FileWriter.append(m_strOutput);
			m_FileWriter.flush();
			m_FileWriter.close();
 
		} 
		catch (IOException e) 
		{
			try
			{
				m_FileWriter.close();
			}
			catch (Exception e2)
			{
			}
		}
	}

}
