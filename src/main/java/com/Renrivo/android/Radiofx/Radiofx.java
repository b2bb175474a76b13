/*
 * Drives the main radio screen: it draws a scaled bitmap frame around a dot-matrix display and up
 * to three channel buttons, and plays the chosen stream through RadioPlayerServiceController. At
 * creation it starts and binds a channel-info download service and a version-check service; their
 * callbacks arrive on binder threads and are posted to mHandler, so the shared fields are changed
 * on the main thread. Downloaded or stored channels go to setChannelButtons, which picks the
 * visible window of channels and clicks the last played one; that click sets the stream url and id
 * the Start button plays. Service messages wait in fields until the splash screen returns, then
 * open the error dialog activity. Broadcast receivers stop playback on fatal errors and show
 * stream titles, and a call-state listener pauses and resumes playback.
 */
package com.Renrivo.android.Radiofx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.ColorSet;
import com.Renrivo.android.Helpers.DisplayColorCalculator;
import com.Renrivo.android.Helpers.OverridePendingTransitionWorkAround;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.RadioPlayer.RadioPlayerServiceController;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.ReturnObjects.ReturnCodes;
import com.Renrivo.android.SplashScreen.SplashScreen;

import java.util.ArrayList;

/**
 * The activity owns every view, bitmap, service binding and receiver listed below; onCreate sets
 * them up and onDestroy releases the bindings, the phone listener and the receivers in turn.
 */
public class Radiofx extends Activity
{
	// The tag (name) used for all the debug messages.
	// It is set to the name of this class surrounded by "---".
	private static final String TAG = "--- "+ Radiofx.class.getSimpleName()+ " ---";

	// ImageView and Bitmap Variables
	private ImageView m_ivFrameTL = null;
	/**
	 * Each frame part keeps its view and its bitmap; createTopFrameLayout replaces the bitmap with
	 * a scaled copy before handing it to the view.
	 */
	private Bitmap m_bmFrameTL = null;
	private ImageView m_ivFrameTR = null;
	private Bitmap m_bmFrameTR = null;
	private ImageView m_ivFrameT = null;
	private Bitmap m_bmFrameT = null;
	private ImageView m_ivFrameCaption = null;
	private Bitmap m_bmFrameCaption = null;
	private ImageView m_ivFrameCaptionSpacer = null;
	private Bitmap m_bmFrameCaptionSpacer = null;
	private ImageView m_ivFrameL = null;
	private Bitmap m_bmFrameL = null;
	private ImageView m_ivFrameR = null;
	private Bitmap m_bmFrameR = null;
	private ImageView m_ivFrameML = null;
	private Bitmap m_bmFrameML = null;
	private ImageView m_ivFrameMR = null;
	private Bitmap m_bmFrameMR = null;
	private ImageView m_ivFrameM = null;
	private Bitmap m_bmFrameM = null;
	private ImageView m_ivFrameBL = null;
	private Bitmap m_bmFrameBL = null;
	private ImageView m_ivFrameBR = null;
	private Bitmap m_bmFrameBR = null;
	private ImageView m_ivFrameB = null;
	private Bitmap m_bmFrameB = null;
	private ImageView m_ivFrameShadow = null;
	private Bitmap m_bmFrameShadow = null;
	/**
	 * Wraps the shadow bitmap so it can repeat horizontally across the view's width.
	 */
	private BitmapDrawable m_bmdFrameShadow = null;

	private Bitmap m_bmDotMatrixBase = null;	
	/**
	 * The drawables wrap the bitmaps above so they can be tiled over the display area instead of
	 * stretched.
	 */
	private BitmapDrawable m_bmdDotMatrixBase = null;	
	private Bitmap m_bmDotMatrixTop = null;	
	private BitmapDrawable m_bmdDotMatrixTop = null;	
	private Bitmap m_bmDotMatrixShine = null;	
	private BitmapDrawable m_bmdDotMatrixShine = null;

	private ImageView m_ivDotMatrixBackground = null;
	private ImageView m_ivDotMatrixBase = null;
	private TextView m_tvDotMatrixText1 = null;
	/**
	 * Second display line; receives the stream title text from MyStreamTagChangedIntentReceiver.
	 */
	private ScrollTextView m_tvDotMatrixText2 = null;
	private ImageView m_ivDotMatrixTop = null;
	private ImageView m_ivDotMatrixShine = null;

	private Typeface m_fontDotMatrix = null;

	private Button m_bttnStart = null;
	private Button m_bttnStop = null;
	private Button m_bttnChannel0 = null;
	private Button m_bttnChannel1 = null;
	private Button m_bttnChannel2 = null;
	private Button m_bttnExtrasOverlay = null;
	

	/**
	 * Width shared by the channel buttons, computed in setButtonWidths from the screen width, the
	 * side frame width and the button height.
	 */
	private int m_nThreeButtonsWidth = 0;
	/**
	 * Width of a side frame piece, taken from the top-left bitmap and scaled to the screen height;
	 * the display and buttons fit between two of them.
	 */
	private int m_nWidthSide = 0;
	/**
	 * Height of the button row from the buttons_height dimension; the middle frame row is scaled
	 * to this plus one pixel.
	 */
	private int m_nHeightM = 0;

	private Activity m_thisActivity = null;
	/**
	 * The starting values are replaced by the real display size in onCreate before any layout code
	 * reads them.
	 */
	private int m_nScreenWidth = 480;
	private int m_nScreenHeight = 854;
	private WebView m_webview = null;

	private int m_nVersionCode = 0;

	// First load data.
	private boolean m_fChannelInfosDownloadServiceStarted = false;
	/**
	 * Latest download status, set from the ordinal the service sends; maybeShowDialog reads it
	 * together with the fatal flag and message below.
	 */
	private globals.eDownloadStati m_eDSStatus = globals.eDownloadStati.UNKNOWN;
	private boolean m_fDSIsFatalError = false;
	private String m_strDSMessage = "";

	// Second, do version check.
	private boolean m_fVersionCheckServiceStarted = false;
	private Handler mHandler = new Handler();
    
    // Variables used for the busy dialog.
	private ProgressDialog m_progressDialog = null;
	private Handler m_progressHandler = new Handler();
    
	// The channels that were downloaded and the index of the one that is currently playing.
    private ChannelInfosEX m_chosenChannelsArray[];
    /**
     * Index into m_chosenChannelsArray of the channel to play, chosen by
     * setChosenListCurrentChannelIndex; -1 until the first list arrives.
     */
    private int m_nChosenListCurrentChannelIndex = -1;
    /**
     * Channel _id last played, loaded from preferences in onResume and rewritten on every channel
     * click.
     */
    private int m_nLastPlayedChannelId = -1;

    // Variables for the mechanism that checks for a new version.
	private String m_strVersionCheckMessage = "";
    /**
     * Filled from the version-check callback; UNKNOWN means no message is shown.
     */
    private globals.eVersionCheckStati m_eVersionCheckStatus = globals.eVersionCheckStati.UNKNOWN;

	// Receivers for fatal errors during playing and for changed stream tags.
    private MyFatalErrorIntentReceiver m_intentReceiver1 = null;
    private MyStreamTagChangedIntentReceiver m_intentReceiver3 = null;
    private IntentFilter m_intentFilter1 = null;
    private IntentFilter m_intentFilter3 = null;
	    
	/**
	 * True when the service reported default channels found for the user's area; cleared after the
	 * one-time info message.
	 */
	private boolean m_fTheseAreDefaultGeoChannels = false;

    // Will be set in ChannelButtonsClickListener. Will be needed to start the stream when the button START is clicked on. 
    private String m_strStreamUrl = "";
    /**
     * Stays -1 until a channel button is clicked; stream tags are shown only when their id equals
     * this.
     */
    private int m_nChannelId = -1;
    
    private Preferences m_thePreferences = null;
    
	/**
	 * Shared by all three channel buttons: a click is ignored while it is false, and a delayed
	 * task sets it back.
	 */
	private boolean m_fAcceptsClicks = true;

	/**
	 * Regular expression of the current channel, used by processMetaData to split the stream
	 * title.
	 */
	private String m_strCurrentRegEx = "";
	private Extractor m_theExtractor = new Extractor();

    /**
     * Taken from the clicked channel and handed to playAudio.
     */
    private boolean m_fRequestMetaData = false;

    /**
     * Holds the _id of the channel whose name and colours were last put on the display, not a
     * button index.
     */
    private int m_nLastButtonClicked = -1;

    /**
     * True while the splash screen is open; maybeShowDialog holds back every message until
     * onActivityResult clears it.
     */
    private boolean m_fSplashStillRunning;

