package com.Renrivo.android.RadioPlayer;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.Renrivo.android.Radiofx.Constants;
import com.Renrivo.android.Radiofx.globals;

import java.io.IOException;

public class MediaPlayerWrapper {
	private final static String TAG = "--- MediaPlayerWrapper ---";

	private MediaPlayer m_MediaPlayer = null; 
	private PowerManager.WakeLock	m_theWakeLock = null;
	private WifiManager.WifiLock	m_theWifiLock = null;
	private globals.eMediaPlayerStati	m_eStatus=globals.eMediaPlayerStati.UNKNOWN;

	private Service		m_theService = null;
	
	private MediaPlayerWrapper()
	{
	}
	
	public MediaPlayerWrapper(Service _theService)
	{
		m_theService = _theService;
		// Starting at STOPPED lets the first play go straight to preparing.
		setStatus(globals.eMediaPlayerStati.STOPPED);
		
		m_theWakeLock = ((PowerManager) m_theService.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Constants.NAME_WAKE_LOCK); 
		// The network type is checked only here. If Wi-Fi is not active at construction, no Wi-Fi
		// lock exists for this instance, and the acquire and release helpers skip it.
		if (isWifiConnection())
		{
			m_theWifiLock = ((WifiManager) m_theService.getSystemService(Context.WIFI_SERVICE)).createWifiLock(Constants.NAME_WIFI_LOCK);
		}
		
	}
	private void createMediaPlayer()
	{
		if(m_MediaPlayer == null)
		{
			m_MediaPlayer = new MediaPlayer();
				
			m_MediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener(){

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					
					return false;
				}
				
			});
			
			m_MediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()     {
		
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					onMediaPlayerError();
					
					return false;
				}
		    }); 
			
			m_MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{
				public void onCompletion(MediaPlayer mp) 
				{
					
					// AUTOSTOPPED keeps the released-but-not-null player, so a later play stops
					// and recreates it.
					setStatus(globals.eMediaPlayerStati.AUTOSTOPPED);
					
				}
			});
			
			
			m_MediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				 
			public void onPrepared(MediaPlayer mp)
				{
					// Playback starts only from this callback, after prepareAsync finishes.
					startMediaPlayer();
				}
			});
		}
	}
	
	private void acquireLocks()
	{
		acquireWakeLock();
		acquireWifiLock();
		
	}

	private void acquireWakeLock()
	{
		// The isHeld check keeps this reference-counted lock from being acquired twice, so one
		// release frees it.
		if(!m_theWakeLock.isHeld())
			m_theWakeLock.acquire();
	}

	private void acquireWifiLock()
	{
		if (m_theWifiLock != null)
		{
			if(!m_theWifiLock.isHeld())
				m_theWifiLock.acquire();
		}
	}
	
	public globals.eMediaPlayerStati getStatus()
	{
		return m_eStatus;
	}

	
	private Boolean isWifiConnection()
	{
		boolean bConnected = false;
		ConnectivityManager connectManager = (ConnectivityManager) m_theService.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netinfo = connectManager.getActiveNetworkInfo();
         
        if(netinfo != null && netinfo.getType() == ConnectivityManager.TYPE_WIFI){
        	bConnected = true;
        }
        return bConnected;
	}
	
	private void onMediaPlayerError()
	{
		try
		{
			releaseLocks();
		}
		catch (Exception ex)
		{
			// A failure while releasing locks still lets the player cleanup below run.
			setStatus(globals.eMediaPlayerStati.ERROR);
		}	
		
		
		try
		{
			if (m_MediaPlayer != null)
			{
				m_MediaPlayer.reset();
				m_MediaPlayer.release();
				m_MediaPlayer=null;
				setStatus(globals.eMediaPlayerStati.ERROR);
			}
		}
		catch (Exception ex)
		{
			setStatus(globals.eMediaPlayerStati.ERROR);
		}	
	}

	public void play(int _nPortNumber)
	{
		play(String.valueOf(_nPortNumber));
	}
	
	private void play(String _strPortNumber)
	{
		
		
		switch (m_eStatus)
		{
			case STOPPED:
				prepareMediaPlayer(_strPortNumber);
				break;
			case PLAYING:
				stopMediaPlayer();
				prepareMediaPlayer(_strPortNumber);
				break;
			case PREPARING:
			case AUTOSTOPPED:
				stopMediaPlayer();
				prepareMediaPlayer(_strPortNumber);
				break;
			case ERROR:
				prepareMediaPlayer(_strPortNumber);
				break;
		
			default:
				break;
		}
	}

	
	
	private void prepareMediaPlayer(String _strPortNumber)
	{
		
		// The status is PREPARING from this point, even before the player exists.
		setStatus(globals.eMediaPlayerStati.PREPARING);
		
		if(m_MediaPlayer == null)
			createMediaPlayer();
		
		try
		{
			// reset returns a reused player to the idle state, where setDataSource is allowed.
			m_MediaPlayer.reset();
			m_MediaPlayer.setDataSource("http://127.0.0.1:" + _strPortNumber + "/");
			m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			// prepareAsync returns at once, and onPrepared later calls startMediaPlayer.
			m_MediaPlayer.prepareAsync();
		}
		catch (IOException ie)
		{
			// The check of RadioPlayerRemoteService restarts a player in ERROR.
			setStatus(globals.eMediaPlayerStati.ERROR);
		}
		
	}

	
	public void releaseLocks ()
	{
		releaseWakeLock();
		releaseWifiLock();
	}

	private void releaseWakeLock ()
	{
		// Release runs only while held, because releasing an unheld reference-counted wake lock
		// throws.
		if(m_theWakeLock.isHeld())
			m_theWakeLock.release();
	}

	private void releaseWifiLock ()
	{
		if (m_theWifiLock != null)
		{
			if(m_theWifiLock.isHeld())
				m_theWifiLock.release();
		}
	}

	private void setStatus(globals.eMediaPlayerStati _eNewStatus)
	{
		m_eStatus=_eNewStatus;
	}
	
	private void startMediaPlayer()
	{
		if(m_MediaPlayer != null)
		{
			setStatus(globals.eMediaPlayerStati.PLAYING);
			// The locks are taken before start so the CPU and Wi-Fi stay up once audio begins.
			acquireLocks();
			m_MediaPlayer.start();
		}
	}	
	
	public void stop()
	{
		
		stopMediaPlayer();
	}
	
	
	private void stopMediaPlayer()
	{
		try
		{
			if (m_MediaPlayer != null)
			{
				// If any call here throws, the catch swallows it and the later steps, including
				// clearing the field and setting STOPPED, are skipped.
				m_MediaPlayer.stop();
				
				m_MediaPlayer.reset();
				m_MediaPlayer.release();
				m_MediaPlayer=null;
				setStatus(globals.eMediaPlayerStati.STOPPED);
				
			}
		}
		catch (Exception ex)
		{
		}		
	}

}
