package com.Renrivo.android.RadioPlayer;

import com.Renrivo.android.ReturnObjects.ROBoolean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;

/**
 * 
 * Die Klasse URLConnector bildet Schnittstellen-Methoden ähnlich java.net.HttpURLConnection nach.
 *
 */

public class URLConnector extends Thread
{
	//------ Debug Statics -----------

	private  static final String TAG  				= "--- URLConnector ---";
	private static final int m_nClassCode = -202000;
	private static final int m_nMaxRedirects = 20;
	
	//------ Properties -----------
	
	private URL 								m_theURL								= null;
	private int 								m_nSocketTimeout 						= 15000;
	private	String 								m_strUrlBase 							= "";
	private String 								m_strUrlPath 							= "";
	private int									m_nServerPort							= 80;
	private StringBuffer 						m_strbufRequestHeader 					= null;
	private Socket 								m_sRadioServerSocket 					= null;
	private BufferedInputStream 				m_isRadioServerIn 						= null;
	private BufferedOutputStream				m_osRadioServerOut 						= null;					
	private int									m_nResponseCode 						= -1;
	private HashMap<String, String> 			m_hashHeader	 						= null;
	private StringBuffer						m_strbufHeaderFromRadioServer			= null;
	private boolean								m_fRequestMetaData						= false;

	//------------------------------------------------------------------------------------------------

	/**
	 * Der Constructor
	 * 
	 * @param _fRequestMetaData ob ICY Metadaten angefordert werden sollen
	 */

	public URLConnector( boolean _fRequestMetaData )
    {
		m_hashHeader						= new HashMap<String, String>();
		m_strbufHeaderFromRadioServer		= new StringBuffer( "" );
		m_strbufRequestHeader 				= new StringBuffer( "" );
		m_fRequestMetaData					= _fRequestMetaData;
	}
	
	//------------------------------------------------------------------------------------------------

	/**
	 * initObject setzt einen neuen Stream (für URL Redirects), bzw. den Beginn
	 */
	
	public ROBoolean initObject( String _strURL )
	{
		// Resets all state and closes any previous connection, which lets one instance be reused
		// across redirects.
		cleanUp();
		try
		{
			m_theURL 					= new URL( _strURL );
		}
		catch( MalformedURLException mue )
		{
			return new ROBoolean( m_nClassCode-1 , mue.toString() , false ); 
		}
			
		setRequestHeader();
		return new ROBoolean( true );
	}

	//------------------------------------------------------------------------------------------------

	/**
	 * cleanUp, ähnlich des Destructors, der aber nicht existiert, räumt die Server-Verbindungen auf
	 */

	public void cleanUp()
	{
		m_strbufRequestHeader.setLength(0);
		m_hashHeader.clear();
		m_strbufHeaderFromRadioServer.setLength( 0 );
		m_nResponseCode							= -1;
		m_strUrlBase 							= "";
		m_strUrlPath 							= "";
		m_nServerPort							= 80;

		// Each close has its own try, so one failure does not leave the later stream or the socket
		// open.
		try
		{		
			if( m_isRadioServerIn != null )
				m_isRadioServerIn .close();
		}
		catch( Exception e ){}
		m_isRadioServerIn 						= null;
		
		try
		{
			if( m_osRadioServerOut != null )
				m_osRadioServerOut.close();
		}
		catch( Exception e ){}		
		m_osRadioServerOut						= null;

		try
		{
			if( m_sRadioServerSocket != null )
				m_sRadioServerSocket.close();
		}
		catch( Exception e ){}
		m_sRadioServerSocket 					= null;
	}

	//------------------------------------------------------------------------------------------------
	/**
	 * setRequestHeader erzeugt den HTTP Request
	 */
	