    private TelephonyManager telephonyManager = null;
    private CallListener thePhoneStateListener = null;
    /**
     * Set when a call stopped a playing stream, so the end of the call restarts it.
     */
    private boolean m_fPauseByPhoneCall = false;
    // Set by Start and cleared by Stop, so a call pauses only what plays.
    private boolean m_fPlaying = false;
 
	/**
	 * The bound download service, or null while not connected.
	 */
	private IChannelInfosDownloadService m_channelInfosDownloadService;
	private ChannelInfosDownloadServiceRemoteConnection m_channelInfosDownloadServiceRemoteConnection;

	/**
	 * Created in onCreate; every use checks for null except in the fatal-error receiver and the
	 * fatal branch of showMessageAndFinishActivity.
	 */
	private RadioPlayerServiceController m_radioPlayerServiceController;

    private IVersionCheckService m_versionCheckService;
	private VersionCheckServiceRemoteConnection m_versionCheckServiceRemoteConnection;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle _savedInstanceState)
    {
        // The window features below are requested before setContentView because
        // requestWindowFeature fails once content has been added.
        super.onCreate(_savedInstanceState);

        // Remove window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout has to be in place before any findViewById call, including those in
        // createTopFrameLayout.
        setContentView(R.layout.main_radiofx_layout);
        
        // The application context keeps the preferences object from holding on to this activity.
        m_thePreferences = new Preferences(this.getApplicationContext());
        
        m_thisActivity = this;

		// Only a fresh start shows the splash screen (below), so only then is there one to wait for.
		m_fSplashStillRunning = (_savedInstanceState == null);
		
		// Register our receiver for MyFatalErrorIntentReceiver.
		m_intentReceiver1 = new MyFatalErrorIntentReceiver();
	    // Both receivers are registered on the activity and must be unregistered before it is
	    // gone; onDestroy and the fatal receiver do that.
	    m_intentFilter1 = new IntentFilter(getString(R.string.intent_filter_name_fatal_error));
	    registerReceiver(m_intentReceiver1, m_intentFilter1);
	    
		// Register our receiver for MyStreamTagChangedIntentReceiver.
		m_intentReceiver3 = new MyStreamTagChangedIntentReceiver();
	    m_intentFilter3 = new IntentFilter(getString(R.string.intent_filter_name_stream_tag_changed));
	    registerReceiver(m_intentReceiver3, m_intentFilter3);
	    
		// A restored instance skips the splash screen, so m_fSplashStillRunning is already false
		// for it.
		if (_savedInstanceState == null)
		{
			showSplashScreen();
		}
        // Read some data.
        try {
			// The version code is sent as a query parameter of the portal page loaded below.
			m_nVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			// These exceptions cannot happen.
		}
        final WindowManager w = getWindowManager();
        final Display d = w.getDefaultDisplay();
        m_nScreenWidth = d.getWidth();
        m_nScreenHeight = d.getHeight();
        
        // The display width is stored so other parts of the program can read it from the
        // preferences.
        m_thePreferences.setPreference(Constants.PREF_N_DISPLAY_WIDTH, m_nScreenWidth);

        final int nButtonPadding = 0;
        // With zero padding this is a quarter of the display width, for example 480 / 4 = 120
        // pixels for Start and Stop.
        final int nButtonWidth = (d.getWidth() - nButtonPadding*3)/4;
        
        // Each channel button gets its own listener instance, but they share m_fAcceptsClicks, so
        // a click on any of them blocks all three for the timeout.
        m_bttnChannel0 = (Button)findViewById(R.id.bttnChannel0);
        m_bttnChannel0.setOnClickListener(new ChannelButtonsClickListener());        

        m_bttnChannel1 = (Button)findViewById(R.id.bttnChannel1);
        m_bttnChannel1.setOnClickListener(new ChannelButtonsClickListener());        

        m_bttnChannel2 = (Button)findViewById(R.id.bttnChannel2);
        m_bttnChannel2.setOnClickListener(new ChannelButtonsClickListener());        

        m_bttnExtrasOverlay = (Button)findViewById(R.id.bttnExtrasOverlay);
        // Opens the channel list screen; the overlay button is not tied to a channel.
        m_bttnExtrasOverlay.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(final View v)
        	{
        		// Pass the last channel played, to mark in the list that it was the last one played.
        		// If the user clicks on it, it will be started.
        		openChannelSelection();
            }
        });    
        
        m_bttnStart = (Button)findViewById(R.id.bttnStart);
        m_bttnStart.setWidth(nButtonWidth);
        m_bttnStart.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View view)
			{
				// A manual Start clears the call mark, so the end of a running call does not start
				// the stream a second time.
				m_fPauseByPhoneCall = false;
				m_fPlaying = true;
				
				if(m_radioPlayerServiceController != null)
				{
					// Plays whatever the last channel click stored; before any click the url is
					// empty and the id is -1.
					m_radioPlayerServiceController.playAudio(m_strStreamUrl,  m_fRequestMetaData, m_nChannelId);
				}
			}
		});
        
        m_bttnStop = (Button)findViewById(R.id.bttnStop);
        m_bttnStop.setWidth(nButtonWidth);
        m_bttnStop.setOnClickListener(new View.OnClickListener()
        {	
			public void onClick(View _view)
			{
				// Cleared before stopping so the call listener, which clicks Stop itself, sees
				// whether something was playing.
				m_fPlaying = false;
				
				if(m_radioPlayerServiceController != null)
				{
					m_radioPlayerServiceController.stopAudio();
				}
			}
		});
        
        // Finds the display views and sets m_nWidthSide and m_nHeightM, which
        // fillSenderInfosLayout and setButtonWidths need later.
        createTopFrameLayout();

        // Starting and then binding keeps the service running on its own; the connection callback
        // registers for status and asks for the download.
        startChannelInfosDownloadService();
        connectToChannelInfosDownloadService();

        // Same start-and-bind order as above; the connection callback runs the check on its own
        // thread.
        startVersionCheckService();
        connectToVersionCheckService();

		// Create an object of type RadioPlayerServiceController and connect.
		m_radioPlayerServiceController = new RadioPlayerServiceController(this);
		
		// The portal page is a web view with JavaScript enabled.
		m_webview = (WebView)findViewById(R.id.wvViewFlipperBody);
		WebSettings webSettings = m_webview.getSettings(); 
		webSettings.setJavaScriptEnabled(true); 
		// The query carries the version code, the screen width and the SDK level.
		m_webview.loadUrl("https://portal.example/radiofxportalMobile.asp?plattform=android&vinter=" + String.valueOf(m_nVersionCode) + "&xres=" + String.valueOf(m_nScreenWidth) + "&osver=" + String.valueOf(Build.VERSION.SDK_INT));
		
		// The listener stays registered until onDestroy sets LISTEN_NONE.
		thePhoneStateListener = new CallListener();
		telephonyManager =	(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(thePhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// The busy dialog stays until channels arrive, a message is shown, or a fatal error is
		// received.
		new BusyDialogShower().ShowBar("", "Verbinde mit Radiosender,\nbitte warten...");
    }

	// See onCreateOptionsMenu.
	private static final int TOOLS_EXIT_ID = Menu.NONE;
    
    /**
     * Opens the busy dialog and keeps it in m_progressDialog so dismissDialogAsync and onDestroy
     * can close it.
     */
    private class BusyDialogShower
	{		
		public void ShowBar(String _strTitle, String _strMessage)
		{
			final OnDismissListenerClass theOnDismissListener = new OnDismissListenerClass();
			// Not indeterminate and not cancelable, so the back key does not close it.
			m_progressDialog = ProgressDialog.show(Radiofx.this, _strTitle, _strMessage, false, false);
			m_progressDialog.setOnDismissListener(theOnDismissListener);
		}
	}
    
    /**
     * Handles returns from the splash screen and the two dialog uses of ErrorDialogActivity; any
     * other request code, including the channel selection, lands in the final branch.
     */
    @Override
    protected void onActivityResult(final int _nReturningActivityNumber, final int _resultCode, final Intent _dataIntent)
    {
		// The splash screen can report that it did not finish, and is then opened again, so
		// m_fSplashStillRunning stays true.
		if (_nReturningActivityNumber == globals.ACTIVITY_SPLASH_SCREEN &&
			_resultCode == Constants.RESULT_SPLASH_NOT_FINISHED)
		{
	  		// Show the splash screen again.
	  		showSplashScreen();
		}
    	else if	(_resultCode != RESULT_OK &&
    			 (_nReturningActivityNumber == globals.ACTIVITY_SPLASH_SCREEN || _nReturningActivityNumber == globals.ACTIVITY_DIALOG_SCREEN))
    	{
    		// SplashScreen or ErrorDialog did not return OK.
    		if(m_radioPlayerServiceController != null)
    		{
    			m_radioPlayerServiceController.stopAudio();
    		}
			// A splash or error dialog closed without OK ends the whole screen after stopping the
			// stream.
			finish();
    	}
    	else if	(_nReturningActivityNumber == globals.ACTIVITY_DIALOG_SCREEN_VERSION_CHECK)
    	{
    		// The new version check with STOP returned.
    		if(m_radioPlayerServiceController != null)
    		{
    			m_radioPlayerServiceController.stopAudio();
    		}
    		// The version-check dialog is only started for a result when the status was STOP, so
    		// its return always ends the app.
    		finish();
    	}
    	else
    	{
    		// From here on maybeShowDialog may show messages stored while the splash screen was
    		// up.
    		m_fSplashStillRunning = false;
    		maybeShowDialog();
    	}
    }

	/**
	 * Opens the splash screen for a result with ACTIVITY_SPLASH_SCREEN, which onActivityResult
	 * uses to tell its returns apart.
	 */
	private void showSplashScreen()
	{
		// The splash screen is started from a separate thread.
    	final Intent intent = new Intent(); 
		intent.setClass(Radiofx.this, SplashScreen.class);
		
		final Thread threadSplashScreen = new Thread()
		{
			public void run()
			{
				try
				{
					startActivityForResult(intent, globals.ACTIVITY_SPLASH_SCREEN);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		threadSplashScreen.start();
	}
    
    /**
     * Set on every busy dialog; dismissal needs no further work.
     */
    private class OnDismissListenerClass implements DialogInterface.OnDismissListener
	{
		public void onDismiss(final DialogInterface _dialogInterface)
		{
			// There is nothing to do here.
		}
	}
	
	/**
	 * Posts the dismissal to m_progressHandler, which was made on the main thread, so the dialog
	 * is closed there whatever thread calls this.
	 */
	public void dismissDialogAsync()
	{
		m_progressHandler.post(new Runnable()
		{
			public void run()
			{
				// The null check makes repeated calls harmless once the dialog is gone.
				if(m_progressDialog != null)
				{
					m_progressDialog.dismiss();
					m_progressDialog = null;
				}
			}
		});
	}
	
	/**
	 * Back stops the stream and finishes; search is consumed, and every other key returns false
	 * without calling super.
	 */
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		boolean fHandled = false;

		if (_keyCode == KeyEvent.KEYCODE_BACK)
		{
    		if(m_radioPlayerServiceController != null)
    		{
    			m_radioPlayerServiceController.stopAudio();
    		}
    		finish();
			fHandled = true;
		}
        else if(_keyCode == KeyEvent.KEYCODE_SEARCH)
        {
        	// The search key is swallowed.
        	fHandled = true;
        }
		return fHandled;
	}

    /**
    * Called when the user returns to the application. Reloads the channels if they were changed.
    */     
	@Override
    public void onResume()
    {
    	super.onResume();

		// Reloaded each time the screen returns, so setChosenListCurrentChannelIndex finds the
		// channel last played.
		m_nLastPlayedChannelId = m_thePreferences.getPreference(Constants.PREF_CH_LAST_PLAYED_CHANNEL, 0);

		// The code is read once and reset to 0 so the same change is not handled twice; 0 means
		// nothing changed, 1 a new order, 2 and above a new channel list.
		final int nResultCode = m_thePreferences.getPreference(Constants.PREF_ACTIVITY_RESULT_CODE, 0);
		m_thePreferences.setPreference(Constants.PREF_ACTIVITY_RESULT_CODE, 0);

    	if (nResultCode >= 2)
    	{
    		// We had great changes in the channels. We need an update.
    		startChannelInfosDownloadService();
    		// The earlier binding was released when the last download reached DONE or ERROR, so
    		// this binds anew and triggers a fresh download.
    		connectToChannelInfosDownloadService();

			// Shown until sendChosenChannels delivers the new list.
			new BusyDialogShower().ShowBar("", "Lade Senderdetails,\nbitte warten...");
		}
    	else if (nResultCode == 1)
    	{
    		// Just changes to the order. Rebuild the channel buttons from the DB.
    		setChannelButtons(null, false);
    	}

		// Binds again what onPause released; a station asked for just before the pause plays once
		// the service is connected.
		if(m_radioPlayerServiceController != null)
		{
			// Lets the controller bind again after onPause.
			m_radioPlayerServiceController.onResume();
		}
    }

    /**
    * Called when the user leaves the application.
    */ 
	@Override
    public void onPause()
	{
    	super.onPause();
    	
		if(m_radioPlayerServiceController != null)
		{
			// Hands the pause on to the controller, which onResume undoes.
			m_radioPlayerServiceController.onPause();
		}
    }
    
    /**
    * Called when the user quits the application. The services are released and stopped.
    */ 
	@Override
    public void onDestroy()
	{
    	super.onDestroy();
    	
		if(m_radioPlayerServiceController != null)
		{
			// The controller is shut down first, before the services and receivers.
			m_radioPlayerServiceController.onDestroy();
		}

		// A destroyed screen takes no more calls.
		telephonyManager.listen(thePhoneStateListener, PhoneStateListener.LISTEN_NONE);

		// Unbinds and stops the version-check service whether or not a check finished.
		stopVersionCheckService();

		// Only unbinds here; stopping the download service is asked for by the broadcast that
		// follows.
		releaseChannelInfosDownloadService();

		final Intent intent = new Intent();
		intent.setAction(getString(R.string.intent_filter_name_stop_channel_infos_download_service));
		getApplicationContext().sendBroadcast(intent);
		
	    // A dialog still showing when its activity is destroyed is reported as a leaked window, so
	    // it is closed here.
	    if(m_progressDialog != null)
	    {
	    	m_progressDialog.dismiss();
	    	m_progressDialog = null;
	    }
	    
		// Unregister the receiver of class MyFatalErrorIntentReceiver.
	    if (m_intentReceiver1 != null)
	    {
	    	// The field is null if the fatal receiver already unregistered itself, which avoids
	    	// unregistering twice.
	    	unregisterReceiver(m_intentReceiver1);
		    m_intentReceiver1 = null;
	    }	    
	    
	    // Unregister the receiver of class MyStreamTagChangedIntentReceiver.
	    if (m_intentReceiver3 != null)
	    {
	    	unregisterReceiver(m_intentReceiver3);
		    m_intentReceiver3 = null;
	    }
    }

	/**
	 * The started flag keeps startService from being called again while this activity lives, for
	 * example on repeated onResume reloads.
	 */
	private void startChannelInfosDownloadService()
	{
		if(!m_fChannelInfosDownloadServiceStarted)
		{
			final Intent intent = new Intent();
			intent.setClass(this, ChannelInfosDownloadService.class);
			startService(intent);
			m_fChannelInfosDownloadServiceStarted = true;
		}
	}
    
	/**
	* if not downloading: do next step in downloading
	*/
	public void download()
	{
		try
		{
			if (m_channelInfosDownloadService != null)
				m_channelInfosDownloadService.onProgramStart();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	* This class is used to be notified about the connection's state changes.
	*/
	private class ChannelInfosDownloadServiceRemoteConnection implements ServiceConnection
	{
		public void onServiceConnected(ComponentName _name, IBinder _binder)
		{
			// The binder is wrapped in the AIDL proxy; the callback is registered before the
			// download is asked for, so no status is missed.
			m_channelInfosDownloadService = IChannelInfosDownloadService.Stub.asInterface(_binder);

			if(m_channelInfosDownloadService != null)
			{
				try
				{
					m_channelInfosDownloadService.registerCallback(m_ChannelInfosDownloadServiceCallback);
				}
				catch (RemoteException e) {}

				// A failed registration is ignored and the download is still requested.
				download();
			}
		}

		public void onServiceDisconnected(ComponentName _name)
		{
			// Only the proxy is dropped; the connection object stays, so
			// connectToChannelInfosDownloadService does not bind again.
			m_channelInfosDownloadService = null;
		}
	};

	/**
	 * A non-null connection field marks a bind already requested; the method returns false only
	 * when bindService refuses, and the shown callers discard the result.
	 */
	private boolean connectToChannelInfosDownloadService()
	{
		if (m_channelInfosDownloadServiceRemoteConnection == null)
		{
			m_channelInfosDownloadServiceRemoteConnection = new ChannelInfosDownloadServiceRemoteConnection();
			final Intent i = new Intent();
			i.setClass(this, ChannelInfosDownloadService.class);

			if (!bindService(i, m_channelInfosDownloadServiceRemoteConnection, BIND_AUTO_CREATE))
			{
				return false;
			}
		}
		return true;
	}

    /**
    * Unregister the callback that was initially registered and undo the binding of the service.
    */ 
	private void releaseChannelInfosDownloadService()
	{
		if (m_channelInfosDownloadServiceRemoteConnection != null)
		{
			// The service may not be connected yet when the activity ends early.
			if (m_channelInfosDownloadService != null)
			{
				try
				{
					m_channelInfosDownloadService.unregisterCallback(m_ChannelInfosDownloadServiceCallback);
				}
				catch (RemoteException e)
				{
					// we may have been detroyed in middle, doesn't matter
				}
			}

			unbindService(m_channelInfosDownloadServiceRemoteConnection);

			m_channelInfosDownloadServiceRemoteConnection = null;
		}
	}

 	/**
	* The implementation of the interface IChannelInfosDownloadServiceCallback. It implements the methods
	* that are able to receive calls from the service.
	*/
	private IChannelInfosDownloadServiceCallback m_ChannelInfosDownloadServiceCallback = new IChannelInfosDownloadServiceCallback.Stub()
	{
		// Runs on a binder thread, so the fields are only written inside the posted runnable on
		// the main thread.
		public void statusChanged(final int _nDSStatus, final boolean _fDSIsFatalError, final String _strDSMessage) throws RemoteException
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					// The status arrives as an ordinal, for example 0 selects the first constant
					// of eDownloadStati.
					m_eDSStatus = globals.eDownloadStati.values()[_nDSStatus];
					m_fDSIsFatalError = _fDSIsFatalError;
					m_strDSMessage = _strDSMessage;
					if(m_eDSStatus == globals.eDownloadStati.DONE ||
					   m_eDSStatus == globals.eDownloadStati.ERROR)
					{
						// A finished or failed download ends the binding at once; onResume binds
						// again if channels change.
						releaseChannelInfosDownloadService();
					}
					
					// Shown now only if the splash screen has already returned; otherwise the
					// stored status waits for onActivityResult.
					maybeShowDialog();
				}
			});
		}

		public void sendChosenChannels(final ChannelInfosEX[] _chosenChannelsArray, final boolean _fTheseAreDefaultGeoChannels) throws RemoteException
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					// The received array replaces the stored one and its first click starts
					// playback.
					setChannelButtons(_chosenChannelsArray, _fTheseAreDefaultGeoChannels);
					
					// The busy dialog closes once buttons exist.
					dismissDialogAsync();
				}
			});
		}
	};
	
	/**
	 * Same single-start guard as for the download service.
	 */
	private void startVersionCheckService()
	{
		if(!m_fVersionCheckServiceStarted)
		{
			final Intent intent = new Intent();
			intent.setClass(this, VersionCheckService.class);
			startService(intent);
			m_fVersionCheckServiceStarted = true;
		}
	}
	
	/**
	 * Clearing the flag first lets startVersionCheckService start the service again later.
	 */
	private void stopVersionCheckService()
	{
		// Disconnect from VersionCheckService and then stop it.
		m_fVersionCheckServiceStarted = false;

		releaseVersionCheckService();
		
		final Intent intent = new Intent();
		intent.setClass(this, VersionCheckService.class);
		stopService(intent);
	}
	
	/**
	 * Same pattern as connectToChannelInfosDownloadService: the connection field records the
	 * request and the result is only false when bindService refuses.
	 */
	private boolean connectToVersionCheckService()
	{
		if (m_versionCheckServiceRemoteConnection == null)
		{
			m_versionCheckServiceRemoteConnection = new VersionCheckServiceRemoteConnection();
			final Intent i = new Intent();
			i.setClass(this, VersionCheckService.class);

			if (!bindService(i, m_versionCheckServiceRemoteConnection, BIND_AUTO_CREATE))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Mirrors releaseChannelInfosDownloadService: unregister if connected, then unbind and clear
	 * the connection.
	 */
	private void releaseVersionCheckService()
	{
		if (m_versionCheckServiceRemoteConnection != null)
		{
			// The service may not be connected yet when the activity ends early.
			if (m_versionCheckService != null)
			{
				try
				{
					m_versionCheckService.unregisterCallback(m_versionCheckServiceCallback);
				}
				catch (RemoteException e)
				{
					// we may have been detroyed in middle, doesn't matter
				}
			}

			unbindService(m_versionCheckServiceRemoteConnection);
			m_versionCheckServiceRemoteConnection = null;
		}
	}
	
	private class VersionCheckServiceRemoteConnection implements ServiceConnection
	{
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The callback is registered before Check so its status comes back here.
			m_versionCheckService = IVersionCheckService.Stub.asInterface(binder);

			if(m_versionCheckService != null)
			{
				try
				{
					m_versionCheckService.registerCallback(m_versionCheckServiceCallback);
				}
				catch (RemoteException e) {}

				// Run the version check in its own thread.
				final Thread theRunVersionCheck = new Thread()
				{
					public void run()
					{
						try
						{
							m_versionCheckService.Check();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				theRunVersionCheck.start();
			}
		}

		public void onServiceDisconnected(ComponentName name)
		{
			// Only the proxy is cleared; the binding is ended by releaseVersionCheckService.
			m_versionCheckService = null;
		}
	}
	
	private IVersionCheckServiceCallback m_versionCheckServiceCallback = new IVersionCheckServiceCallback.Stub()
	{
		// This method can receive calls from the service in class VersionCheckService.
		public void statusChanged(final int _nStatus, final String _strMessage) throws RemoteException
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					// The status is an ordinal into eVersionCheckStati.
					m_eVersionCheckStatus = globals.eVersionCheckStati.values()[_nStatus];
					m_strVersionCheckMessage = _strMessage;
					
					if (m_eVersionCheckStatus != globals.eVersionCheckStati.UNKNOWN)
					{
						showVersionCheckMessage();
					}
					
					// Any status, UNKNOWN included, ends the check; only onCreate starts it, so it
					// runs once per activity creation.
					stopVersionCheckService();
				}
			});
		}
	};
	
    /**
     * Writes the channel name to the first line, colours the display from the channel's display
     * colour, and resets the scrolling second line for new titles.
     */
    private void fillSenderInfosLayout(final ChannelInfosEX _channelInfos)
	{
    	m_tvDotMatrixText1.setText(_channelInfos.sendername);
    	
    	// The calculator returns a background and a text colour as hex strings for
    	// Color.parseColor.
    	final DisplayColorCalculator coDisplayColor = new DisplayColorCalculator();
    	final ColorSet dotMatrixColorSet = coDisplayColor.CalculateColorSet(_channelInfos.displaycolor);
    	final int colNewTextColor = Color.parseColor(dotMatrixColorSet.getTextHex());
		m_ivDotMatrixBackground.setBackgroundColor(Color.parseColor(dotMatrixColorSet.getBgHex()));
		m_tvDotMatrixText1.setTextColor(colNewTextColor);
  	
		// The old scroll is dropped before recolouring; the next stream tag sets the new text.
		m_tvDotMatrixText2.removeScroller();
		m_tvDotMatrixText2.setTextColor(colNewTextColor);
		m_tvDotMatrixText2.setNewTextColor(colNewTextColor);
  	}

    @Override
    public boolean onCreateOptionsMenu(final Menu _menu)
    {
  		// A single menu item is added, using Menu.NONE as its id and order.
  		super.onCreateOptionsMenu(_menu);
  	
  		// Add the exit menu item.
  		_menu.add(0, TOOLS_EXIT_ID, TOOLS_EXIT_ID, "Beenden");
  	
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem _menuItem)
    {
  		// The super call's result is not used; only the exit item is handled.
  		super.onOptionsItemSelected(_menuItem);
  		boolean fReturn = false;
  	
  		switch (_menuItem.getItemId()) {
    		
  			case TOOLS_EXIT_ID: 
  			{
  				if(m_radioPlayerServiceController != null)
  				{
  					m_radioPlayerServiceController.stopAudio();
  				}
  				
  				finish();
  				fReturn = true;
  				break;
  			}

  			// The debug item is accepted but does nothing.
  			case globals.MENU_DEBUG_INTERFACE:
  			{
     			break;
  			}
 		}
        return fReturn;
    }
    
    /**
     * Opens the channel list for a result and passes the last played id so the list can mark it.
     */
    private void openChannelSelection()
	{
    	final Intent intent = new Intent(); 
		intent.setClass(Radiofx.this, PlayingChannelSelection.class);

		// Pass the last channel played, to mark in the list that it was the last one played.
		// If the user clicks on it, it will be started.
		intent.putExtra("LastPlayedChannel", m_nLastPlayedChannelId);
		
		final Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					startActivityForResult(intent, globals.ACTIVITY_PLAYING_CHANNEL_SELECTION);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
    
    /**
     * Shows stored download messages once the splash screen has returned; each of the two checks
     * can open a dialog on its own.
     */
    private void maybeShowDialog()
    {
    	if(!m_fSplashStillRunning)
    	{
    		if (m_eDSStatus == globals.eDownloadStati.ERROR)
    		{
    			// A fatal error finishes the screen; a non-fatal one resets the status to UNKNOWN,
    			// so the DONE check below cannot match afterwards.
    			showMessageAndFinishActivity(android.R.drawable.ic_dialog_alert);
    		}
    		
    		// Tell the user that there are geolocation channels available.
    		if (m_eDSStatus == globals.eDownloadStati.DONE &&
    			m_fTheseAreDefaultGeoChannels)
    		{
    			// The service message is replaced by a fixed text telling the user that three
    			// nearby stations were set up.
    			m_strDSMessage = "Es wurden drei Sender aus Ihrer Umgebung ermittelt und eingerichtet. Die Sender können Sie jederzeit ändern oder ergänzen.\n";
					
    			showMessageAndFinishActivity(android.R.drawable.ic_dialog_info);
					
    			// So that it is shown just once.
    			m_fTheseAreDefaultGeoChannels = false;
    		}
    	}
    }
    
    /**
     * Shows the version message for every status other than UNKNOWN, OK and ERROR.
     */
    private void showVersionCheckMessage()
    {
    	if(m_eVersionCheckStatus != globals.eVersionCheckStati.UNKNOWN &&
    	   m_eVersionCheckStatus != globals.eVersionCheckStati.OK &&
    	   m_eVersionCheckStatus != globals.eVersionCheckStati.ERROR)
    	{
    		// Show the Dialog ErrorDialogActivity.
    		final Intent intent = new Intent();
    		// The dialog activity is named by its class string rather than by a class reference.
    		intent.setClassName(getApplicationContext(), "com.Renrivo.android.ErrorDialog.ErrorDialogActivity");
    		intent.putExtra(Constants.INTENT_ERROR_MESSAGE, m_strVersionCheckMessage);

    		// With STOP the app is finished when the dialog returns.
			if(m_eVersionCheckStatus == globals.eVersionCheckStati.STOP)
			{
	    		// This call returns to class Radiofx in method onActivityResult().
	    		startActivityForResult(intent, globals.ACTIVITY_DIALOG_SCREEN_VERSION_CHECK);
			}
			else
			{
			    // Statuses other than STOP only inform; the app keeps running.
			    startActivity(intent);
			}
    	}
    }
    
	// Shows m_strDSMessage in the ErrorDialogActivity, with _nLeftIconId as icon if it is set.
	private void showMessageAndFinishActivity(final int _nLeftIconId)
	{		
		// Closes the busy dialog before the message appears over it.
		dismissDialogAsync();

		// Show the Dialog ErrorDialogActivity.
		final Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), "com.Renrivo.android.ErrorDialog.ErrorDialogActivity");
		intent.putExtra(Constants.INTENT_ERROR_MESSAGE, m_strDSMessage);
		
		// Android drawable ids are positive, so 0 or less means no icon is passed.
		if(_nLeftIconId > 0)
		{
			intent.putExtra(Constants.LEFT_ICON_ID, _nLeftIconId);
		}

		final Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					// For a fatal error the dialog is started for a result, so onActivityResult
					// finishes the app unless it returns OK.
					if(m_fDSIsFatalError)
					{
						startActivityForResult(intent, globals.ACTIVITY_DIALOG_SCREEN);
					}
					else
					{
					    startActivity(intent);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
		
		if(m_fDSIsFatalError)
		{			
			// Stopping the stream is posted to the main thread, where the controller is used.
			mHandler.post(new Runnable()
			{
				public void run()
				{
					m_radioPlayerServiceController.stopAudio();
				}
			});

			// Finish this activity.
			if(Build.VERSION.SDK_INT > 4)
			{
				new OverridePendingTransitionWorkAround(m_thisActivity);
			}
			else
			{
				finish();
			}
		}
		else
		{
			// Resetting message and status keeps a non-fatal message from being shown again on the
			// next maybeShowDialog.
			m_strDSMessage = "";
			m_eDSStatus = globals.eDownloadStati.UNKNOWN;
		}
	}
    
	/**
	 * Finds m_nLastPlayedChannelId in the list; if it is not there, for example because the
	 * channel was deleted, index 0 is kept and the first channel plays.
	 */
	private void setChosenListCurrentChannelIndex()
	{
		// It can be that the m_nLastChannelPlayed was deleted. In this case we play the first one.
		m_nChosenListCurrentChannelIndex = 0;
		for (int intIndex = 0; intIndex < m_chosenChannelsArray.length; intIndex++)
		{
			if(m_nLastPlayedChannelId == m_chosenChannelsArray[intIndex]._id)
			{
				m_nChosenListCurrentChannelIndex = intIndex;
				break;
			}
		}
	}
	
	/**
	 * Takes the new list, or the chosen channels from the database when called with null, then
	 * fills up to three buttons with the window around the last played channel and clicks the
	 * button for it.
	 */
	private void setChannelButtons(final ChannelInfosEX[] _chosenChannelsArray, final boolean _fTheseAreDefaultGeoChannels)
	{
        int nChosenChannelIndexOfButton0 = 0;
        int nChosenChannelIndexOfButton1 = 1;
        int nChosenChannelIndexOfButton2 = 2;

        int nPlayingButtonIndex = 0;

        // A list from the service is used as given; the database is read only when none is passed.
        if (_chosenChannelsArray != null)
        {
        	m_chosenChannelsArray = _chosenChannelsArray;
        }
        else
        {
    		final DBOperations dbOperations = new DBOperations(getApplicationContext());
    		ROBoolean ro_bool;
    		if(dbOperations == null)
    		{
    			ro_bool = new ROBoolean(ReturnCodes.NULL_VALUE, "Could not create new DBOperations object", false);
    		}
    		else
    		{
    			// If opening the database fails, the previously stored array is kept.
    			ro_bool = dbOperations.openDb();
    		}
    		
    		if (ro_bool.ok)
    		{
    			// Only chosen channels, in their user order.
    			final ArrayList<ChannelInfosEX> alChannelInfosEX = dbOperations.getChannelInfosEXOnlyChosen(globals.eChannelsOrderTypes.ORDER, false, true);
    	        
    	        if(alChannelInfosEX != null)
    	        {
    	        	// Three buttons at most are shown. If there are more channels, the
    	        	// buttons show the last played channel and its neighbours.
    	        	try
		    	    {
		    	        m_chosenChannelsArray = alChannelInfosEX.toArray(new ChannelInfosEX[alChannelInfosEX.size()]);
		    	    }
		    	    catch (Exception e)
		    	    {
		    	    }
    	        }
    	        
    	        dbOperations.closeDb();
    	        
    	        // An empty list leaves the buttons as they were and plays nothing.
    	        if(m_chosenChannelsArray.length <= 0)
    	        {
    	        	return;
    	        }
    		}
        }
        
        final int nNumberOfChosenChannels = m_chosenChannelsArray.length;

        // A list rebuilt from the database always passes false here.
        m_fTheseAreDefaultGeoChannels = _fTheseAreDefaultGeoChannels;
        
        setChosenListCurrentChannelIndex();
        
        // Set the corresponding widths of the channel buttons.
        setButtonWidths(nNumberOfChosenChannels);

        // With 3 or more channels the window is three wide: for 5 channels and current index 2 the
        // buttons show 1, 2, 3 and the middle one plays; with index 4 they show 2, 3, 4 and the
        // right one plays; with index 0 they show 0, 1, 2 and the left one plays.
        if(nNumberOfChosenChannels >= 3)
        {
        	if(m_nChosenListCurrentChannelIndex != 0)
        	{
        		if(m_nChosenListCurrentChannelIndex == m_chosenChannelsArray.length - 1)
		        {
	        		// There are more channels in the list. But the last played channel is the last one in the list.
	        		nChosenChannelIndexOfButton0 = m_nChosenListCurrentChannelIndex - 2;
	        		nChosenChannelIndexOfButton1 = m_nChosenListCurrentChannelIndex - 1;
	        		nChosenChannelIndexOfButton2 = m_nChosenListCurrentChannelIndex;
	            	nPlayingButtonIndex = 2;
		        }
		        else
		        {
		        	nChosenChannelIndexOfButton0 = m_nChosenListCurrentChannelIndex - 1;
		        	nChosenChannelIndexOfButton1 = m_nChosenListCurrentChannelIndex;
		        	nChosenChannelIndexOfButton2 = m_nChosenListCurrentChannelIndex + 1;
		        	nPlayingButtonIndex = 1;
		        }
        	}
	        	
        	// If the last played channel is the first in the list, the first button plays that channel.
	        m_bttnChannel0.setVisibility(View.VISIBLE);
	        m_bttnChannel1.setVisibility(View.VISIBLE);
	        m_bttnChannel2.setVisibility(View.VISIBLE);
	        
	        m_bttnChannel0.setTag(m_chosenChannelsArray[nChosenChannelIndexOfButton0]);
	        m_bttnChannel1.setTag(m_chosenChannelsArray[nChosenChannelIndexOfButton1]);
	        m_bttnChannel2.setTag(m_chosenChannelsArray[nChosenChannelIndexOfButton2]);

	        m_bttnChannel0.setText(m_chosenChannelsArray[nChosenChannelIndexOfButton0].sendername);
	        m_bttnChannel1.setText(m_chosenChannelsArray[nChosenChannelIndexOfButton1].sendername);
	        m_bttnChannel2.setText(m_chosenChannelsArray[nChosenChannelIndexOfButton2].sendername);
        }
        else if(nNumberOfChosenChannels == 2)
        {
        	// With two channels both buttons show channels 0 and 1, and the current index selects
        	// the button.
        	if(m_nChosenListCurrentChannelIndex == 0)
        	{
	        	nPlayingButtonIndex = 0;
        	}
	        else
	        {
	        	nPlayingButtonIndex = 1;
	        }

	        m_bttnChannel0.setVisibility(View.VISIBLE);
	        m_bttnChannel1.setVisibility(View.VISIBLE);
	        m_bttnChannel2.setVisibility(View.INVISIBLE);
	        
	        m_bttnChannel0.setTag(m_chosenChannelsArray[nChosenChannelIndexOfButton0]);
	        m_bttnChannel1.setTag(m_chosenChannelsArray[nChosenChannelIndexOfButton1]);
	        m_bttnChannel2.setTag(null);
	        
	        m_bttnChannel0.setText(m_chosenChannelsArray[nChosenChannelIndexOfButton0].sendername);
	        m_bttnChannel1.setText(m_chosenChannelsArray[nChosenChannelIndexOfButton1].sendername);
	        m_bttnChannel2.setText("");
        }
        else
        {
	        // With one channel only the first button is shown; empty tags and texts mark the
	        // hidden ones.
	        m_bttnChannel0.setVisibility(View.VISIBLE);
	        m_bttnChannel1.setVisibility(View.INVISIBLE);
	        m_bttnChannel2.setVisibility(View.INVISIBLE);
	        
	        m_bttnChannel0.setTag(m_chosenChannelsArray[nChosenChannelIndexOfButton0]);
	        m_bttnChannel1.setTag(null);
	        m_bttnChannel2.setTag(null);
	        
	        m_bttnChannel0.setText(m_chosenChannelsArray[nChosenChannelIndexOfButton0].sendername);
	        m_bttnChannel1.setText("");
	        m_bttnChannel2.setText("");
        }
        
        // The click goes through ChannelButtonsClickListener and starts the stream; within the
        // click timeout after an earlier click it is ignored.
        if(nPlayingButtonIndex == 0)
        {
        	m_bttnChannel0.performClick();
        }
        else if(nPlayingButtonIndex == 1)
        {
        	m_bttnChannel1.performClick();
        }
        else
        {
        	m_bttnChannel2.performClick();
        }
        
        // The chosen channel is stored as last played even if the click above was ignored.
        m_thePreferences.setPreference(Constants.PREF_CH_LAST_PLAYED_CHANNEL, m_chosenChannelsArray[m_nChosenListCurrentChannelIndex]._id);
        m_nLastPlayedChannelId = m_chosenChannelsArray[m_nChosenListCurrentChannelIndex]._id;
	}
	
    // Extracts the title from meta data like "StreamTitle='Artist - Title';".
    private String processMetaData(final String _strMetaData)
    {
    	// The title is searched case-insensitively in each semicolon part; for StreamTitle='A -
    	// B';StreamUrl=''; the first part yields 'A - B'.
    	final String[] strMetaDataArray = _strMetaData.split(";");
    	String strTitle = "";
    	for(final String strMetaData : strMetaDataArray)
    	{
    		final String strTextToFind = "streamtitle=";
    		int nPos = strMetaData.toLowerCase().indexOf(strTextToFind.toLowerCase());
    		if(nPos >= 0)
    		{
    			strTitle = strMetaData.substring(nPos + strTextToFind.length());
    			break;
    		}
    	}
    	
    	int nStartPos = 0;
    	int nEndPos = strTitle.length();
    	
    	// Only a title in single quotes is used; without an opening or closing quote the result is
    	// empty and the display keeps its text.
    	if(strTitle.startsWith("'"))
    	{
    		nStartPos++;

    		if(strTitle.endsWith("'"))
    		{
        		nEndPos--;

        		// Strip the quotes.
        		strTitle = strTitle.substring(nStartPos, nEndPos);
        		
        		final StringBuffer strbufInterpret = new StringBuffer("");
                final StringBuffer strbufTitel = new StringBuffer("");
        		
	    		// The extractor splits the title with the channel's expression into two buffers,
	    		// with 1024 as its limit.
	    		m_theExtractor.Extract(strTitle, m_strCurrentRegEx, 1024, strbufInterpret, strbufTitel);
				
				// If the title buffer is filled the result is title, a dash and the other buffer;
				// otherwise only the other buffer is used, which can be empty.
				if(strbufTitel.length()>0)
				{
				    // RegEx correct.
					strTitle = strbufTitel.toString();
					
					if(strbufInterpret.length()>0)
					{
						strTitle += " - " + strbufInterpret.toString();
					}
				}
				else
				{
					strTitle = strbufInterpret.toString();
				}
    		}
    		else
    		{
    			strTitle = "";
    		}
    	}
    	else
    	{
			strTitle = "";
    	}

    	return strTitle;
    }

    /**
     * Loads the frame bitmaps, scales them to the screen, sizes the frame and dot-matrix views,
     * and sets default display colours and button widths.
     */
    private void createTopFrameLayout()
    {
    	// Load the frame parts.
    	m_ivFrameTL = (ImageView)findViewById(R.id.ivFrameTL);
    	m_bmFrameTL = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_tl));
    	m_ivFrameTR = (ImageView)findViewById(R.id.ivFrameTR);
    	m_bmFrameTR = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_tr));
    	m_ivFrameT = (ImageView)findViewById(R.id.ivFrameT);
    	m_bmFrameT = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_t));
    	m_ivFrameCaption = (ImageView)findViewById(R.id.ivFrameCaption);
    	m_bmFrameCaption = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_caption));
    	m_ivFrameCaptionSpacer = (ImageView)findViewById(R.id.ivFrameCaptionSpacer);
    	m_bmFrameCaptionSpacer = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_spacer_1x1));
    	m_ivFrameL = (ImageView)findViewById(R.id.ivFrameL);
    	m_bmFrameL = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_l));
    	m_ivFrameR = (ImageView)findViewById(R.id.ivFrameR);
    	m_bmFrameR = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_r));
    	m_ivFrameML = (ImageView)findViewById(R.id.ivFrameML);
    	m_bmFrameML = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_ml));
    	m_ivFrameMR = (ImageView)findViewById(R.id.ivFrameMR);
    	m_bmFrameMR = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_mr));
    	m_ivFrameM = (ImageView)findViewById(R.id.ivFrameM);
    	m_bmFrameM = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_m));
    	m_ivFrameBL = (ImageView)findViewById(R.id.ivFrameBL);
    	m_bmFrameBL = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_bl));
    	m_ivFrameBR = (ImageView)findViewById(R.id.ivFrameBR);
    	m_bmFrameBR = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_br));
    	m_ivFrameB = (ImageView)findViewById(R.id.ivFrameB);
    	m_bmFrameB = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_b));

    	// The shadow is tiled horizontally.
    	m_bmFrameShadow = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rahmen_schatten));
    	// Tiled instead of stretched, so the shadow keeps its look at any width.
    	m_bmdFrameShadow = new BitmapDrawable(m_bmFrameShadow);
    	m_bmdFrameShadow.setTileModeX(Shader.TileMode.REPEAT);
    	m_ivFrameShadow = (ImageView)findViewById(R.id.ivFrameShadow);
    	m_ivFrameShadow.setBackgroundDrawable(m_bmdFrameShadow);

    	// Heights and widths start as the bitmaps' own sizes, before any scaling.
    	int nHeightT = m_bmFrameT.getHeight();
    	int nHeightB = m_bmFrameB.getHeight();
    	final int nHeightSide = (int)getResources().getDimension(R.dimen.matrix_height);
    	int nHeightCaption = m_bmFrameCaption.getHeight();
    	int nWidthMiddle = m_bmFrameT.getWidth();
    	m_nWidthSide = m_bmFrameTL.getWidth();
    	int nWidthCaption = m_bmFrameCaption.getWidth();
    	m_nHeightM = (int)getResources().getDimension(R.dimen.buttons_height);

    	// The frame images are made for 480x800. Scale them for other screens.
    	if(800 != m_nScreenHeight || 480 != m_nScreenWidth)
    	{
    		// Sizes scale by screen height over 800; for a 480x854 screen a top height of 100
    		// becomes 854*100/800 = 106 and a side width of 40 becomes 42, leaving 480 - 84 = 396
    		// for the middle.
    		nHeightT = m_nScreenHeight*nHeightT/800;
    		m_nWidthSide = m_nWidthSide*m_nScreenHeight/800;
    		nWidthMiddle = m_nScreenWidth - m_nWidthSide*2;
    		nHeightCaption = m_nScreenHeight*nHeightCaption/800;
    		nWidthCaption = m_nScreenHeight*nWidthCaption/800;
    		nHeightB = m_nScreenHeight*nHeightB/800;

    		m_bmFrameT = Bitmap.createScaledBitmap(m_bmFrameT, nWidthMiddle, nHeightT, true);
    		m_bmFrameTL = Bitmap.createScaledBitmap(m_bmFrameTL, m_nWidthSide, nHeightT, true);
    		m_bmFrameTR = Bitmap.createScaledBitmap(m_bmFrameTR, m_nWidthSide, nHeightT, true);
    		m_bmFrameCaption = Bitmap.createScaledBitmap(m_bmFrameCaption, nWidthCaption, nHeightCaption, true);
    		m_bmFrameBL = Bitmap.createScaledBitmap(m_bmFrameBL, m_nWidthSide, nHeightB, true);
    		m_bmFrameBR = Bitmap.createScaledBitmap(m_bmFrameBR, m_nWidthSide, nHeightB, true);
    		m_bmFrameB = Bitmap.createScaledBitmap(m_bmFrameB, nWidthMiddle, nHeightB, true);
    	}

    	// The sides and the middle row are scaled on every screen, to the matrix height and to the
    	// button height plus one.
    	m_bmFrameL = Bitmap.createScaledBitmap(m_bmFrameL, m_nWidthSide, nHeightSide, true);
    	m_bmFrameR = Bitmap.createScaledBitmap(m_bmFrameR, m_nWidthSide, nHeightSide, true);
    	m_bmFrameML = Bitmap.createScaledBitmap(m_bmFrameML, m_nWidthSide, m_nHeightM + 1, true);
    	m_bmFrameMR = Bitmap.createScaledBitmap(m_bmFrameMR, m_nWidthSide, m_nHeightM + 1, true);
    	m_bmFrameM = Bitmap.createScaledBitmap(m_bmFrameM, nWidthMiddle, m_nHeightM + 1, true);

    	// On SDK levels 4 and below the top views also adjust their bounds to the bitmaps.
    	if(Build.VERSION.SDK_INT <= 4)
    	{
    		m_ivFrameTR.setAdjustViewBounds(true);
    		m_ivFrameTL.setAdjustViewBounds(true);
    		m_ivFrameT.setAdjustViewBounds(true);
    		m_ivFrameCaption.setAdjustViewBounds(true);
    	}

    	setImageView(m_ivFrameTL, m_bmFrameTL);
    	setImageView(m_ivFrameTR, m_bmFrameTR);
    	setImageView(m_ivFrameT, m_bmFrameT);
    	setImageView(m_ivFrameCaption, m_bmFrameCaption);

    	// Center the caption vertically in the top frame.
    	final int nHeightCaptionSpacer = (nHeightT - nHeightCaption)/2;
    	if(nHeightCaptionSpacer != 0)
    	{
    		m_bmFrameCaptionSpacer = Bitmap.createScaledBitmap(m_bmFrameCaptionSpacer, 1, nHeightCaptionSpacer, true);
    		setImageView(m_ivFrameCaptionSpacer, m_bmFrameCaptionSpacer, 1, nHeightCaptionSpacer);
    	}

    	setImageView(m_ivFrameL, m_bmFrameL);
    	setImageView(m_ivFrameR, m_bmFrameR);
    	setImageView(m_ivFrameML, m_bmFrameML);
    	setImageView(m_ivFrameMR, m_bmFrameMR);
    	setImageView(m_ivFrameM, m_bmFrameM);
    	setImageView(m_ivFrameBL, m_bmFrameBL);
    	setImageView(m_ivFrameBR, m_bmFrameBR);
    	setImageView(m_ivFrameB, m_bmFrameB);

    	m_ivDotMatrixBackground = (ImageView)findViewById(R.id.ivDotMatrixBackground);

    	try {
    		m_nVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    	}

    	// The dot matrix display.
    	m_fontDotMatrix = Typeface.createFromAsset(getAssets(), "fonts/DMTwRg__.ttf");

    	m_bmDotMatrixBase = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.grid));
    	m_bmdDotMatrixBase = new BitmapDrawable(m_bmDotMatrixBase);
    	// The grid and raster repeat in both directions to fill the display, the shine only
    	// horizontally.
    	m_bmdDotMatrixBase.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

    	m_bmDotMatrixTop = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.raster));
    	m_bmdDotMatrixTop = new BitmapDrawable(m_bmDotMatrixTop);
    	m_bmdDotMatrixTop.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

    	m_bmDotMatrixShine = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.shine));
    	m_bmdDotMatrixShine = new BitmapDrawable(m_bmDotMatrixShine);
    	m_bmdDotMatrixShine.setTileModeX(Shader.TileMode.REPEAT);

    	m_ivDotMatrixBackground = (ImageView)findViewById(R.id.ivDotMatrixBackground);
    	m_ivDotMatrixBase = (ImageView)findViewById(R.id.ivDotMatrixBase);
    	m_tvDotMatrixText1 = (TextView)findViewById(R.id.tvDotMatrixText1);
    	m_tvDotMatrixText2 = (ScrollTextView)findViewById(R.id.tvDotMatrixText2);
    	m_ivDotMatrixTop = (ImageView)findViewById(R.id.ivDotMatrixTop);
    	m_ivDotMatrixShine = (ImageView)findViewById(R.id.ivDotMatrixShine);

    	// The display views span the screen width less both side frames.
    	m_ivDotMatrixBackground.setMinimumWidth(m_nScreenWidth - m_nWidthSide*2);
    	m_ivDotMatrixBackground.setMinimumHeight(nHeightSide);

    	m_ivDotMatrixBase.setMinimumWidth(m_nScreenWidth - m_nWidthSide*2);
    	m_ivDotMatrixBase.setMinimumHeight(nHeightSide);
    	m_ivDotMatrixBase.setBackgroundDrawable(m_bmdDotMatrixBase);

    	final float flDotMatrixFontSize = 19.6F;
    	m_tvDotMatrixText1.setTypeface(m_fontDotMatrix);
    	// TextView sizes without a unit are in scaled pixels.
    	m_tvDotMatrixText1.setTextSize(flDotMatrixFontSize);
    	m_tvDotMatrixText1.setSingleLine();
    	m_tvDotMatrixText1.setEllipsize(TextUtils.TruncateAt.END);

    	m_tvDotMatrixText2.setTypeface(m_fontDotMatrix);
    	m_tvDotMatrixText2.setTextSize(flDotMatrixFontSize);

    	m_ivDotMatrixTop.setMinimumWidth(m_nScreenWidth - m_nWidthSide*2);
    	m_ivDotMatrixTop.setMinimumHeight(nHeightSide);
    	m_ivDotMatrixTop.setBackgroundDrawable(m_bmdDotMatrixTop);

    	m_ivDotMatrixShine.setBackgroundDrawable(m_bmdDotMatrixShine);

    	// Default colors until a channel is chosen.
    	final ColorSet dotMatrixColorSet = new DisplayColorCalculator().CalculateColorSet(14973541);
    	m_ivDotMatrixBackground.setBackgroundColor(Color.parseColor(dotMatrixColorSet.getBgHex()));
    	m_tvDotMatrixText1.setTextColor(Color.parseColor(dotMatrixColorSet.getTextHex()));
    	m_tvDotMatrixText2.setTextColor(Color.parseColor(dotMatrixColorSet.getTextHex()));

    	// Three equal buttons until the channel list sets its real count.
    	setButtonWidths(3);
    }

    /**
     * Splits the button row width among the visible channel buttons, with each width plus one
     * pixel adding up to the row and the last button taking the rest.
     */
    private void setButtonWidths(final int _nNumberOfChosenChannels)
    {
    	final int nPadding = (int)getResources().getDimension(R.dimen.buttons_left_right_padding);
    	// For example 480 - 2*40 - 60 - 1 - 2*10 = 319 pixels for the buttons.
    	m_nThreeButtonsWidth = m_nScreenWidth - m_nWidthSide*2 - m_nHeightM - 1 - nPadding*2;

    	int nSingleButtonWidth;
    	int nLastButtonWidth;

    	// The last button takes the rest of the width.
    	if(_nNumberOfChosenChannels > 3)
    	{
    		// More than three channels still show three buttons; with 319 they get 105, 105 and
    		// 319 - 2*106 = 107.
    		nSingleButtonWidth = m_nThreeButtonsWidth/3 - 1;
    		nLastButtonWidth = m_nThreeButtonsWidth - (nSingleButtonWidth + 1)*2;
    	}
    	else
    	{
    		// With two channels 319 gives 158 and 319 - 159 = 160; with one the single button gets
    		// all 319.
    		nSingleButtonWidth = m_nThreeButtonsWidth/_nNumberOfChosenChannels - 1;
    		nLastButtonWidth = m_nThreeButtonsWidth - (_nNumberOfChosenChannels - 1)*(nSingleButtonWidth + 1);
    	}

    	if(_nNumberOfChosenChannels >= 3)
    	{
    		m_bttnChannel0.setWidth(nSingleButtonWidth);
    		m_bttnChannel1.setWidth(nSingleButtonWidth);
    		m_bttnChannel2.setWidth(nLastButtonWidth);
    	}
    	else if(_nNumberOfChosenChannels == 2)
    	{
    		m_bttnChannel0.setWidth(nSingleButtonWidth);
    		m_bttnChannel1.setWidth(nLastButtonWidth);
    		m_bttnChannel2.setWidth(0);
    	}
    	else
    	{
    		m_bttnChannel0.setWidth(nLastButtonWidth);
    		m_bttnChannel1.setWidth(0);
    		m_bttnChannel2.setWidth(0);
    	}
    }

    /**
     * Sizes the view to the bitmap's own size.
     */
    private void setImageView(final ImageView _ivTheViewToSet, final Bitmap _mbTheBitmap)
    {
    	setImageView(_ivTheViewToSet, _mbTheBitmap, _mbTheBitmap.getWidth(), _mbTheBitmap.getHeight());
    }

    private void setImageView(final ImageView _ivTheViewToSet, final Bitmap _mbTheBitmap, final int _nWidth, final int _nHeight)
    {
    	final BitmapDrawable bmd = new BitmapDrawable(_mbTheBitmap);
    	// Drawing at the bitmap's own density keeps the drawable from being rescaled for the
    	// screen density.
    	bmd.setTargetDensity(_mbTheBitmap.getDensity());
    	_ivTheViewToSet.setBackgroundDrawable(bmd);
    	// Equal minimum and maximum sizes pin the view to exactly the given size.
    	_ivTheViewToSet.setMinimumHeight(_nHeight);
    	_ivTheViewToSet.setMaxHeight(_nHeight);
    	_ivTheViewToSet.setMinimumWidth(_nWidth);
    	_ivTheViewToSet.setMaxWidth(_nWidth);
    }
    
    /**
     * On a fatal playback error the busy dialog is closed, the stream stopped, the receiver
     * removed and the screen finished.
     */
    private class MyFatalErrorIntentReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent _intent)
        {
			if (m_progressDialog != null)
			{
				m_progressDialog.dismiss();
				m_progressDialog = null;
			}
			
			m_radioPlayerServiceController.stopAudio();
			// Clearing the field tells onDestroy the receiver is already gone, since unregistering
			// it again would throw.
			unregisterReceiver(m_intentReceiver1);
			m_intentReceiver1 = null;
			finish();
        }
    }
    
    /**
     * Turns the metadata of each stream tag broadcast into a title and shows it on the second
     * display line.
     */
    private class MyStreamTagChangedIntentReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent _intent)
        {
        	// Get the message from the intent.
			String strMetaData = _intent.getStringExtra("MetaData");
			int nChannelId = _intent.getIntExtra("ChannelId", -1);
			
			// An empty result, for example from unquoted metadata, leaves the current title on the
			// display.
			strMetaData = processMetaData(strMetaData);
			
			// Only show non-empty meta data of the channel that is currently playing.
			if(strMetaData.length() > 0 &&
			   m_nChannelId == nChannelId)
			{
				// The channel check drops tags still arriving from a previous stream after a
				// switch.
				m_tvDotMatrixText2.setNewText(strMetaData, m_nScreenWidth);
			}
        }
    }
    
    /**
     * A ringing or active call stops playback through the Stop button and marks it if it played,
     * and going idle restarts only if a call did the stopping. A manual Start during a call clears
     * the mark, so nothing is restarted afterwards.
     */
    private class CallListener extends PhoneStateListener
	{
		/**
		 * The mark is set before the Stop click because that click clears m_fPlaying.
		 */
		public void onCallStateChanged(int state, String incomingNumber) {
	        switch (state)
		    {
			    case TelephonyManager.CALL_STATE_RINGING:
			    case TelephonyManager.CALL_STATE_OFFHOOK:
			    	try
			    	{
			    		// Pause playing during the call.
			    		if(m_fPlaying)
			    			m_fPauseByPhoneCall = true;
						// Stop is clicked even when nothing plays; exceptions from the click are
						// swallowed.
						m_bttnStop.performClick();
			    	}
			    	catch (Exception e)
			    	{
			    	}
				    break;
			    case TelephonyManager.CALL_STATE_IDLE:
			    	try
			    	{
			    		// Resume playing if the call paused it.
			    		if(m_fPauseByPhoneCall)
			    		{
							// The mark is cleared before Start so a later idle state does not
							// restart again.
							m_fPauseByPhoneCall = false;
		                	m_bttnStart.performClick();
			    		}
			    	}
			    	catch (Exception e)
			    	{
			    	}
				    break;
		    }
        }
    }

    /**
     * Highlights the clicked button, shows the channel on the display, stores its stream data and
     * starts it, then blocks all channel clicks until the switch timeout passes.
     */
    private class ChannelButtonsClickListener implements View.OnClickListener 
    { 
    	// Accept clicks again after a short delay.
    	private Runnable mUpdateTimerTask = new Runnable()
		{
			public void run()
			{
				// Removes any other pending copy of this task before accepting clicks again.
				mHandler.removeCallbacks(mUpdateTimerTask);
				
				m_fAcceptsClicks = true;
			}
		};
   	
		public void onClick(final View _v) 
		{
			if(m_fAcceptsClicks)
			{
				m_fAcceptsClicks = false;
				
				// Unpressing all...
				m_bttnChannel0.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unpressed));
				m_bttnChannel1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unpressed));
				m_bttnChannel2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unpressed));
				
				// And now pressing the correct one.
				final Button bttnClicked = (Button)_v;
				// All three buttons are reset first so only the clicked one looks pressed.
				bttnClicked.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pressed));
				
				// The tag is the channel object set by setChannelButtons.
				final ChannelInfosEX channelInfo = (ChannelInfosEX)_v.getTag();
				
				m_strCurrentRegEx = channelInfo.metadataregex;

				// Clicking the channel already on the display keeps its name, colours and
				// scrolling title.
				if(m_nLastButtonClicked != channelInfo._id)
				{
					m_nLastButtonClicked = channelInfo._id;
				
					// Fill Texts and Colors.
					fillSenderInfosLayout(channelInfo);
				}
				
				String strStreamUrl = channelInfo.streamurl;

				// Append a slash if the url has no path.
				if (!strStreamUrl.endsWith("/") && strStreamUrl.lastIndexOf('/') <= 7)
				{
					strStreamUrl += "/";
				}
				
				m_strStreamUrl = strStreamUrl; 
				
				m_nChannelId = channelInfo._id;
				
				m_fRequestMetaData = channelInfo.showmetadata;
				
				// Now start the stream.
				m_bttnStart.performClick();
				
				m_thePreferences.setPreference(Constants.PREF_CH_LAST_PLAYED_CHANNEL, channelInfo._id);
		        m_nLastPlayedChannelId = channelInfo._id;
			
				// Any earlier pending task is removed so the timeout counts from this click.
				mHandler.removeCallbacks(mUpdateTimerTask);
				mHandler.postDelayed(mUpdateTimerTask, Constants.N_SENDERWECHSEL_TIMEOUT);
			}
		}
	};
}
