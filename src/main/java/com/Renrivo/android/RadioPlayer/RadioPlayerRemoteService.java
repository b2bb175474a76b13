/*
 * Runs radio playback in a bound service: clients call play and stop through the AIDL binder,
 * which both end in playAudio or stopAudio. playAudio replaces any StreamingProxy with a new one
 * that feeds the shared MediaPlayerWrapper and arms a 12-second watchdog on m_theHandler. The
 * watchdog re-posts itself while the proxy and player look healthy, and otherwise replays the
 * stored URL, channel and metadata flag with a forced restart. stopAudio tears down in a fixed
 * order and nulls the proxy, which also ends the watchdog chain.
 */
package com.Renrivo.android.RadioPlayer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.Renrivo.android.Radiofx.globals;

public class RadioPlayerRemoteService extends Service {
	//-------------------------------------------------------------------------
	private static final String TAG = "--- RadioPlayerRemoteService ---";
	//-------------------------------------------------------------------------
	@Override
	public void onCreate() 
	{	
		super.onCreate();
		
		// The wrapper lives for the whole service and is shared by every proxy, so it must exist
		// before any binder call reaches playAudio or stopAudio.
		m_theMediaPlayerWrapper = new MediaPlayerWrapper( this );
	}
	//-------------------------------------------------------------------------
	@Override
	public void onDestroy()
	{
		m_theHandler.removeCallbacks( mUpdateTimeTask );
		
		// Stops the proxy and the player and releases the locks.
		stopAudio();
		
		super.onDestroy();
	}
	//-------------------------------------------------------------------------
	@Override
	public IBinder onBind( Intent _intent ) 
	{
		return remoteBinder;
	}
	//-------------------------------------------------------------------------
	private final IRadioPlayerRemoteService.Stub remoteBinder = new IRadioPlayerRemoteService.Stub() 
	{
		@Override
		public void playRadioStation(String _strUrl, boolean _fRequestMetaData, int _nChannelId) throws RemoteException 
		{
			try
			{
				// Any exception from playAudio is caught here, so the remote caller gets no error
				// back.
				playAudio( _strUrl, false, _fRequestMetaData, _nChannelId );
			}
			catch( Exception e )
			{
				
			}
		}
		//---------------------------------------------------------------------
		@Override
		public void stopRadioStation() throws RemoteException 
		{
			stopAudio();
		}
	};
	//-------------------------------------------------------------------------
	private void stopAudio()
	{
		m_theHandler.removeCallbacks( mUpdateTimeTask );
		
		if( m_streamingProxy != null )
		{
			// The player's socket is closed before the wrapper is stopped; the proxy itself is
			// only stopped after the locks are released.
			m_streamingProxy.closeMediaPlayerSocket();
		}
		
		m_theMediaPlayerWrapper.stop();
		
		m_theMediaPlayerWrapper.releaseLocks();
		
		if( m_streamingProxy != null )
		{
			m_streamingProxy.stopRunning();
			// With the proxy null, a watchdog run that is still pending does nothing and does not
			// re-post itself.
			m_streamingProxy = null;
		}
	}
	//-------------------------------------------------------------------------
	private void playAudio( String _strUrl, boolean _fRestart, boolean _fRequestMetaData, int _nChannelId )
	{
		// if we are already playing this url, do nothing
		if( ( m_theMediaPlayerWrapper.getStatus() != globals.eMediaPlayerStati.PLAYING && m_theMediaPlayerWrapper.getStatus() != globals.eMediaPlayerStati.PREPARING )
				|| _strUrl.compareTo( m_strCurrentUrl ) != 0 || _fRestart )
		{
			// Reached when the player is neither PLAYING nor PREPARING, the URL differs, or a
			// restart is forced. For example, while PLAYING "A", a call for "A" does nothing, but
			// a call for "B" or a watchdog restart rebuilds the proxy.
			if( m_streamingProxy != null )
			{
				m_streamingProxy.closeMediaPlayerSocket();
			}
			
			m_theMediaPlayerWrapper.stop();
			
			m_strCurrentUrl = _strUrl;
			m_nCurrentChannelId = _nChannelId;
			
			if( m_streamingProxy != null )
			{
				m_streamingProxy.stopRunning();
				m_streamingProxy = null;
			}
			m_fRequestMetaData = _fRequestMetaData;
			m_streamingProxy = new StreamingProxy( this, _strUrl, m_theMediaPlayerWrapper, _fRequestMetaData, _nChannelId );
			m_streamingProxy.start();
			
			// Arms the first health check 12000 ms after each (re)start.
			m_theHandler.postDelayed( mUpdateTimeTask, m_nCheckTimerIntervall );
		}
	}
	//-------------------------------------------------------------------------
	private static final int m_nCheckTimerIntervall = 12000;
	/**
	 * Empty so the first URL compared against it never matches.
	 */
	private String m_strCurrentUrl = "";
	private int m_nCurrentChannelId = -1;
	/**
	 * This handler has no looper argument, so it uses the looper of the thread that constructs the
	 * service, and the watchdog runs on that thread.
	 */
	private Handler m_theHandler = new Handler();
	private MediaPlayerWrapper m_theMediaPlayerWrapper = null;
	private StreamingProxy m_streamingProxy = null;
	private boolean m_fRequestMetaData = false;
	//---
	// periodically checks the proxy and restarts playback when it has failed
	private Runnable mUpdateTimeTask = new Runnable() 
	{
		public void run() 
		{
			// Drops any other pending copy, for example one posted by an earlier playAudio, so
			// only one check chain goes on.
			m_theHandler.removeCallbacks(mUpdateTimeTask);	
			
			if( m_streamingProxy != null )
			{
				
				globals.eMediaPlayerStati eStatus = m_theMediaPlayerWrapper.getStatus();
				
				boolean fRestart = true;
				// This reduces to status not ERROR and (proxy running or error code >= 0). For
				// example, a stopped proxy with error code -1 while PLAYING, or any ERROR status,
				// triggers a restart.
				if( (m_streamingProxy.isRunning() && eStatus != globals.eMediaPlayerStati.ERROR ) || m_streamingProxy.getErrorCode() >= 0 && eStatus != globals.eMediaPlayerStati.ERROR )
				{
					fRestart = false;
				}
				
				
				if( fRestart )
				{
					// The restart flag bypasses the same-URL check, and playAudio re-arms the
					// timer itself.
					playAudio( m_strCurrentUrl, true, m_fRequestMetaData, m_nCurrentChannelId  );
				}
				else
				{
					m_theHandler.postDelayed( mUpdateTimeTask, m_nCheckTimerIntervall );
				}
			}

		}
	};
	//-------------------------------------------------------------------------
}
