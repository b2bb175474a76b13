/*
 * Relays an internet radio stream to the media player through a local server socket, removing the
 * in-band ICY metadata blocks and broadcasting their text as it goes. The thread's run first
 * connects upstream through URLConnector and reads the icy-metaint header, then
 * startMediaPlayerWrapper binds the port, asks MediaPlayerWrapper to play from it, accepts the
 * player's connection, consumes its request header and answers with the stream header. The main
 * loop then copies audio bytes to the player until stopRunning sets the flag or an error occurs.
 * Every failure goes through handleException, which sets a negative error code that getErrorCode
 * reports and clears isRunning.
 */
package com.Renrivo.android.RadioPlayer;

import android.app.Service;
import android.content.Intent;
import android.os.Build;

import com.Renrivo.android.Radiofx.R;
import com.Renrivo.android.Radiofx.globals;
import com.Renrivo.android.ReturnObjects.ROBoolean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;


public class StreamingProxy extends Thread
{
	/**
	 * In milliseconds, the same unit m_nTimeout holds after setTimeout converts from seconds.
	 */
	public  final static int DEFAULT_TIMEOUT						= 10000;

	private static final String TAG = "--- StreamingProxy ---";

	/**
	 * Base of every error code: handleException subtracts the step's error number, so error 3
	 * gives -203003.
	 */
	private static final int m_nClassCode 							= -203000;

	private ServerSocket m_sMediaPlayerServerSocket					= null;
	private Socket m_sMediaPlayerSocket								= null;
	/**
	 * The server socket binds this port, and the same port is passed to MediaPlayerWrapper.play so
	 * the player connects to it.
	 */
	private int m_nLocalMediaPlayerPort								= 7219;

	private int m_nTimeout											= DEFAULT_TIMEOUT;
	
	private MediaPlayerWrapper m_theMediaplayerWrapper				= null;

	private String m_strUrl;

	private URLConnector m_theURLConnector							= null;
	
	private boolean m_fIsRunning									= false;
	
	private int m_nErrorCode										= 0;
	
	private Service m_theCallingService								= null;
	
	private boolean m_fRequestMetaData								= false;
	
	private int m_nChannelId										= -1;
	
	private BufferedInputStream m_serverIn							= null;
	
	/**
	 * Written by stopRunning from another thread; run checks it between steps, so a stop takes
	 * effect only after a blocking read or accept returns.
	 */
	private boolean m_fStopRunning									= false;

	/**
	 * Both player streams are replaced each time startMediaPlayerWrapper accepts a new connection.
	 */
	private BufferedInputStream m_bisVomMediaPlayer					= null;
	
	private BufferedOutputStream m_bosZumMediaPlayer				= null;

	/**
	 * Taken from URLConnector during setup and sent again on every new player connection.
	 */
	private String m_strMediaPlayerHeader							= "";
	
	private int m_nBufferSize										= 12000;



	/**
	 * Only stores its arguments; nothing connects until the thread is started.
	 */
	public StreamingProxy(Service _theCallingService, String _strUrl, MediaPlayerWrapper _theMediaplayerWrapper, boolean _fRequestMetaData, int _nChannelId)
	{
		m_strUrl = _strUrl;
		m_theMediaplayerWrapper = _theMediaplayerWrapper;
		m_theCallingService = _theCallingService;
		m_fRequestMetaData = _fRequestMetaData;
		m_nChannelId = _nChannelId;
	}
	
	/**
	 * Resets the error code to 0, so a stop that makes a read fail is not reported as an error by
	 * getErrorCode.
	 */
	public void stopRunning()
	{
		m_fStopRunning = true;
		m_nErrorCode = 0;
	}
	
	/**
	 * Closes the accepted socket before the listening one, ignores close errors and nulls both, so
	 * a second call does nothing; startMediaPlayerWrapper calls it first so the port can be bound
	 * again.
	 */
	public synchronized void closeMediaPlayerSocket()
	{
		if(m_sMediaPlayerSocket != null)
		{
			try
			{
				m_sMediaPlayerSocket.close();
			}
            catch (IOException e1)
            {
            }
		
			m_sMediaPlayerSocket = null;
		}
		
		if(m_sMediaPlayerServerSocket != null)
		{
			try
			{
				m_sMediaPlayerServerSocket.close();
			}
            catch (IOException e1)
            {
            }
		
			m_sMediaPlayerServerSocket = null;
		}		
	}
	