	public void setRequestHeader()
	{
		m_strUrlBase 			= m_theURL.getHost();
		// getFile keeps the query string, so "/stream?x=1" is sent unchanged.
		m_strUrlPath 			= m_theURL.getFile();
		m_nServerPort			= m_theURL.getPort();
		
		if( m_strUrlPath.length() <= 0 )
			m_strUrlPath = "/";

		// getPort returns -1 when the URL has no explicit port, so 80 is used.
		if( m_nServerPort < 0 )
			m_nServerPort = 80;		
		
		m_strbufRequestHeader.setLength(0);
		m_strbufRequestHeader.append( "GET "+ m_strUrlPath +" HTTP/1.1" + "\r\n" );

		if( m_fRequestMetaData )
			m_strbufRequestHeader.append( "Icy-MetaData:1" + "\r\n" );		

		m_strbufRequestHeader.append( "Host: " + m_strUrlBase + "\r\n" );
		
		m_strbufRequestHeader.append( "User-Agent: CORE/6.506.4.1 OpenCORE/2.02 (Linux;Android 2.0)" + "\r\n" );
		m_strbufRequestHeader.append( "Connection: Close" + "\r\n" );
		// Die Leerzeile, die den Header beendet, hängt connectToRadioServerSocket an, so dass
		// addRequestProperty davor noch Zeilen anfügen kann.
	}

	//------------------------------------------------------------------------------------------------

	/**
	 * addRequestProperty fügt eigene Header Properties dem Request hinzu
	 */

	public void addRequestProperty( String _strName , String _strValue )
	{
		m_strbufRequestHeader.append( _strName + ": " + _strValue + "\r\n" );
	}

	//------------------------------------------------------------------------------------------------

	/**
	 * setSocketTimeout setzt Timeout für Ansprechen des 1. ICY Servers
	 */
	
	public void setSocketTimeout( int _nTimeout )
	{
		m_nSocketTimeout = _nTimeout;	
	}

	//------------------------------------------------------------------------------------------------

	/**
	 * connect verbindet sich mit RadioServer und führt evtl. einen URL Redirect durch.
	 * 
	 * @return Das ROBoolean wird true zurückgeben, wenn die Connection erfolgreich war (HTTP 200). Bei einem false 
	 * kann im Errormessage-Property ein schwererer Fehler sein.
	 */

	public ROBoolean connect()
	{
		return connect( 0 );
	}

	private ROBoolean connect( int _nRedirects )
	{
		ROBoolean ro_bool 						= connectToRadioServerSocket();

		if( ro_bool.ok )
		{
			ro_bool								= fetchHeaderFields();

			if( ro_bool.ok )
			{
				// Only 200 counts as success. Every code from 301 to 307 is treated as a redirect.
				if( m_nResponseCode == 200 )
					ro_bool 					= new ROBoolean( true );
				else if( m_nResponseCode >= 301 && m_nResponseCode <= 307 )
				{
					// _nRedirects counts the redirects already followed, so at most 20 are
					// followed and the 21st fails with m_nClassCode-9.
					if( _nRedirects >= m_nMaxRedirects )
						return new ROBoolean( m_nClassCode-9 , "Too many redirects" , false );

					// This is "" when the header is missing. new URL("") then fails, and
					// initObject returns m_nClassCode-1. A relative location is resolved against
					// the current URL.
					String strNewLocation 		= getHeaderField( "location" );

					try
					{
						if( strNewLocation.length() > 0 )
							strNewLocation		= new URL( m_theURL , strNewLocation ).toString();
					}
					catch( MalformedURLException mue ){}

					// initObject runs cleanUp first, which closes the current socket before the
					// next request is built.
					ro_bool 					= initObject( strNewLocation );

					ro_bool						= ro_bool.ok ? connect( _nRedirects + 1 ) : ro_bool;
				}
				else
					ro_bool 					= new ROBoolean( m_nClassCode-2 , "Unhandled response code" , false );
			}
		}

		return ro_bool;
	}
	
	//------------------------------------------------------------------------------------------------

	/**
	 * getInputStream gibt dem Caller den InputStream zum RadioServer zurück 
	 * 
	 * @return Ein InputStream
	 */
	
	public InputStream getInputStream()
	{
		// This is null until connect succeeds and again after cleanUp. After connect it is
		// positioned just past the header block.
		return m_isRadioServerIn;
	}
	
