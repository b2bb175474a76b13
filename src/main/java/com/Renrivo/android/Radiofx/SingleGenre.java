/*
 * Holds one genre as a name and numeric ID, both public and set by the constructor.
 */
package com.Renrivo.android.Radiofx;

public class SingleGenre
{
	public String strGenrename = "";
	public int    nGenreID 	   = -1;
	
	public SingleGenre(String _strGenrename,int _nGenreIDs)
	{
		strGenrename = _strGenrename;
		nGenreID 	 = _nGenreIDs;
	}
	
}