	/**
	 * Takes seconds, so 15 becomes 15000 ms; run hands the value to URLConnector at startup, so it
	 * must be called before the thread starts.
	 */
	public void setTimeout(int _nTimeout)
	{
		m_nTimeout = _nTimeout * 1000;
	}


	public void run()
	{
		final int streamBuffer = 4096;
		final int metaDataBuffer = 256;
		
		byte[] baInputBuf = null;

		int iMetaInt = 0;
		int nInputBufLen = 0;
		int nNoOfMetaBytesRead;
		int nNoOfMp3BytesRead = 0, nMetaBufSize = metaDataBuffer;
		byte[] bufMetaData = null;
		int nMp3DataLength = 0;
		int nDataReadByteCount = 0;
		
		
		
		try
		{
			baInputBuf = new byte[streamBuffer];
			bufMetaData = new byte[metaDataBuffer];
			
			m_fIsRunning = true;

			m_theURLConnector = new URLConnector(m_fRequestMetaData);
			ROBoolean ro_bool = m_theURLConnector.initObject(m_strUrl);
			
			if(ro_bool.ok == false)
			{
				handleException(null,"Initialisierung des URLConnector Objects schlug fehl!",2,false);
				return;
			}

			m_theURLConnector.setSocketTimeout(m_nTimeout);
			
			ro_bool = m_theURLConnector.connect();

			if(ro_bool.ok == false)
			{
				handleException(null,"Connect des URLConnector Objects schlug fehl!",3,false);
				return;
			}

			// The icy-metaint value is the number of audio bytes between metadata blocks; an empty
			// value leaves iMetaInt at 0, and every read then goes straight to the player.
			String strMetaInt = m_theURLConnector.getHeaderField("icy-metaint");
			
			if(strMetaInt.length() > 0)
			{
				iMetaInt = Integer.valueOf(strMetaInt);
			}
			
			m_serverIn = new BufferedInputStream(m_theURLConnector.getInputStream(), m_nBufferSize);
			
			// A stop that arrives during connecting ends the thread quietly, without an error
			// code.
			if(m_fStopRunning)
			{
				m_theURLConnector.cleanUp();
				m_fIsRunning = false;
				return;		
			}
			
			
			m_strMediaPlayerHeader = m_theURLConnector.getHeaderForMediaPlayer();
			
			// Blocks until the player connects and the header exchange is done.
			if(startMediaPlayerWrapper() == false) return;
		}

		catch (Exception e)
		{
			handleException(null,"------------ unbekannte Exception 3.1!!! " + e.toString(),(17 ),false);
			return;			
		}
			
		try
		{

		while(m_fStopRunning == false)
		{
			try
			{
				// nInputBufLen is always 0, so each read fills the buffer from its start.
				nNoOfMetaBytesRead = m_serverIn.read(baInputBuf, nInputBufLen, baInputBuf.length);
			}
			catch (Exception e)
			{
				/** A stop closes the stream, so a failing read is expected in that case. */
				try
				{
					if(m_fStopRunning == true) break;

					nNoOfMetaBytesRead = m_serverIn.read(baInputBuf, nInputBufLen, baInputBuf.length);
				}
				catch (Exception e2)
				{
					handleException(e,"",16,false);
					return;
				}

				handleException(e,"",8,false);
				return;
			}

			nDataReadByteCount += nNoOfMetaBytesRead;

			if(m_fStopRunning) break;

			if(iMetaInt > 0)
			{
				// nNoOfMp3BytesRead counts audio bytes since the last block; if this read crosses
				// the boundary, the length byte sits at iMetaInt minus that count. Example:
				// metaint 8192 with 6000 counted and 4096 read gives 10096 > 8192, so the length
				// byte is at index 2192.
				if( (nNoOfMp3BytesRead + nNoOfMetaBytesRead) > iMetaInt)
				{
					int nMetaDataLengthIndex = iMetaInt - nNoOfMp3BytesRead;
					byte bMetaInfoLength = baInputBuf[nMetaDataLengthIndex];

					// The length byte counts 16-byte units, so 3 means 48 bytes of text and 0
					// means no text this time.
					int nMetaInfoLength = 16 * (bMetaInfoLength & 0xFF);

					try
					{
					    // restart the player if it stopped on its own
					    if (android.os.Build.VERSION.SDK_INT>7){
					        // A player that stopped by itself is stopped and the whole socket
					        // handshake is redone before writing; if that fails, handleException
					        // has already set the error, and the loop ends.
					        if(m_theMediaplayerWrapper.getStatus() == globals.eMediaPlayerStati.AUTOSTOPPED)
					        {
					            closeMediaPlayerSocket();
					            m_theMediaplayerWrapper.stop();
					            if(startMediaPlayerWrapper() == false) break;
					        }
					    }
						// Only the audio before the length byte goes to the player.
						m_bosZumMediaPlayer.write(baInputBuf, 0, nMetaDataLengthIndex);

					}
					catch (Exception e1)
					{
						if(handleException(e1,"",9,true))
						{
							return;
						}
					}

					// The buffer grows to fit the largest block seen so far and never shrinks.
					if(nMetaInfoLength + 1 > nMetaBufSize)
					{
						nMetaBufSize = nMetaInfoLength + 1;
						bufMetaData = new byte[nMetaBufSize];
					}

					int i;
					// Filled with spaces so that bytes left over past a shorter block disappear in
					// the later trim.
					for(i=0;i<bufMetaData.length;i++)
					{
						bufMetaData[i] = 0x20;
					}

					
					// Text bytes that arrived in this read after the length byte.
					int nMetaDataLengthDownloaded = nNoOfMetaBytesRead - nMetaDataLengthIndex - 1;

					if(m_fStopRunning) break;

					// The block runs past this read, so the part already received is copied and
					// the rest is read from the server straight into bufMetaData.
					if(nMetaInfoLength > nMetaDataLengthDownloaded)
					{
						String strMetaDataToBeDownloadedText = " ne " + String.valueOf(nMetaDataLengthDownloaded) + " ";
						
						System.arraycopy(baInputBuf, nMetaDataLengthIndex+1, bufMetaData, 0, nMetaDataLengthDownloaded);

						int nNoOfMetaDataRead = nMetaDataLengthDownloaded;
						int nNoOfMetaDataToRead;

						nNoOfMetaDataToRead = nMetaInfoLength - nMetaDataLengthDownloaded;

						// This local copy hides the field, so the break below sees the flag as it
						// was when the inner loop ended.
						boolean m_fStopRunning;
						try
						{
							// read the rest of the meta data block directly from the stream
							while (this.m_fStopRunning == false
									&& nNoOfMetaDataToRead > 0)
							{
								nNoOfMetaBytesRead = m_serverIn.read(bufMetaData, nNoOfMetaDataRead, nNoOfMetaDataToRead);

								if (nNoOfMetaBytesRead >= nNoOfMetaDataToRead)
									break;

								nNoOfMetaDataRead += nNoOfMetaBytesRead;

								nNoOfMetaDataToRead -= nNoOfMetaBytesRead;
							}

							m_fStopRunning = this.m_fStopRunning;
						}
						catch (Exception e)
						{
							try
							{
								m_serverIn = null;
							}
							catch (Exception e3)
							{
								handleException(e, "", 15, false);
								return;
							}

							handleException(e, "", 10, false);
							return;
						}


						if(m_fStopRunning) break;

						// The next read starts right after the block, so the audio count starts
						// again at zero.
						nNoOfMp3BytesRead = 0;

					}
					else
					{
						if(m_fStopRunning == true) break;

						try
						{
							System.arraycopy(baInputBuf, nMetaDataLengthIndex+1, bufMetaData, 0, nMetaInfoLength);
						}
						catch(Exception e)
						{
							handleException(e,"",14,false);
							return;
						}


						// Continuing the example, a 48-byte block at index 2192 puts audio at
						// 2241, so 4096 - 2241 = 1855 bytes are written and become the new count.
						int nSecondMp3PartIndex = nMetaDataLengthIndex + nMetaInfoLength + 1;
						nNoOfMp3BytesRead = nNoOfMetaBytesRead - nSecondMp3PartIndex;

						if(m_fStopRunning) break;

					    if (android.os.Build.VERSION.SDK_INT>7){
					        if(m_theMediaplayerWrapper.getStatus() == globals.eMediaPlayerStati.AUTOSTOPPED)
					        {
					            closeMediaPlayerSocket();
					            m_theMediaplayerWrapper.stop();
					            if(startMediaPlayerWrapper() == false) break;
					        }
					    }

						try
						{
							m_bosZumMediaPlayer.write(baInputBuf, nSecondMp3PartIndex, nNoOfMp3BytesRead);
						}
						catch (Exception e1)
						{
							if(handleException(e1,"",11,true))
							{
								return;
							}
						}
					}

					if(m_fStopRunning) break;

					if(nMetaInfoLength > 0)
					{
						// Each byte becomes a char from 0 to 255, with CR and LF turned into
						// spaces; a negative byte such as -23 first becomes 0xFFE9, and adding 256
						// wraps it to 0xE9.
						char[] chaMetaData = new char[bufMetaData.length];

						for(i = 0; i<bufMetaData.length; i++)
						{
							if(bufMetaData[i] == 0x0A || bufMetaData[i] == 0x0D)
								bufMetaData[i] = 0x20;

							chaMetaData[i] = (char)bufMetaData[i];

							if(bufMetaData[i] < 0)
								chaMetaData[i] += 256;
						}
						
						String strMetaData = new String(chaMetaData).trim();

						if(m_fStopRunning) break;
						
						// The channel id is sent along so receivers can tell which channel's title
						// changed.
						Intent intent = new Intent();
						intent.setAction(m_theCallingService.getString(R.string.intent_filter_name_stream_tag_changed));
						intent.putExtra("MetaData", strMetaData);
						intent.putExtra("ChannelId", m_nChannelId);

						m_theCallingService.getApplicationContext().sendBroadcast(intent);
					}

					nDataReadByteCount = 0;
				}
				else
				{
					// The read ends before the next block, so all of it is audio.
					nNoOfMp3BytesRead += nNoOfMetaBytesRead;
					
					try
					{
						if(m_fStopRunning == false)
						{
                            if (android.os.Build.VERSION.SDK_INT>7){
                                if(m_theMediaplayerWrapper.getStatus() == globals.eMediaPlayerStati.AUTOSTOPPED)
                                {
                                    closeMediaPlayerSocket();
                                    m_theMediaplayerWrapper.stop();
                                    if(startMediaPlayerWrapper() == false) break;
                                }
                            }
							m_bosZumMediaPlayer.write(baInputBuf, 0, nNoOfMetaBytesRead);
						}
						else
						{
							break;
						}
					}
					catch (Exception e1)
					{
						if(handleException(e1,"",12,true))
						{
							return;
						}
					}
				}
			}
			else
			{
				// Without metaint, every read is passed through unchanged.
				try
				{
					if(m_fStopRunning == false)
					{
					    if (android.os.Build.VERSION.SDK_INT>7){
					        if(m_theMediaplayerWrapper.getStatus() == globals.eMediaPlayerStati.AUTOSTOPPED)
					        {
					            closeMediaPlayerSocket();
					            m_theMediaplayerWrapper.stop();
					            if(startMediaPlayerWrapper() == false) break;
					        }
					    }
						m_bosZumMediaPlayer.write(baInputBuf, 0, nNoOfMetaBytesRead);
					}
					else
					{
						break;
					}
				}
				catch (Exception e)
				{
					if(handleException(e,"",13,true))
					{
						return;
					}
				}
			}

			

		}
		
		
		// Normal exit after a stop: the upstream stream and connector are released without setting
		// an error code.
		if(m_serverIn != null)
		{
			try
			{
				m_serverIn.close();
				m_serverIn = null;
			}
			catch (Exception e)
			{
				
			}
		}

		m_theURLConnector.cleanUp();
		m_theURLConnector = null;
		
		m_fIsRunning = false;
		return;
		}
		catch (Exception e)
		{
			handleException(null,"------------ unbekannte Exception!!! " + e.toString(),18,false);
		}
	}
	
	
	/**
	 * Reads and discards the player's request lines up to the blank line or end of stream; returns
	 * false only after an error has closed the player sockets.
	 */
	private boolean getMediaPlayerHTTPHeader(InputStream _isMediaPlayerInputStream)
	{
		StringBuffer header = new StringBuffer("");

		try
		{
			String data;
			while (true)
			{
				data = readLine(_isMediaPlayerInputStream);

				if (data == null || data.length() == 0)
				{
					return true;
				}

				header.append(data + "\r\n");
			}
		}
		catch (Exception e)
		{
			closeMediaPlayerSocket();
			return false;
		}
	}
	