	//------------------------------------------------------------------------------------------------

	/**
	 *  getHeaderForMediaPlayer gibt die vom RadioServer empfangenen Header Zeilen (ohne icy-name) zurück
	 *  
	 *  @return alle Headerzeilen als String
	 */

	public String getHeaderForMediaPlayer()
	{
		return m_strbufHeaderFromRadioServer.toString();
	}

	//------------------------------------------------------------------------------------------------

	/**
	 * fetchHeaderFields liest Statuszeile und Header Felder vom RadioServer
	 */

	private ROBoolean fetchHeaderFields()
	{
		try
		{
			// This is null when the stream has already ended. toLowerCase then throws, and the
			// catch reports m_nClassCode-5.
			String strLine = readHeaderLine( m_isRadioServerIn );
			
			// A status line like "ICY 200 OK" is rewritten to "HTTP/1.1 200 OK" so that the check
			// below and the header copy for the media player both see HTTP form.
			if( strLine.toLowerCase().indexOf( "icy " ) == 0 )
				strLine = "HTTP/1.1 " + strLine.substring( 4, strLine.length() );

			m_strbufHeaderFromRadioServer.append( strLine + "\r\n" );

			if( strLine.length() > 0 )
			{
				int nIndex = strLine.indexOf( " " );
				
				// The code sits between the first and second space, so "HTTP/1.1 302 Found" gives
				// "302". A status line without a reason phrase, like "HTTP/1.1 200", fails this
				// test.
				if( strLine.toLowerCase().startsWith( "http" ) && nIndex >= 0 && strLine.indexOf( " " , nIndex+1 ) >= 0 )
				{
					String strResponseCode = strLine.substring( nIndex + 1 , strLine.indexOf( " ", nIndex + 1 ) );
					
					try
					{
						// If parsing fails, m_nResponseCode stays -1, and connect then reports an
						// unhandled response code.
						m_nResponseCode 				= Integer.parseInt( strResponseCode );
					}
					catch( Exception exc ){} // Server sendet keine Nummer? Dann bleibt m_nResponseCode unverändert
					
					while( true )
					{
						strLine = readHeaderLine( m_isRadioServerIn );
						
						if( strLine == null )
							break;
						
						// icy-name lines are left out of the media player copy but still stored in
						// m_hashHeader. The blank line is copied too, so the copy ends with an
						// empty line.
						if( ! strLine.toLowerCase().contains( "icy-name" ) )
							m_strbufHeaderFromRadioServer.append( strLine + "\r\n" );

						if( strLine.length() == 0 )
							break;

						nIndex = strLine.indexOf( ":" ); 
						
						if( nIndex > 0 )
						{
							String strKey 		= strLine.toLowerCase().substring( 0 , nIndex );
							String strValue 	= strLine.substring( nIndex+1 , strLine.length() );

							m_hashHeader.put( strKey.trim() , strValue.trim() );
						}
					}
				}
				else
					return new ROBoolean( m_nClassCode-3 , "Error parsing response code, first header line was \"" + strLine + "\"" , false );
			}
			else
				return new ROBoolean( m_nClassCode-4 , "Header Daten vom Radioserver waren leer!" , false );
		}
		catch( Exception ioe )
		{
			return new ROBoolean( m_nClassCode-5 , ioe.toString() , false );
		}

		return new ROBoolean( true );
	}

	//------------------------------------------------------------------------------------------------

	/**
	 * getHeaderField versucht ein geladens Header Feld zurückzugeben, falls nicht vorhanden wird  ""
	 * zurückgegeben
	 * 
	 * @param _strHeaderFieldName der gesuchte Name des Feldes, also Content-Length: 1234 käme "content-length"
	 * 
	 * @return der Wert des Header Feldes
	 */
	
	public String getHeaderField( String _strHeaderFieldName )
	{
		// The name is lower-cased to match the keys stored by fetchHeaderFields.
		return m_hashHeader.containsKey( _strHeaderFieldName.toLowerCase() ) ? m_hashHeader.get( _strHeaderFieldName.toLowerCase() ) : "";
	}

