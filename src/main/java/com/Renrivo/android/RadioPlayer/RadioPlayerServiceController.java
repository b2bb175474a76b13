/*
 * Lets an Activity start, bind to, unbind from and stop RadioPlayerRemoteService, and forwards
 * play and stop requests through the AIDL interface. The last play request is kept in fields, so a
 * request made before the binding completes is sent from onServiceConnected once the binder
 * arrives. The Activity must forward its onResume, onPause and onDestroy calls: resume starts and
 * binds, pause only unbinds, and destroy unbinds and then stops. Every start, stop, bind and
 * unbind refreshes a status string that getStatus returns.
 */
package com.Renrivo.android.RadioPlayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Handles access to the RadioPlayerService from within a client Activity.
 *
 *	Instantiates the Service and the ServiceConnection.
 *	Any usage of the RadioPlayer Service must be made through these 
 *	wrapper functions.
 */


public class RadioPlayerServiceController
{
	//-------------------------------------------------------------------------
	private static final String TAG = "--- RadioPlayerServiceController ---";
	//-------------------------------------------------------------------------
	private RadioPlayerRemoteServiceConnection m_remoteServiceConnection;
	/**
	 * Set once startService has been called, so repeated resumes send only one start request.
	 */
	private boolean m_fStarted = false;
	private String m_strStatusText = "";
	private IRadioPlayerRemoteService m_radioPlayerRemoteService; // interface to IBinder of RadioPlayerService
	/**
	 * Empty means nothing is to be played when a connection comes up.
	 */
	private String m_strPlayUrl = "";
	private int m_nChannelId = -1;
	private boolean m_fRequestMetaData = false;
	private Activity m_parentActivity;
	//-------------------------------------------------------------------------
	public RadioPlayerServiceController( Activity _parentActivity )
	{
		m_parentActivity = _parentActivity;
	}
	//-------------------------------------------------------------------------
	public void onResume()
	{
		// thing to do when activity is resuming
		startService();
		connectToService();
		
	}
	
	//-------------------------------------------------------------------------
	public void onPause()
	{
		// thing to do on pause
		
		releaseService();
	}
	//-------------------------------------------------------------------------
	public void onDestroy()
	{
		releaseService();
		stopService();
	}
	//-------------------------------------------------------------------------
	public void playAudio( String _strUrl, boolean _fRequestMetaData, int _nChannelId )
	{
		// Stored first so onServiceConnected can replay the request if the binder is not available
		// yet.
		m_strPlayUrl = _strUrl;
		m_nChannelId = _nChannelId;
		m_fRequestMetaData = _fRequestMetaData;
		if( m_remoteServiceConnection == null )
		{
			// service is not bound to activity. this happens if application was stopped,
			// but Service is still running
			startService();
			// Playback then starts in onServiceConnected from the stored fields.
			connectToService();
		}
		else
		{
			try 
			{
				// Bound but not yet connected: the call is skipped here, and onServiceConnected
				// plays the URL stored above when it arrives.
				if( m_radioPlayerRemoteService != null )
				{
					m_radioPlayerRemoteService.playRadioStation( m_strPlayUrl, _fRequestMetaData, m_nChannelId );
				}
			} 
			catch (RemoteException e) 
			{
				
			}
		}
	}
	//-------------------------------------------------------------------------
	public void stopAudio()
	{
		// Forget the station, so a later connect does not start it again.
		m_strPlayUrl = "";
		try 
		{
			if( m_radioPlayerRemoteService != null )
			{
				m_radioPlayerRemoteService.stopRadioStation();
			}
		} 
		catch (RemoteException e) 
		{
			
		}
		// Only unbinds; m_fStarted stays true, so the service stays started until onDestroy calls
		// stopService.
		releaseService();
	}
	//-------------------------------------------------------------------------
	public String getStatus()
	{
		return m_strStatusText;
	}
	//-------------------------------------------------------------------------
	private void startService()
	{
		if( !m_fStarted )
		{
			Intent i = new Intent();

			i.setClass( m_parentActivity, RadioPlayerRemoteService.class );
			m_parentActivity.startService( i );
			m_fStarted = true;
			updateServiceStatus();
		}
	}
	//-------------------------------------------------------------------------
	private void stopService()
	{
		if( m_fStarted ) 
		{
			m_fStarted = false;
			Intent i = new Intent();
			i.setClass( m_parentActivity, RadioPlayerRemoteService.class );
			m_parentActivity.stopService( i );
			updateServiceStatus();
		}
	}
	//-------------------------------------------------------------------------
	private boolean connectToService()
	{
		if( m_remoteServiceConnection == null ) 
		{
			m_remoteServiceConnection = new RadioPlayerRemoteServiceConnection();
			
			Intent i = new Intent();
			i.setClass( m_parentActivity, RadioPlayerRemoteService.class );
			// BIND_AUTO_CREATE creates the service if it is not running. On failure the method
			// returns early, so the status text is left as it was.
			boolean f = m_parentActivity.bindService(i, m_remoteServiceConnection, Context.BIND_AUTO_CREATE);
			
			if( !f ) {
				return false;
			}
			updateServiceStatus();
		}
		return true;
	}
	//-------------------------------------------------------------------------
	private void releaseService() 
	{
		if( m_remoteServiceConnection != null ) 
		{
			m_parentActivity.unbindService( m_remoteServiceConnection );
			m_remoteServiceConnection = null;
			updateServiceStatus();
		}
	}
	//-------------------------------------------------------------------------
	/**
	 * Updates the status text with our current service state.
	 */
	private void updateServiceStatus() 
	{
		// For example, with no connection after startService the text is "Service status:
		// unbound,started".
		String f = m_remoteServiceConnection == null ? "un" : "";
		
		m_strStatusText = "Service status: " + f + "bound" + "," + ( m_fStarted ? "started" : "not started" );
	}
	//-------------------------------------------------------------------------
	private class RadioPlayerRemoteServiceConnection implements ServiceConnection 
	{
		@Override
		public void onServiceConnected(ComponentName _name, IBinder _binder) 
		{
			// asInterface turns the raw binder into the typed interface used by every remote call
			// in this class.
			m_radioPlayerRemoteService = IRadioPlayerRemoteService.Stub.asInterface(_binder);
			try 
			{
				// A non-empty URL means a play was requested and not stopped since, so it is
				// replayed after each (re)connect.
				if( m_radioPlayerRemoteService != null && m_strPlayUrl.length() > 0 )
				{
					m_radioPlayerRemoteService.playRadioStation( m_strPlayUrl, m_fRequestMetaData, m_nChannelId );
				}
			} 
			catch (RemoteException e) 
			{
					
			}
		}
		//---------------------------------------------------------------------
		@Override
		public void onServiceDisconnected(ComponentName _name) 
		{
			// Remote calls are skipped until the next onServiceConnected; the connection object is
			// kept, so playAudio does not rebind.
			m_radioPlayerRemoteService = null;
			updateServiceStatus();
		}
	};
	//-------------------------------------------------------------------------
}