	/**
	 * Reads byte by byte up to NUL, LF or CR, and mark/reset lets a CR followed by LF count as one
	 * line end. Returns null only when the stream is already at its end; the mark calls rely on
	 * the stream supporting mark, as BufferedInputStream does.
	 */
	private String readLine(InputStream _isIn)
	{
		int c;
		StringBuffer data = new StringBuffer("");

		try
		{
			_isIn.mark(1);
			if (_isIn.read() == -1)
				return null;
			_isIn.reset();

			while ((c = _isIn.read()) >= 0)
			{
				if (c == 0 || c == '\n' || c == '\r')
					break;
				data.append((char) c);
			}
			if (c == '\r')
			{
				_isIn.mark(1);
				if (_isIn.read() != '\n')
					_isIn.reset();
			}
		}
		catch (Exception e)
		{
			closeMediaPlayerSocket();
		}

		return data.toString();
	}

	public boolean isRunning()
	{
		return m_fIsRunning;
	}
	
	public int getErrorCode()
	{
		return m_nErrorCode;
	}
	
	/**
	 * Closes the upstream stream, records m_nClassCode minus the error number, releases the
	 * connector and clears the running flag; every path returns true, so callers that check the
	 * result always return.
	 */
	private boolean handleException(Exception _e, String _strAlternativeMessage, int _nErrorNumber, boolean _fTryReconnectAfterBrokenPipe)
	{

		if(_e != null)
		{
			String strMessage = "";
	
			strMessage = _e.toString();
		}

		if(m_serverIn != null)
		{
			try
			{
				m_serverIn.close();
			}
			catch (Exception e)
			{
				
			}
		}

		m_serverIn = null;

		m_nErrorCode = m_nClassCode - _nErrorNumber;
		
		if(m_theURLConnector != null)
			m_theURLConnector.cleanUp();

		m_theURLConnector = null;

		m_fIsRunning = false;

		return true;
	}