	//------------------------------------------------------------------------------------------------

	/**
	 * connectToRadioServerSocket
	 * 
	 * Internal verbindet sich diese Methode zum RadioServer Socket, sendet den Request und handelt 
	 * Fehler zurück
	 * 
	 * @return ROBoolean mit Erfolg oder Fehlercode
	 */
	
	private ROBoolean connectToRadioServerSocket()
	{
		ROBoolean rob = null;
        m_strbufRequestHeader.append("\r\n"); // Leerzeile beendet den Header
	
		try
		{
			m_sRadioServerSocket = new Socket();
			// bind(null) picks an ephemeral local port and address.
			m_sRadioServerSocket.bind( null );
			m_sRadioServerSocket.connect( new InetSocketAddress( m_strUrlBase , m_nServerPort ) , m_nSocketTimeout );
		}
		catch( Exception excIO )
		{
			try
			{
				m_sRadioServerSocket.close();
			}
			catch( Exception e ){}
			m_sRadioServerSocket = null;
			return new ROBoolean( m_nClassCode-6 , excIO.toString() , false ); 
		}
		
		if( m_sRadioServerSocket != null )
		{			
			try
			{
				// The same timeout bounds both the connect and every later read, including reads
				// on the stream from getInputStream.
				m_sRadioServerSocket.setSoTimeout( m_nSocketTimeout );
				// The stream must be a BufferedInputStream because readHeaderLine relies on mark
				// and reset, which a raw socket stream does not support.
				m_isRadioServerIn = new BufferedInputStream( m_sRadioServerSocket.getInputStream() );
				m_osRadioServerOut = new BufferedOutputStream( m_sRadioServerSocket.getOutputStream() );
	
				// MediaPlayer Request weiterleiten an RadioServer
	
				byte [] baMediaPlayerRequest 	= m_strbufRequestHeader.toString().getBytes();
				int nMediaPlayerRequestLength 	= Array.getLength(baMediaPlayerRequest);
	
				m_osRadioServerOut.write( baMediaPlayerRequest, 0, nMediaPlayerRequestLength );
				m_osRadioServerOut.flush();  
			}
			catch( Exception exconn )
			{
				return new ROBoolean( m_nClassCode-7 , exconn.toString() , false );
			} 
			
			rob = new ROBoolean( true );
		}
		else
			rob = new ROBoolean( m_nClassCode-8 , "RadioServerSocket war null!" , false );

		return rob;
	}

	//  --------------------------------------------------------------------------------------------

	/**
	 * 
	 * readHeaderLine liest eine textuelle Header Zeile bis CR, LF, 0 oder Streamende.
	 * 
	 * @param _isIn der Stream, aus dem gelesen wird
	 * @return die Zeile ohne \r\n, oder null, wenn der Stream bereits zu Ende ist
	 */

	private String readHeaderLine( InputStream _isIn )
	{
		int c = -1;
		StringBuffer data = new StringBuffer("");
		
		try
		{
			// Peek at one byte so that the end of the stream (null) can be told apart from an
			// empty line (""), which ends the header block.
			_isIn.mark(1);
			
			if( _isIn.read() == -1 )
				return null;

			_isIn.reset();

			while( true )
			{
				c = _isIn.read();

				if( c < 0 || c == 0 || c == '\n' || c == '\r' )
				{
					// CR LF counts as one terminator. After a lone CR the next byte is pushed back
					// and starts the next line.
					if( c == '\r' )
					{
						_isIn.mark(1);
						
						if( _isIn.read() != '\n' )
							_isIn.reset();
					}

					break;
				}
				else
					data.append( (char)c );
			}
		}
  	    catch( Exception ioex ){}

  	    // If an exception occurs, such as a read timeout, the text read so far is returned. An
  	    // empty result ends the header loop as if a blank line had arrived.
  	    return data.toString();
   	}
}
