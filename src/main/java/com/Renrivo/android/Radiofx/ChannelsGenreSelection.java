/*
 * Shows the genre list for picking channels, after first making sure the channel information has
 * been downloaded. onCreate starts and binds ChannelInfosDownloadService and shows a cancelable
 * busy dialog. Once bound, the activity registers m_Callback and asks for a download unless one is
 * already running. The callback posts its work to m_Handler: DONE runs afterDownload, which
 * unbinds, opens the database and fills the list from getGenres, while ERROR unbinds, drops the
 * dialog and shows the message. Dismissing the dialog finishes the activity unless
 * m_fAfterDownload is already set, and a tapped genre opens ChosenChannelsSelection for that
 * genre.
 */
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChannelsGenreSelection extends ListActivity {
	
	private static final String TAG = "--- ChannelsGenreSelection ---";
	
	/**
	 * Created along with the activity, so runnables posted from the service callback run on the
	 * main thread, where views and the dialog may be touched.
	 */
	private Handler m_Handler = new Handler(); 
	/**
	 * Guards startChannelInfosDownloadService so that startService is called at most once per
	 * activity instance.
	 */
	private boolean m_fStarted = false;
	/**
	 * Set by afterDownload before it dismisses the dialog, so OnDismissListenerClass can tell a
	 * finished download from a cancel or an error and finishes the activity only in those two
	 * cases.
	 */
	boolean m_fAfterDownload = false;                                
	/**
	 * Non-null from connectToChannelInfosDownloadService until releaseChannelInfosDownloadService,
	 * so it doubles as the bound flag and unbinding happens at most once per bind.
	 */
	private ChannelInfosDownloadServiceRemoteConnection m_channelInfosDownloadServiceRemoteConnection;
	/**
	 * Service proxy, set in onServiceConnected and cleared on disconnect; download and release
	 * both check it for null because it stays null until the connection arrives.
	 */
	private IChannelInfosDownloadService m_channelInfosDownloadService;
	/**
	 * Opened in afterDownload, and closed and nulled in onPause and before switching to a genre's
	 * channel list.
	 */
	private DBOperations m_dbOperations = null;
	private ProgressDialog m_progressDialog = null;
    private Handler m_progressHandler = new Handler();
    /**
     * Genre rows read from the database; onListItemClick relies on an index here matching the list
     * position, and the list stays null until afterDownload fills it.
     */
    private ArrayList<SingleGenre> m_alGenres = null;
    private MyIntentReceiver m_intentReceiver = null;
    private IntentFilter m_intentFilter = null;
	/**
	 * Result handed back to the caller; it starts at 0 and then takes whatever code the child
	 * activity returned, so results pass up through the screens.
	 */
	private int m_nActivityResultCode = 0;
    private GenreAdapter m_genreAdapter;
	
	@Override
    public void onCreate(Bundle _icicle) {
        super.onCreate(_icicle);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.listview_base);
		// Setting the default result here means every later finish path reports a defined code.
		setResult(m_nActivityResultCode);
        
		getListView().setDividerHeight(0);
        
		RelativeLayout rlListViewBaseTop = (RelativeLayout) findViewById (R.id.rlListViewBaseTop);
		((TextView) rlListViewBaseTop.findViewById (R.id.tvListViewBaseTitle))
			.setText ("Genres");
		((Button) rlListViewBaseTop.findViewById (R.id.bttnBackPreviousScreen))
			.setText ("Zurück");
		Button bttnBackPreviousScreenOverlay =
			(Button) findViewById (R.id.bttnBackPreviousScreenOverlay);
		bttnBackPreviousScreenOverlay.setOnClickListener (new View.OnClickListener () {
			
			@Override
			public void onClick(View v) {
				setResult(m_nActivityResultCode);
				finish();
			}
		});
		
        m_intentReceiver = new MyIntentReceiver ();
        m_intentFilter = new IntentFilter (getString (R.string.intent_filter_name_fatal_error));
        // A fatal-error broadcast closes this screen through MyIntentReceiver.
        registerReceiver (m_intentReceiver, m_intentFilter);
        
        startChannelInfosDownloadService();
        
        // Binding leads to onServiceConnected, which registers the callback and starts the
        // download; the busy dialog shown next stays up until the callback reports DONE or ERROR
        // or the user cancels it.
        connectToChannelInfosDownloadService();
        new BusyDialogShower().ShowBar ("", "Lade Senderliste,\nbitte warten...");
        
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean eventHandled = false;
    	
        // Back finishes with the current result, and menu and search are swallowed; any other key
        // returns false without calling super.
        switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:
    			setResult(m_nActivityResultCode);
                finish();
                eventHandled = true;
            	break;
            	
        	case KeyEvent.KEYCODE_MENU:
        	case KeyEvent.KEYCODE_SEARCH:
        		eventHandled = true;
        		break;
        }
        
        return eventHandled;
    }
	
	@Override
	protected void onListItemClick(ListView _lv, View _v, int _position, long _id) {
		super.onListItemClick(_lv, _v, _position, _id);
		
		// Closes the database before the next activity starts, even though onPause would close it
		// shortly afterwards.
		if (m_dbOperations != null) {
			m_dbOperations.closeDb();
			m_dbOperations = null;
		}
		
		dismissDialogAsync();
		
		Intent intent = new Intent(this, ChosenChannelsSelection.class);
		intent.putExtra(Constants.BUNDLE_KEY_TYPE_OF_CHANNELS_SET, 
				globals.eTypeOfChannelsSet.GENRES.ordinal());
		// The position indexes m_alGenres directly, so this relies on the adapter having been
		// built from that same list.
		intent.putExtra(Constants.BUNDLE_KEY_GENREID, m_alGenres.get(_position).nGenreID);
		
		startActivityForResult (intent, globals.ACTIVITY_CHANNEL_SELECTION);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (m_dbOperations != null) {
			m_dbOperations.closeDb();
			m_dbOperations = null;
		}
	}
	
	@Override
	protected void onActivityResult (int _nReturningActivityNumber, int _resultCode, Intent _data) {
		// Keeps the child's result code and sets it at once, so closing this screen later passes
		// the code on to the caller unchanged.
		m_nActivityResultCode = _resultCode;
		setResult (m_nActivityResultCode);
	}
	
    /**
     * Dismisses through a posted runnable so it can be called from any thread; the null check and
     * the nulling make repeated calls harmless. Each real dismissal fires OnDismissListenerClass.
     */
    public void dismissDialogAsync() {
        m_progressHandler.post(
        		new Runnable () {
        			public void run () {
        				if (m_progressDialog != null) {
        					m_progressDialog.dismiss(); 
        					m_progressDialog = null;
        				}
        			}
        		}
        );
    }
	
	private void startChannelInfosDownloadService () {
		if (false == m_fStarted) {
			Intent intent = new Intent();
			intent.setClass(this, ChannelInfosDownloadService.class);
			startService(intent);
			m_fStarted = true;
		}
	}
	
	/**
	 * Requests a download only when the service status is not DOWNLOADING, so a bind during a
	 * running download does not start another one. getDownloadStatus must return an eDownloadStati
	 * ordinal, since that value indexes values() directly. Nothing happens before the service is
	 * connected, and a RemoteException is only printed.
	 */
	public void download () {
		Log.d (TAG, "Entered download()");
		
		try {
			if (null != m_channelInfosDownloadService) {
				globals.eDownloadStati eDownloadStatus = globals.eDownloadStati.values()[m_channelInfosDownloadService.getDownloadStatus()];
				if (globals.eDownloadStati.DOWNLOADING != eDownloadStatus) {
					m_channelInfosDownloadService.downloadShrinkedChannelInfos();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds only once; a later call while the connection object exists returns true without
	 * binding again.
	 */
	private boolean connectToChannelInfosDownloadService () {
		if (null == m_channelInfosDownloadServiceRemoteConnection) {
			m_channelInfosDownloadServiceRemoteConnection = new ChannelInfosDownloadServiceRemoteConnection ();
			Intent i = new Intent();
			i.setClass (this, ChannelInfosDownloadService.class);
			
			if (false == bindService (i, m_channelInfosDownloadServiceRemoteConnection, BIND_AUTO_CREATE)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Unregisters the callback when the proxy is present, then unbinds and clears the connection,
	 * so later calls from afterDownload, the error path and the dismiss listener do nothing. A
	 * RemoteException while unregistering is ignored so that unbinding still takes place.
	 */
	private void releaseChannelInfosDownloadService () {
		if (null != m_channelInfosDownloadServiceRemoteConnection) {
			// The service may not be connected yet when the dialog is cancelled early
			if (null != m_channelInfosDownloadService) {
				try {
					m_channelInfosDownloadService.unregisterCallback (m_Callback);
				} catch (RemoteException e) {
					;
				}
			}
		 
			unbindService (m_channelInfosDownloadServiceRemoteConnection);
			m_channelInfosDownloadServiceRemoteConnection = null;
		}
	}
	
	private class ChannelInfosDownloadServiceRemoteConnection implements ServiceConnection {
		@Override
		public void onServiceConnected (ComponentName _name, IBinder _binder) {
			m_channelInfosDownloadService = IChannelInfosDownloadService.Stub.asInterface (_binder);
			
			if (null != m_channelInfosDownloadService) {
				try {
					// If registering fails, no download is requested, because without the callback
					// its outcome would never reach this screen.
					m_channelInfosDownloadService.registerCallback (m_Callback);
				} catch (RemoteException e) {
					return;
				}
				
				download ();
			} 
		}
 
		@Override
		public void onServiceDisconnected (ComponentName name) {
	 	   // Only the proxy is cleared; the connection object stays, so release still unbinds.
	 	   m_channelInfosDownloadService = null;
		}
	}

	/**
	 * Sets m_fAfterDownload first because the later dismissDialogAsync fires the dismiss listener,
	 * which would otherwise finish the activity. If the database cannot be opened, it dismisses
	 * the dialog and finishes with the current result; otherwise it loads the genres into the list
	 * and then dismisses the dialog.
	 */
	private void afterDownload () {
		m_fAfterDownload = true;
		releaseChannelInfosDownloadService ();
		if (null == m_dbOperations) {
			m_dbOperations = new DBOperations (getApplicationContext ());
		}
		
		if (null == m_dbOperations) {
			dismissDialogAsync ();
			setResult (m_nActivityResultCode);
			finish();
		} else {
			// openDb is tried only when the database is not already open.
			if (false == m_dbOperations.isDbOpen() &&
					false == m_dbOperations.openDb().ok) {
				dismissDialogAsync ();
				setResult (m_nActivityResultCode);
				finish();
			} else {
				m_alGenres = m_dbOperations.getGenres ();
				m_genreAdapter = new GenreAdapter (this, R.layout.list_row, m_alGenres);
				setListAdapter (m_genreAdapter);
				dismissDialogAsync ();
			}
		}
	}
	
	/**
	 * Inflates the row layout passed as the resource id and reuses recycled rows through a holder
	 * kept in the view tag, so findViewById runs once per row view.
	 */
	private static class GenreAdapter extends ArrayAdapter <SingleGenre> {
	    
		private static class GenreViewHolder {
			public TextView tvTextTop;
		}

		private int m__nTextViewResourceId; 
		private ArrayList <SingleGenre>  m__alGenres;
	    private LayoutInflater m__liInflater;

	    public GenreAdapter (Context _context, int _textViewResourceId, ArrayList <SingleGenre> _items) {
	        super(_context, _textViewResourceId, _items);
	        m__liInflater = LayoutInflater.from(_context);
	        m__nTextViewResourceId = _textViewResourceId;
	        m__alGenres = _items;
	    }
		
		@Override
	    public View getView(int _position, View _convertView, ViewGroup _parent) {
			GenreViewHolder holder;
	
			if (null == _convertView) {
				_convertView = m__liInflater.inflate(m__nTextViewResourceId, _parent, false);
				holder = new GenreViewHolder();
				holder.tvTextTop = (TextView) _convertView.findViewById(R.id.tvGenreName);
				_convertView.setTag (holder);
			} else {
			    holder = (GenreViewHolder) _convertView.getTag ();
			}
	
			SingleGenre currentGenre = m__alGenres.get(_position);
			// A null entry leaves a recycled row showing its previous text.
			if (null != currentGenre) {
				holder.tvTextTop.setText (currentGenre.strGenrename);
			}
	
			return _convertView;
	    }
	}
	
	/**
	 * Runs on every dismissal: a user cancel, the error path, afterDownload and onDestroy.
	 * Releasing the service can be repeated without effect, and the activity is finished unless
	 * the download has completed.
	 */
	private class OnDismissListenerClass implements DialogInterface.OnDismissListener {
		public void onDismiss (DialogInterface _dialog) {
			
			releaseChannelInfosDownloadService ();
		
			if (m_fAfterDownload == false) {
				setResult (m_nActivityResultCode);
				finish();
			}
		}
    }
	
	private class BusyDialogShower {
		public void ShowBar(String _strTitle, String _strMessage) {
			OnDismissListenerClass theOnDismissListener = new OnDismissListenerClass ();
			// The dialog is not indeterminate and is cancelable, so the back key can cancel it and
			// reach the dismiss listener.
			m_progressDialog = ProgressDialog.show (ChannelsGenreSelection.this, _strTitle, _strMessage, false, true);
			m_progressDialog.setOnDismissListener (theOnDismissListener);
		}
	}
	
	/**
	 * Unregisters itself and clears the field before finishing, so onDestroy does not unregister a
	 * second time.
	 */
	private class MyIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive (Context _context, Intent _intent) {
			unregisterReceiver(m_intentReceiver);
			m_intentReceiver = null;
			
			finish ();
		}
	}
	
	private IChannelInfosDownloadServiceCallback m_Callback = new IChannelInfosDownloadServiceCallback.Stub() {
		
		@Override
		public void sendChosenChannels(ChannelInfosEX[] _chosenChannelsArray,
					boolean _fTheseAreDefaultGeoChannels) throws RemoteException { }
	   
		public void statusChanged (int _nStatus, boolean _fIsFatal, final String _strMessage) throws RemoteException {
			// _nStatus must be an eDownloadStati ordinal; both branches post to m_Handler so the
			// UI work runs on the main thread.
			globals.eDownloadStati eDownloadStatus = globals.eDownloadStati.values()[_nStatus];
			
			if (eDownloadStatus == globals.eDownloadStati.DONE) {
				m_Handler.post (
						new Runnable () {
							public void run() {
								afterDownload ();
							}
						}
				);
			}
			
			// On ERROR the posted steps unbind, dismiss the dialog and show the message; the
			// dismissal also finishes this activity, because m_fAfterDownload is still false.
			if (eDownloadStatus == globals.eDownloadStati.ERROR) {
				m_Handler.post (
						new Runnable () {
							public void run () {
								releaseChannelInfosDownloadService ();
								dismissDialogAsync ();
								showMessage (_strMessage);
							}
						}
				);
			}
		}
	};
	
	@Override
	protected void onDestroy () {
		super.onDestroy ();
		
		// Dismissing here also runs the dismiss listener, which unbinds if the service is still
		// bound.
		if (m_progressDialog != null) {
			m_progressDialog.dismiss ();
			m_progressDialog = null;
		}
		
		// Skipped when MyIntentReceiver has already unregistered itself.
		if (null != m_intentReceiver) {
			unregisterReceiver(m_intentReceiver);
			m_intentReceiver = null;
		}
	}

	
	/**
	 * Starts the error activity by class name with the message as an extra; the start call runs on
	 * a new thread, and any exception is only printed.
	 */
	private void showMessage (String strMessage) {
		final Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), "com.Renrivo.android.ErrorDialog.ErrorDialogActivity");
		intent.putExtra(Constants.INTENT_ERROR_MESSAGE, strMessage);
		Thread theThread = new Thread() {
			public void run() {
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		theThread.start();
	}
}