	/**
	 * Step order matters: old sockets are closed, the port is bound, the player is told to play,
	 * accept blocks until it connects, the request header is consumed and only then the stream
	 * header is sent. The failing step sets error 1, 4, 5, 6 or 7.
	 */
	private boolean startMediaPlayerWrapper()
	{
		try
		{
			closeMediaPlayerSocket();
			
			m_sMediaPlayerServerSocket = new ServerSocket(m_nLocalMediaPlayerPort);
		}
		catch (Exception e)
		{
			handleException(e,"",1,false);
			return false;
		}
		
		if(m_theMediaplayerWrapper != null)
			m_theMediaplayerWrapper.play(m_nLocalMediaPlayerPort);
			
		try
		{
			m_sMediaPlayerSocket = m_sMediaPlayerServerSocket.accept();
		}
		catch (Exception e)
		{
			handleException(e,"",4,false);
			return false;
		}

		try
		{
			m_bisVomMediaPlayer = new BufferedInputStream(m_sMediaPlayerSocket.getInputStream(), m_nBufferSize);
			m_bosZumMediaPlayer = new BufferedOutputStream(m_sMediaPlayerSocket.getOutputStream(), m_nBufferSize);
		}
		catch (Exception e)
		{
			handleException(e,"",5,false);
			return false;
		}
		
		if(this.getMediaPlayerHTTPHeader(m_bisVomMediaPlayer) == false)
		{
			handleException(null,"getMediaPlayerHTTPHeader schlug fehl!",6,false);
			return false;
		}

		
		try
		{
			m_bosZumMediaPlayer.write(m_strMediaPlayerHeader.getBytes("ASCII"), 0, m_strMediaPlayerHeader.length());
		}
		catch (Exception e)
		{
			handleException(e,"",7,false);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts a new player connection on the server socket that is already bound and resends the
	 * stream header; any exception returns false without setting an error code.
	 */
	private boolean reconnectAfterBrokenPipe()
	{
		try
		{
			m_sMediaPlayerSocket = m_sMediaPlayerServerSocket.accept();
			
			m_bisVomMediaPlayer = new BufferedInputStream(m_sMediaPlayerSocket.getInputStream(), m_nBufferSize);
			m_bosZumMediaPlayer = new BufferedOutputStream(m_sMediaPlayerSocket.getOutputStream(), m_nBufferSize);

			m_bosZumMediaPlayer.write(m_strMediaPlayerHeader.getBytes("ASCII"), 0, m_strMediaPlayerHeader.length());

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
