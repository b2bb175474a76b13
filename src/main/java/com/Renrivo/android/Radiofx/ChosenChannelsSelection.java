package com.Renrivo.android.Radiofx;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.ReturnObjects.ROInt;
import com.Renrivo.android.ReturnObjects.ReturnCodes;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick channels for one set (genre, recommendations, chosen or all). Changes are
 * written to the DB on each click, and a result code of 0, 1 or 2 is kept in the preferences under
 * "ActivityResultCode" for the calling screen.
 */
public class ChosenChannelsSelection 
extends ListActivity
{
	private static final String TAG = "--- " + "ChosenChannelsSelection ---";
	
	// Currently managed channels
	private static ArrayList<ChannelInfosEX> m_channelInfos = null;						
	
	// Set for changed channels.
	// The key of the set is the channel id and the value is true if the channel is chosen
	// after the user did his selection
	private static HashMap<Integer, Boolean> m_setChangedChannels = null;
	
	// This is the main handler which is used to post work to the main thread
	private static Handler m_Handler = new Handler();
	
	/**
	 * Static so the static ChannelListAdapter can read it. It is -1 when no "LastPlayedChannel" is
	 * stored, and -1 is never equal to a row id here, so no row gets the blue icon.
	 */
	private static int m_nPlayingChannelId = -1;
	
	// RemoteConnection to the ChannelInfosDownloadService
	private ChannelInfosDownloadServiceRemoteConnection m_channelInfosDownloadServiceRemoteConnection;
	
	// interface to the ChannelInfosDownloadService
	private IChannelInfosDownloadService m_channelInfosDownloadService;
	
	// The ChannelListAdapter of the ListView		
	private ChannelListAdapter m_channelListAdapter;
	
	// The kind of the channels which should be set
	// (GENRES, EMPFEHLUNGEN, AUSGEWAEHLTE, ...)
	private globals.eTypeOfChannelsSet m_eTheTypeOfChannelsSet;
	
	// The ChannelInfosDownloadService is started if this flag is true
	private boolean m_fStarted = false;
	
	// This flag is set once the download has finished
	private boolean m_fAfterDownload = false;
	
	private DBOperations m_dbOperations = null;
	
	// This is the Dialog which is shown during all loading processes
	private ProgressDialog m_progressDialog = null;
	
	// this is the Handler which is used to communicate with the main thread
	private Handler m_progressHandler = new Handler();
	
	// This is the id of the genre (is set to -1 if not needed)
	private int m_nGerneId = -1;
	
	private View m_footerView = null;
	
	private MyIntentReceiver m_intentReceiver = null;
    private IntentFilter m_intentFilter = null;
    
    // this is the number of chosen channels
 	private int m_nNumberOfChosenChannels = 0;
    
    /**
     * Only ever raised, 0 to 1 on deselect and up to 2 on select. The exceptions are the "nothing
     * changed" rule (2 becomes 1) and onPause forcing 2 when no channel is chosen.
     */
    private int m_nActivityResultCode = 0;
    
    /**
     * Static so the filter of the static adapter can update the footer count.
     */
    static TextView m_tvChannelCount;
    
    private Button m_bttnFilterChannels = null;
    
    private ImageView m_ivLupe = null;
    
    private Preferences m_thePreferences = null;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
      		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        // Set the view from listview_base.xml
        setContentView(R.layout.listview_base);
        
        m_thePreferences = new Preferences(getApplicationContext());
        
        // This is the current result code
        m_nActivityResultCode = m_thePreferences.getPreference(
      			Constants.PREF_ACTIVITY_RESULT_CODE, 0);
        
        // Read before the adapter is built, because getView compares every row id against it.
        m_nPlayingChannelId = m_thePreferences.getPreference(
    			Constants.PREF_CH_LAST_PLAYED_CHANNEL, -1);
        
        // Set the title 
        final RelativeLayout rlListViewBaseTop = (RelativeLayout) findViewById(R.id.rlListViewBaseTop);
        TextView tvTitle = (TextView)rlListViewBaseTop.findViewById(R.id.tvListViewBaseTitle);
        tvTitle.setText("Senderwahl");
        
        // Set the text of the top left button
        ((Button)rlListViewBaseTop.findViewById(R.id.bttnBackPreviousScreen)).setText("Zur\u00fcck");
        
        // Set the listener of the top left button
        final Button bttnBackPreviousScreenOverlay = (Button) findViewById(R.id.bttnBackPreviousScreenOverlay);
        bttnBackPreviousScreenOverlay.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View _v)
        	{ 
    			// we call the hideSoftInputFromWindow method to hide the soft input keyboard
                InputMethodManager mgr = (InputMethodManager) getSystemService(
                                                   Context.INPUT_METHOD_SERVICE);                       
                mgr.hideSoftInputFromWindow(rlListViewBaseTop.getWindowToken(), 0);
                
                // Set the activity result code to canceld if nothing has changed
        		if (m_setChangedChannels.isEmpty() && m_nActivityResultCode == 2)
        			m_nActivityResultCode = 1;
        		
        		finish();
        	}
        });
		
        // Rebuilt on each onCreate because the field is static and would otherwise keep the clicks
        // of an earlier instance.
        m_setChangedChannels = new HashMap<Integer, Boolean>();
        
        // we set up the intent to get fatal error messages here also again
        m_intentReceiver = new MyIntentReceiver();
        m_intentFilter = new IntentFilter(
        			getString(R.string.intent_filter_name_fatal_error));
        registerReceiver(m_intentReceiver, m_intentFilter);
		
		final Intent intent = getIntent();
		Bundle b = intent.getExtras();

		// "SelectionSet" is the ordinal of eTypeOfChannelsSet. A value outside its range throws
		// ArrayIndexOutOfBoundsException.
		int nSelectionSet = b.getInt(Constants.BUNDLE_KEY_TYPE_OF_CHANNELS_SET);		
		m_eTheTypeOfChannelsSet = globals.eTypeOfChannelsSet.values()[nSelectionSet];
		
		m_bttnFilterChannels = (Button)findViewById(R.id.bttnFilterChannels);
		m_bttnFilterChannels.setVisibility(View.VISIBLE);
		m_bttnFilterChannels.setEnabled(true);
		
		m_bttnFilterChannels.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View _v)
        	{    
        		InputMethodManager mgr = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);                       
        		
        		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        	} 
        });
		
		m_ivLupe = (ImageView)findViewById(R.id.ivLupe);
		m_ivLupe.setVisibility(View.VISIBLE);
		
		final ListView listView = getListView();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(
		      Context.LAYOUT_INFLATER_SERVICE);
		
		m_footerView = inflater.inflate(R.layout.channel_selection_row_count,
					listView, false);
		
		m_tvChannelCount = (TextView) m_footerView.findViewById(R.id.tvChannelRowCount);
		
		// Not selectable, so a click on the footer never reaches onListItemClick, whose tag cast
		// needs a ChannelViewHolder.
		listView.addFooterView(m_footerView, null, false);
		
		listView.setFooterDividersEnabled(true);
		
		listView.setFastScrollEnabled(true);
		
		listView.setDividerHeight(0);
		
		// Typing then goes through ChannelListAdapter.getFilter().
		listView.setTextFilterEnabled(true);
		
		// Genre lists are read straight from the local DB and need the "GerneID" extra. All other
		// sets first run the download service and show the list in afterDownload.
		if (m_eTheTypeOfChannelsSet == globals.eTypeOfChannelsSet.GENRES)
		{
			m_nGerneId = intent.getExtras().getInt(Constants.BUNDLE_KEY_GENREID);
			showChannels();
		}
		else
		{						
			// start the download service
			startChannelInfosDownloadService();
			connectToChannelInfosDownloadService();		
			
			new BusyDialogShower().ShowBar("", "Lade Senderliste,\nbitte warten...");
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Another screen may have stored a higher code in the meantime. Taking the maximum keeps
		// this screen from lowering it.
		int nResultCode = m_thePreferences.getPreference(
    			Constants.PREF_ACTIVITY_RESULT_CODE, 0);
		
		// Change the current result flag because the user has done a new selection
		if (nResultCode > m_nActivityResultCode)
			m_nActivityResultCode = nResultCode;
	}
	
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		boolean fRet = false;
		
		// if the user has pressed the back button
		if (_keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Set the activity result code to canceld if nothing has changed
			if (m_setChangedChannels.isEmpty() && m_nActivityResultCode == 2)
				m_nActivityResultCode = 1;
			
			fRet = true;
			
			// finish the Activity
			finish();
		}
		else if (_keyCode == KeyEvent.KEYCODE_SEARCH)
		{			
			fRet = true;
			
			// Same as tapping the filter button: forces the soft keyboard up for typing into the
			// list filter.
			m_bttnFilterChannels.performClick();
		}

		return fRet;
	}
	
	protected void onListItemClick(ListView l,
			View v,
			int position,
			long id)
	{
		// If the user has chosen a channel and this channel exists in the DB
		// the chosen flag of the channel will be set
		
		super.onListItemClick(l, v, position, id);
		
		// Get the holder of the clicked row
		ChannelViewHolder cvhHolder = (ChannelViewHolder) v.getTag();
		
		// Remembers whether this click opened the DB, so only then is it closed again at the end
		// and an already open connection is left as it was.
		boolean fDbWasClosed = false;
	
		if (m_dbOperations.isDbOpen() == false)
		{
			// Open a DB connection
			ROBoolean ro_bool = m_dbOperations.openDb();
			if (ro_bool.ok == false)
			{
				return;
			}
			
			fDbWasClosed = true;
		
		}
		
		// Save the changed channel and its chosen state; a click at the limit below changes nothing
		if (cvhHolder.fChosen || m_nNumberOfChosenChannels < globals.MAXCHANNELS)
		{
			if (m_setChangedChannels.containsKey(cvhHolder.nChannelId))
				m_setChangedChannels.remove(cvhHolder.nChannelId);		
			else
				m_setChangedChannels.put(cvhHolder.nChannelId, !cvhHolder.fChosen);		
		}
				
		// If the channel is already chosen
		if (cvhHolder.fChosen == true)
		{								
			cvhHolder.ivSelectedIcon.setVisibility(View.INVISIBLE);
											
			// Set the channel as not chosen in the DB
			m_dbOperations.setChosenAndUpdateOrder(
						false, 
						cvhHolder.nChannelId);
			
			// Set the channel as not chosen in the current ChannelViewHolder
			cvhHolder.fChosen = false;
			
			// Counted down without checking the DB result, while counting up below depends on it.
			m_nNumberOfChosenChannels--;
			
			// Change the current result flag because the user has done a new selection
			if (m_nActivityResultCode < 1)
				m_nActivityResultCode = 1;
		}
		else
		{   
			// At most 100 channels may be chosen. A click beyond that only shows the toast and
			// changes neither DB nor result code.
			if (m_nNumberOfChosenChannels >= globals.MAXCHANNELS)
			{
				Toast toast = Toast.makeText(getApplicationContext(), 
				      "Sie haben bereits die maximale\nAnzahl an Sendern ausgew\u00e4hlt!", Toast.LENGTH_LONG);
					  
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else
			{				  
				// Change the current result flag because the user has done a new selection
				if (m_nActivityResultCode < 2)
					m_nActivityResultCode = 2;
					
				// INVISIBLE rather than GONE, so the row layout keeps the space of the check mark.
				cvhHolder.ivSelectedIcon.setVisibility(View.VISIBLE);
								  
				// Set the channel as chosen in the DB
				ROBoolean ro_bool = m_dbOperations.setChosenAndUpdateOrder(
						true, 
						cvhHolder.nChannelId);
				if (ro_bool.ok)
				{
					// Set the channel as chosen in the current ChannelViewHolder
					cvhHolder.fChosen = true;
					m_nNumberOfChosenChannels++;
				}
			}
		}
		
		if (fDbWasClosed)
		{
			m_dbOperations.closeDb();
		}
	}
	
	public void onPause()
	{	
		super.onPause();
		
        // hide keyboard
        InputMethodManager mgr = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);       
        final RelativeLayout rlListViewBaseTop = (RelativeLayout) findViewById(R.id.rlListViewBaseTop);
        
        mgr.hideSoftInputFromWindow(rlListViewBaseTop.getWindowToken(), 0);
		
		if (m_dbOperations != null)
		{
			m_dbOperations.closeDb();
		}
		
		// Set the activity result code to canceld if nothing has changed
		if (m_setChangedChannels.isEmpty() && m_nActivityResultCode == 2)
			m_nActivityResultCode = 1;
		
		// With no chosen channel left, the code is always stored as 2, whatever the user did here.
		if (m_nNumberOfChosenChannels <= 0)
		{
			// Because there is no chosen channel we change the result code here
			m_nActivityResultCode = 2;
		}
		
		m_thePreferences.setPreference(Constants.PREF_ACTIVITY_RESULT_CODE, m_nActivityResultCode);
		
		// The activity ends whenever it is paused, so it never comes back from the background; the
		// result code has already been saved above.
		finish();
	}
	
	/*
	 * asynchronous dismiss
	 */
	public void dismissDialogAsync()
	{
		// Posted so callers on other threads can use it. The null check inside makes repeated
		// calls harmless.
		m_progressHandler.post(new Runnable()
		{
			public void run()
			{
				if (m_progressDialog != null)
				{
					m_progressDialog.dismiss();
					m_progressDialog = null;
				}
			}
		});
	}
	
	/**
	 * start the service and try to download now
	 */
	private void startChannelInfosDownloadService()
	{
		if (m_fStarted == false)
		{			
			Intent i = new Intent();
			i.setClass(this, ChannelInfosDownloadService.class);		
	     
	        // Started as well as bound, so the service keeps running after unbindService in
	        // releaseChannelInfosDownloadService.
	        startService(i);    
	        
	        m_fStarted = true;
		}
	}
	
   	/**
	 * @brief This ServiceConnection object is used to receive and handle
	 * 		service connection.<br>
	 * 		(see bindService, unbindService)
	 */
	private class ChannelInfosDownloadServiceRemoteConnection 
	implements ServiceConnection
	{
		@Override
		public void onServiceConnected(
				ComponentName _name, 
				IBinder _binder)
		{
			// Get the ChannelInfosDownloadService
			m_channelInfosDownloadService = IChannelInfosDownloadService.Stub.asInterface(_binder);
			
			if (m_channelInfosDownloadService == null)
				return;
			
			try
			{
				// register for service messages
				m_channelInfosDownloadService.registerCallback(m_Callback);
			}
			catch (RemoteException e)
			{
				// there is a problem in connecting to the service
				// we do nothing
				return;
			}
			
			download();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName _name)
		{
			m_channelInfosDownloadService = null;
		}
	};
	
	/**
	 * Asks for a download unless one is already running. The status int is used as an
	 * eDownloadStati ordinal.
	 */
	public void download()
	{
		// If the ChannelInfosDownloadService is not available we do nothing
		if (m_channelInfosDownloadService == null) return;		
		
		try
		{
			globals.eDownloadStati eDownloadStatus;

			eDownloadStatus = globals.eDownloadStati.values()[
			                   m_channelInfosDownloadService.getDownloadStatus()];
			
			// A running download is not started again; its DONE status still reaches m_Callback.
			if (eDownloadStatus != globals.eDownloadStati.DOWNLOADING)
			{
				m_channelInfosDownloadService.downloadShrinkedChannelInfos();
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
   	/**
	 * @brief connects to the service.
	 * @return true if successful.
	 */
	private boolean connectToChannelInfosDownloadService()
	{
		// connect to the download service only if needed
		if (m_channelInfosDownloadServiceRemoteConnection == null)
		{
			m_channelInfosDownloadServiceRemoteConnection
				= new ChannelInfosDownloadServiceRemoteConnection();
			Intent i = new Intent();
			i.setClass(this, ChannelInfosDownloadService.class);
			
			if (bindService(i, m_channelInfosDownloadServiceRemoteConnection, 
					Context.BIND_AUTO_CREATE) == false)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * @brief releases the service.
	 */	
	private void releaseChannelInfosDownloadService()
	{
		// Called from afterDownload, the error path and onDismiss. Nulling the connection makes
		// every call after the first do nothing.
		if (m_channelInfosDownloadServiceRemoteConnection != null)
		{			
			// The service may not be connected yet when the dialog is cancelled early
			if (m_channelInfosDownloadService != null)
			{
				try
				{
					m_channelInfosDownloadService.unregisterCallback(m_Callback);			
				}
				catch (RemoteException e)
				{
					// there is a problem in unregistering the service,
					// but we can't do anything already.
				}
			}
			
			unbindService(m_channelInfosDownloadServiceRemoteConnection);
			
			m_channelInfosDownloadServiceRemoteConnection = null;
	  	}
	}
	
	/**
	 * @brief called to handle any code after download.
	 */
	private void afterDownload()
	{
		// Must be set before showChannels, which dismisses the busy dialog. Otherwise
		// OnDismissListenerClass would finish the activity right after the list is shown.
		m_fAfterDownload = true;
		releaseChannelInfosDownloadService();
		showChannels();
	}
	
	/**
	 * Called on a binder thread, so all UI work is posted to m_Handler on the main thread.
	 */
	private IChannelInfosDownloadServiceCallback m_Callback = 
		new IChannelInfosDownloadServiceCallback.Stub()
	{
		public void statusChanged(int _nStatus, 
				final boolean _fIsFatal, final String _strMessage)
				throws RemoteException
		{
			globals.eDownloadStati eDownloadStatus;

			eDownloadStatus = globals.eDownloadStati.values()[_nStatus];
			
			if (eDownloadStatus == globals.eDownloadStati.DONE)
			{
				m_Handler.post(new Runnable(){
					public void run()
					{
						afterDownload();
					}
				});		
			}
			// error ?
			if (eDownloadStatus == globals.eDownloadStati.ERROR)
			{
				m_Handler.post(new Runnable(){
					public void run()
					{
						releaseChannelInfosDownloadService();
						// m_fAfterDownload is still false here, so the dismiss listener also
						// finishes this activity once the error screen is launched.
						dismissDialogAsync();
						showMessage(_strMessage);	
					}
				});		
			}
		}

		@Override
		public void sendChosenChannels(ChannelInfosEX[] _chosenChannelsArray,
				boolean _fTheseAreDefaultGeoChannels)
				throws RemoteException
		{
			// we do nothing here
		}
	};

	private void showChannels()
	{		
		if (m_dbOperations == null)
		{
			m_dbOperations = new DBOperations(getApplicationContext());
		}
		
		ROBoolean ro_bool;
		
		if (m_dbOperations == null)
		{
			// We cannot do anything
			ro_bool = 
				new ROBoolean(ReturnCodes.NULL_VALUE, 
						"Could not create " +
						"new DBOperations object", false);
		}
		else
		{
			// Open a DB connection
			ro_bool = m_dbOperations.openDb();
		}
		
		// Without a DB the activity closes; dismissing the dialog first also releases the service
		// through the dismiss listener.
		if (ro_bool.ok == false)
		{
			dismissDialogAsync();
			finish();
			
			return;
		}
		
		m_footerView.setVisibility(View.VISIBLE);
		
		// Recommendations and all channels read the whole table, with -1 as the genre id, and
		// differ only in the boolean. AUSGEWAEHLTE lists only chosen channels, ordered by name.
		if (m_eTheTypeOfChannelsSet == globals.eTypeOfChannelsSet.EMPFEHLUNGEN)
		{			
			// Get all its channel infos from the DB			
			m_channelInfos = m_dbOperations.getShrinkedChannelInfosEX(-1, true);
		}
		else if (m_eTheTypeOfChannelsSet == globals.eTypeOfChannelsSet.GENRES)
		{			
			// Get all its channel infos from the DB			
			m_channelInfos = m_dbOperations.getShrinkedChannelInfosEX(m_nGerneId, false);
		}
		else if (m_eTheTypeOfChannelsSet == globals.eTypeOfChannelsSet.AUSGEWAEHLTE)
		{			
			// Get all its channel infos from the DB			
			m_channelInfos = m_dbOperations.getChannelInfosEXOnlyChosen(globals.eChannelsOrderTypes.NAME, false, false);
		}
		else
		{
			// Get all its channel infos from the DB			
			m_channelInfos = m_dbOperations.getShrinkedChannelInfosEX(-1, false);
		}
	
		// If the channel infos haven't been got from the DB
		if (m_channelInfos == null)
		{
			m_dbOperations.closeDb();	
			
			dismissDialogAsync();
			
			finish();
		}
		else
		{
			// get number of chosen channels
			ROInt ro_int = m_dbOperations.getNumberOfChosenChannels();
			if (ro_int.ok == false)
			{
				// This should not happen
				m_dbOperations.closeDb();
				
				dismissDialogAsync();
				
				finish();
			}
			else
			{
				// Starting value for the 100-channel limit in onListItemClick.
				m_nNumberOfChosenChannels = ro_int.getInt();
				
				// Create a new ChannelListAdapter for the item view with the channel items
				m_channelListAdapter = new ChannelListAdapter(this, R.layout.channel_selection_row, m_channelInfos);
				
				setListAdapter(m_channelListAdapter);
						
				// Close the DB connection
				m_dbOperations.closeDb();
				
				// Formatted with the default locale, e.g. 1234 channels become "1,234 Sender" or
				// "1.234 Sender".
				String strNoOfDisplayedChannels = NumberFormat.getInstance().format(m_channelInfos.size());
				m_tvChannelCount.setText(strNoOfDisplayedChannels + " Sender");
		
				dismissDialogAsync();
			}
		}
	}
	
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        if (m_dbOperations != null)
        {
        	m_dbOperations.closeDb();
        	m_dbOperations = null;
        }
        if (m_progressDialog != null)
        {
        	// if we are in the middle of showing the progress dialog
        	// we get rid of it here
        	m_progressDialog.dismiss();
        	m_progressDialog = null;
        }
        if (m_intentReceiver != null)
        {
        	// Unregistered only if MyIntentReceiver has not already done so, since a second
        	// unregister of the same receiver throws IllegalArgumentException.
        	unregisterReceiver(m_intentReceiver);
        	m_intentReceiver = null;
        }  
    }
    
    // shown when a fatal error occurs.
    private void showMessage(String _strMessage)
    {
    	// Opened by class name; the message travels as "IntentErrorMessage".
    	Intent intent = new Intent();
    	
		intent.setClassName(getApplicationContext(), 
							"com.Renrivo.android.ErrorDialog." +
							"ErrorDialogActivity");
		intent.putExtra(Constants.INTENT_ERROR_MESSAGE, _strMessage);
		
		Thread thread = new Thread() 
        {		
            public void run() 
            {
                try 
                {
                	startActivity(intent);
                } 
                catch (Exception e) 
                {
                	e.printStackTrace();
                }
            }
        };
        thread.start();
    }
    
    // Shows the busy dialog while the channel list is loading
    private class BusyDialogShower
    {
    	public BusyDialogShower()
    	{
    	}
    	
    	public void ShowBar(String _strTitle, String _strMessage)
    	{
    		OnDismissListenerClass theOnDismissListener = new OnDismissListenerClass();
    		// Cancelable, so the back key can close it; OnDismissListenerClass then finishes the
    		// activity if the download has not finished.
    		m_progressDialog = ProgressDialog.show(ChosenChannelsSelection.this, _strTitle, _strMessage, false, true);
    		m_progressDialog.setOnDismissListener(theOnDismissListener);
    	}
    }

	/**
	 * Cached in each row's tag. nChannelId and fChosen are rewritten on every bind and read back
	 * in onListItemClick.
	 */
	private static class ChannelViewHolder
	{	    
	    TextView tvTextTop;
	    TextView tvTextMiddle;
	    TextView tvTextBottom;
	    ImageView ivSelectedIcon;
	    ImageView ivChannelIcon;
        int nChannelId;
    	boolean fChosen;
	}
	
	/**
	 * Custom list adapter
	 */
	static class ChannelListAdapter extends ArrayAdapter<ChannelInfosEX>
	implements Filterable
	{
		private LayoutInflater m__liInflater;
		private int m__nChannelRowResourceId;
		
		private ArrayList<ChannelInfosEX> m__alChannelInfosExSubItems = null;
		private ArrayList<ChannelInfosEX> m__alChannelInfosEx = null;
		private HashMap<Integer, String> m__hmGenres = null;
		
		private TypingFilter m__typingFilter;
		
		private ArrayList<SingleGenre> m__alGenres = null;
	    
	    public ChannelListAdapter(Context _context,
	                           int _nChannelRowResourceId,
	                           ArrayList<ChannelInfosEX> _alItems)
	    {
	        super(_context, _nChannelRowResourceId, _alItems);
	        m__liInflater = LayoutInflater.from(_context);
	        m__nChannelRowResourceId = _nChannelRowResourceId;
	        m__alChannelInfosEx = m__alChannelInfosExSubItems = _alItems;
	        
			ROBoolean ro_bool;
			
			DBOperations dbOperations = new DBOperations(getContext());
			
			if (dbOperations == null)
			{
				// We cannot do anything
				ro_bool = 
					new ROBoolean(ReturnCodes.NULL_VALUE, 
							"Could not create " +
							"new DBOperations object", false);
			}
			else
			{
				// Open a DB connection
				ro_bool = dbOperations.openDb();
			}
			
			// If the DB cannot be opened the genre map stays empty, and the channel rows are still
			// shown.
			if (ro_bool.ok == false)
			{		
				m__alGenres = new ArrayList<SingleGenre>();
			}
			else
			{
				m__alGenres = dbOperations.getGenres();
				
				dbOperations.closeDb();
			}
			
			m__hmGenres = new HashMap<Integer, String>();
			// Maps genre id to name once, so getView needs no DB access per row.
			for (SingleGenre oneGenre : m__alGenres)
			{
				m__hmGenres.put(oneGenre.nGenreID, oneGenre.strGenrename);
			}
	    }
	    
	    /*
	     * (non-Javadoc)
	     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	     * 
	     */
	    @Override
	    public View getView(int _nPosition, View _vConvertView, ViewGroup _vgParent) 
	    {
	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        // to findViewById() on each row.
	        ChannelViewHolder cvhHolder;
	        // When convertView is not null, we can reuse it directly, there is no need
	        // to reinflate it. We only inflate a new View when the convertview supplied
	        // by ListView is null.
	        if (_vConvertView == null) 
	        {
	        	_vConvertView = 
	        		m__liInflater.inflate(m__nChannelRowResourceId, _vgParent, false);
	            
	            // Creates a ViewHolder and store references to the children views
	            // We need to save all the sub-views
	            cvhHolder = new ChannelViewHolder();
	            // TopText
	            cvhHolder.tvTextTop = 
	            	(TextView) _vConvertView.findViewById(R.id.tvTopText);
	            // MiddleText
	            cvhHolder.tvTextMiddle =
	            	(TextView) _vConvertView.findViewById(R.id.tvMiddleText);
	            // BottomText
	            cvhHolder.tvTextBottom = 
	            	(TextView) _vConvertView.findViewById(R.id.tvBottomText);	 
	            // Status picture
	            cvhHolder.ivSelectedIcon =
	            	(ImageView) _vConvertView.findViewById(R.id.ivSelectedIcon);
	            // Channel icon
	            cvhHolder.ivChannelIcon =
	            	(ImageView) _vConvertView.findViewById(R.id.ivChannelIcon);
	       
	            _vConvertView.setTag(cvhHolder);
	        }
	        else 
	        {
	            // Get the ChannelViewHolder back to get fast access to the sub views
	        	cvhHolder = (ChannelViewHolder) _vConvertView.getTag();
	        }
	        
	        // Bind the data efficiently with the holder
	        ChannelInfosEX o = m__alChannelInfosExSubItems.get(_nPosition);
	        
	        if (o != null)
	        {
			    // Set the channel name 
			    cvhHolder.tvTextTop.setText(o.sendername);
			    
			    // Set the channel provider name
			    cvhHolder.tvTextMiddle.setText(o.sendeanstalt);
			    
			    // genres holds comma-separated genre ids. Empty parts are skipped; e.g. "3,,7"
			    // gives the name of 3, ", ", then the name of 7.
			    String[] astrGenres = o.genres.split(",");
			    String strGenreString = "";
			    
			    for (int i = 0; i < astrGenres.length; i++)
			    {
			    	if (astrGenres[i].trim().length() > 0)
			    	{
				    	strGenreString += m__hmGenres.get(Integer.valueOf(astrGenres[i]));
				    	
				    	// The separator depends on the index, not on what follows, so an empty
				    	// last part such as in "3, " leaves a trailing ", ".
				    	if (i < astrGenres.length - 1)
				    	{
				    		strGenreString += ", ";
				    	}
			    	}
			    }
			    
			    // Set the genres of the channel
			    cvhHolder.tvTextBottom.setText(strGenreString);
			    
			    // Get the channel id
			    cvhHolder.nChannelId = o._id;
			    cvhHolder.ivSelectedIcon.setImageResource(R.drawable.haken);
			    
			    // Set the channel icon
			    if (cvhHolder.nChannelId == m_nPlayingChannelId)
			    {
				    // Set the blue channel icon if the channel is playing
			    	cvhHolder.ivChannelIcon.setImageResource(
			    			R.drawable.radiosender_blau
			    	);
			    }
			    else
			    {
			    	cvhHolder.ivChannelIcon.setImageResource(
			    			R.drawable.radiosender
			    	);
			    }
			    
			    // A clicked channel overrides the loaded chosen flag, so recycled rows and rows
			    // scrolled back into view show the state set in onListItemClick. The loaded flag
			    // itself stays, since a second click removes the override again.
			    int nChosen = o.chosen;
			    if (m_setChangedChannels.containsKey(cvhHolder.nChannelId))
			    {
			    	if (m_setChangedChannels.get(cvhHolder.nChannelId))
			    		nChosen = 1;
			    	else
			    		nChosen = 0;
			    }		    
			    
		        if (nChosen > 0)
			    {			     
			    	// Show the check mark and set the channel as chosen in the current ChannelViewHolder
		    		cvhHolder.ivSelectedIcon.setVisibility(View.VISIBLE);			    			
			    	cvhHolder.fChosen = true;
			    }
		        else
			    {
			    	// Hide the check mark and set the channel as not chosen in the current ChannelViewHolder
		    		cvhHolder.ivSelectedIcon.setVisibility(View.INVISIBLE);
			    	cvhHolder.fChosen = false;
			    }
	        }
	
		    return _vConvertView;
	        }
	    
	    
	    /* (non-Javadoc)
	     * @see android.widget.BaseAdapter#getCount()
	     */
	    @Override
	    public int getCount()
	    {
	    	return m__alChannelInfosExSubItems.size();
	    }
	    
	    /*
		 * filter
		 */
	    @Override
		public android.widget.Filter getFilter()
		{
		  	if (m__typingFilter == null)
		  	{
		  		m__typingFilter = new TypingFilter();
		  	}
		  	return m__typingFilter;
		}
	    
		class TypingFilter
		extends Filter 
		{

			@Override
			protected void publishResults(CharSequence _constraint,
											Filter.FilterResults _results)
			{
				// Only the shown list is swapped; the full list stays as it is for the next
				// search.
				m__alChannelInfosExSubItems = (ArrayList<ChannelInfosEX>) _results.values;
				notifyDataSetChanged();
			}

			/**
			 * Runs on a filter worker thread. It matches the lowercase search text against each
			 * channel's toString(); empty or null text shows the full list again.
			 */
			@Override
			protected Filter.FilterResults performFiltering(CharSequence _csSearchString)
			{					
				FilterResults frResults = new Filter.FilterResults();		
				ArrayList<ChannelInfosEX> alChannelInfosList = 
					new ArrayList<ChannelInfosEX>();

		        if (_csSearchString != null && _csSearchString.toString().length() > 0)
		        {			
		        	String strSearchString = _csSearchString.toString().toLowerCase();
		        	
		        	for (ChannelInfosEX ciSingleChannelInfosEx : m__alChannelInfosEx)
		        	{			
		        		if ((ciSingleChannelInfosEx.toString().toLowerCase().contains(strSearchString)))
		        		{
		        			alChannelInfosList.add(ciSingleChannelInfosEx);
		        		}
		        	}
		        	frResults.values = alChannelInfosList;
		            frResults.count = alChannelInfosList.size();
		        }
		        
		        else
		        {
		        	// Otherwise show all channels
		            synchronized (m__alChannelInfosEx)
		            {
		                frResults.values = m__alChannelInfosEx;
		                frResults.count = m__alChannelInfosEx.size();
		            }
		        }
		        
		        // Update the channel count in the footer on the main thread
		        m_Handler.post(new Runnable(){
					public void run()
					{
						String strNoOfDisplayedChannels = NumberFormat.getInstance().format(frResults.count);
						m_tvChannelCount.setText(strNoOfDisplayedChannels + " Sender");
					}
				});
		        
				return frResults;
			}

		}
		
	}// end ChannelListAdapter
	
	/**
	 * Closes this screen when the fatal error broadcast arrives.
	 */
	private class MyIntentReceiver extends BroadcastReceiver
	{
		// This tells this receiver, what to do until the
		// registration of this class gets canceled
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			if (m_progressDialog != null)
			{
				// if we are in the middle of showing the progress dialog
				// we get rid of it here
				m_progressDialog.dismiss();
				m_progressDialog = null;
			}
        	
			// we need to unregister from the actions we registered to
			// before(m_intentFilter)
			
        	unregisterReceiver(m_intentReceiver);		
        	m_intentReceiver = null;
        	
        	finish();
		}
	}
	
	private class OnDismissListenerClass
	implements DialogInterface.OnDismissListener
	{
		public void onDismiss(DialogInterface _dialog)
		{
			releaseChannelInfosDownloadService();
			// A dismissal before the download finished, by cancel or error, ends the activity;
			// after afterDownload the list stays open.
			if (m_fAfterDownload == false)
			{
				finish();
			}			
		}			
	}
}
