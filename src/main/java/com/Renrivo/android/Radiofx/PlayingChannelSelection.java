/*
 * Shows the channels marked as chosen in the database, in their stored order, and lets the user
 * pick, reorder or remove them. Tapping a row stores that channel's id as the last played channel
 * and closes the screen. Dragging a row rewrites every row's order number in the database, and
 * removing a row unmarks that channel there. Any of these changes raises m_nActivityResultCode,
 * which is merged with a stored preference in onResume and written back in onPause. A fatal-error
 * broadcast closes the screen.
 */
package com.Renrivo.android.Radiofx;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.ReturnObjects.ROBoolean;

import java.util.ArrayList;

public class PlayingChannelSelection 
	extends ListActivity
{
	private static final String TAG = "--- PlayingChannelSelection ---";

	/**
	 * Static so the static LineAdapter can read it to highlight the playing channel. Set from the
	 * launching intent in onCreate; -1 means none.
	 */
	private static int m_nPlayingChannelId = -1;
	
	
	/**
	 * Receiver for fatal errors.
	 */
	private MyIntentReceiver m_intentReceiver = null;		
	private IntentFilter m_intentFilter = null;
	
	private Button m_bttnBack = null;
	private Button m_bttnChannelSelection = null;
		
	private LineAdapter m_lineAdapter;
		
	private DBOperations m_dbOperations = null;
	
	private ArrayList<ChannelInfosEX> m_channelInfos = null;
	
	private TouchListView m_tlv = null;
	
	private boolean m_fIsBeeingDragged = false;
	

	/**
	 * 0 means nothing changed, 1 is set after a reorder, a removal or picking another channel, and
	 * 2 is set in onPause when the list is empty. The shown code only ever raises it.
	 */
	private int m_nActivityResultCode = 0;
	
	// members for controlling the TouchListView
	private String[] m_straItems = null;
		
	//====================================================
	// Onjects for passing to subroutines
	//====================================================
	private Activity m_thisActivity = null;

	private ImageView m_ivOnePixSeparator = null;

	private Preferences m_thePreferences = null;

	
	private TouchListView.DragNDropListener dragNDropListener = 
		new TouchListView.DragNDropListener() 
		{
			public void drag(int _from, int _to, ViewGroup item) 
			{
				if(!m_fIsBeeingDragged)
				{
					m_fIsBeeingDragged = true;
				}
			}
			
			public void drop(int _nFrom, int _nTo, ViewGroup _vgItem) 
			{
				m_fIsBeeingDragged = true;
				
				// When the item is dropped where it started, nothing is written and only the
				// visibility restore below runs.
				if(_nFrom != _nTo)
				{
					// evtl. Listview aktualisieren
					ChannelInfosEX theChannelInfos_ = m_lineAdapter.getItem(_nFrom);
					// Removing and then re-inserting moves the row. For example, [A,B,C] from 0 to
					// 2 becomes [B,C] and then [B,C,A].
					m_lineAdapter.remove(theChannelInfos_);
					m_lineAdapter.insert(theChannelInfos_, _nTo);
					 
					if(m_nActivityResultCode < 1)
					{
						m_nActivityResultCode = 1;
					}
					
					// Datenbank aktualisieren
					if(m_dbOperations == null)
					{
						m_dbOperations = new DBOperations(m_thisActivity);
					}
					
	    			// Defaults to true so the check below passes when the database was already
	    			// open.
	    			ROBoolean ro_bDBOpen = new ROBoolean(true);

					if(!m_dbOperations.isDbOpen())
					{
						// DB Öffnen
						ro_bDBOpen = m_dbOperations.openDb();
					}
					
	    			if(!ro_bDBOpen.ok)
					{
	    				// Leaving here keeps the new on-screen order but skips the database update
	    				// and the visibility restore.
	    				return;
					}
	    			
	    			// Each row's order number becomes its current adapter index, so the stored
	    			// order matches the displayed one after the move.
	    			for(int i = 0; i < m_lineAdapter.getCount(); ++i)
	    			{
	    				m_dbOperations.setOrderNum(i, 
	    						m_lineAdapter.getItem(i)._id);
	    			}
	    			
	    			m_dbOperations.closeDb();
				}
				
				if(m_straItems != null)
				{
					// jetzt evtl. ausgeblendetes wieder einblenden
	    			for(String strItem_ : m_straItems)
	    			{
	    				// Each entry is parsed as a child index. A non-numeric entry or a missing
	    				// child throws, and the exception is swallowed so the other entries are
	    				// still handled.
	    				try{
		    				int nItem_ = Integer.valueOf(strItem_);
		    				_vgItem.getChildAt(nItem_).setVisibility(View.VISIBLE);
	    				}
	    				catch(Exception ex){}
	    			}
				}
			}
			
			public void remove(int _nWhich, ViewGroup _vgItem) 
			{
				ROBoolean ro_bDBOpen = new ROBoolean(true);
				
				m_fIsBeeingDragged = false;

				if(m_nActivityResultCode < 1)
				{
					m_nActivityResultCode = 1;
				}
				
				// Datenbank aktualisieren
				if(m_dbOperations == null)
				{
					m_dbOperations = new DBOperations(m_thisActivity);
				}
				if(!m_dbOperations.isDbOpen())
				{
					// DB Öffnen
					ro_bDBOpen = m_dbOperations.openDb();
				}
				
    			if(ro_bDBOpen.ok)
				{
    				// The database is updated before the adapter removal, because both calls rely
    				// on getItem(_nWhich) still pointing at the removed row. If opening fails, the
    				// row stays in the list.
    				m_dbOperations.setChosenAndUpdateOrder(false, 
    						m_lineAdapter.getItem(_nWhich)._id);
    				m_lineAdapter.remove(m_lineAdapter.getItem(_nWhich));
    				m_dbOperations.closeDb();
				}
			}

			@Override
			public void setOnePixGone() 
			{
				m_ivOnePixSeparator.setVisibility(View.GONE);
			}

			@Override
			public void setOnePixVisible() 
			{
				m_ivOnePixSeparator.setVisibility(View.VISIBLE);
			}
		};

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);
		// The title feature must be requested before setContentView, or the request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.playing_channel_selection);

		m_thisActivity = this;
		
		Intent theIntent = this.getIntent();
				
		m_nPlayingChannelId = theIntent.getIntExtra("LastPlayedChannel", -1);
		
		m_ivOnePixSeparator = (ImageView) findViewById(R.id.ivOnePixSeparator);
		
		m_thePreferences = new Preferences(this.getApplicationContext());
		
        //
        // intent receiver for fatal errors
        //
		m_intentReceiver = new MyIntentReceiver();
	    // This receiver is unregistered either in onDestroy or in its own onReceive. Nulling the
	    // field in both places stops a second unregister.
	    m_intentFilter = new IntentFilter(this.getString(R.string.intent_filter_name_fatal_error));
	    this.registerReceiver(m_intentReceiver, m_intentFilter);
				
	    //// Buttons
		m_bttnBack = (Button) findViewById(R.id.bttnBackToMain);
		m_bttnBack.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{		
				finish();
			}
		});
		
		
		m_bttnChannelSelection = (Button) findViewById(R.id.bttnChannelSelection);
		m_bttnChannelSelection.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{		
				openChannelSelection();
			}
		});
				
	    // parameter for Touchlistview
		m_tlv = (TouchListView) this.getListView();
		m_tlv.setDividerHeight(0);
		m_tlv.setDragNDropListener(dragNDropListener);
		
		// Read once here; the drop handler reuses these entries after every drag.
		m_straItems = m_tlv.getChildItemsToSetVisibilityVisible();
	}
		
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Keeps the larger of the stored and in-memory codes, so a code saved at an earlier pause
		// is not lost.
		int nResultCode_ = m_thePreferences.getPreference(Constants.PREF_ACTIVITY_RESULT_CODE, 0);
		
		if(nResultCode_ > m_nActivityResultCode)
		{
			m_nActivityResultCode = nResultCode_;
		}
		
		//========================================================
		//	DB Objects
		//========================================================		
		if(m_dbOperations == null)
		{
			m_dbOperations = new DBOperations(this);
		}
		
		//========================================================
		//	create LineAdapter
		//========================================================
		m_dbOperations.openDb();
		// Reloaded on every resume so the list reflects the database after returning from another
		// screen. The result of openDb is not checked here.
		m_channelInfos = m_dbOperations.getChannelInfosEXOnlyChosen(globals.eChannelsOrderTypes.ORDER, false, false);	
        m_lineAdapter = new LineAdapter(this, R.layout.playing_channels_row, m_channelInfos);
        this.setListAdapter(m_lineAdapter);
        m_dbOperations.closeDb();
	}
	
	@Override
	protected void onListItemClick(ListView _lv, View _v, int _nPosition, long _id)
	{
		super.onListItemClick(_lv, _v, _nPosition, _id);
		// LineAdapter.getView attaches this holder, so it carries the row's channel id.
		ViewHolder viewHolder_ = (ViewHolder) _v.getTag();
		
		// wenn auf aktuellen Sender geklickt wurde, nichts machen
		if(viewHolder_.nChannelId != m_nPlayingChannelId)
		{
			final ViewHolder viewHolderFin = viewHolder_;		
			Preferences thePreferences = new Preferences(PlayingChannelSelection.this.getApplicationContext());
			thePreferences.setPreference(Constants.PREF_CH_LAST_PLAYED_CHANNEL, viewHolderFin.nChannelId);
			if(m_nActivityResultCode < 1)
			{
				m_nActivityResultCode = 1;
			}					
		}
		this.finish();
	}
	
    @Override
    protected void onActivityResult(int _nReturningActivityNumber, int _nResultCode, Intent _dataIntent)
    {
		// Passes the returning screen's result code on as this activity's own result.
		setResult(_nResultCode);
    }
	
	/**
	 * method for handling clicked keys
	 */
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{	
		// BACK button
		if(_keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			
			return true;
		}
				
		// Menu and Search are consumed so they do nothing here; other keys return false to the
		// caller.
		if(_keyCode == KeyEvent.KEYCODE_MENU)
	    {
			return true;
	    }
	    if(_keyCode == KeyEvent.KEYCODE_SEARCH)
	    {
			return true;
	    }
	    
	    
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Wenn keine Sender mehr da sind, setResultCode = 2
		if(m_lineAdapter.getCount() <= 0)
		{
			m_nActivityResultCode = 2;
		}
		
		// Stored so that the next onResume can merge it back in.
		m_thePreferences.setPreference(Constants.PREF_ACTIVITY_RESULT_CODE, m_nActivityResultCode);	
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

        //===============================================================
        // unregister receivers
        //===============================================================
        if(m_intentReceiver != null)
        {
        	this.unregisterReceiver(m_intentReceiver);

			m_intentReceiver = null;
        }
	}
	

	private void openChannelSelection()
	{
		final Intent intent = new Intent();
		
		intent.setClass(this, ChannelsPreSelection.class);
		
		final PlayingChannelSelection localPlayingChannelSelection = this;
		
		// Launches ChannelsPreSelection from a separate thread with the channel-selection request
		// code. Any exception is only printed.
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					localPlayingChannelSelection.startActivityForResult(intent, globals.ACTIVITY_CHANNEL_SELECTION);
				}
				catch(Exception rEx)
				{
					rEx.printStackTrace();
				}
			}
		};
		
		thread.start();
	}
	
	private static class LineAdapter extends ArrayAdapter<ChannelInfosEX>
	{
		private LayoutInflater m__liInflater;
		private ArrayList<ChannelInfosEX> m__alChannelInfosEx;
		private int m__nTextViewResourceId;

		public LineAdapter(Context _context, int _nTextViewResourceId, ArrayList<ChannelInfosEX> _alChannelInfosEx) 
		{
			super(_context, _nTextViewResourceId, _alChannelInfosEx);
			
			m__liInflater = LayoutInflater.from(_context);
			m__nTextViewResourceId = _nTextViewResourceId;
			// ArrayAdapter keeps this same list as its backing store, so remove and insert on the
			// adapter also change it and keep the positions used here consistent.
			m__alChannelInfosEx = _alChannelInfosEx;
		}
		
		@Override
		public View getView(final int _nPosition, View _convertView, ViewGroup _parent) 
		{
			ViewHolder viewHolder = null;

			// Inflates a row and creates its holder only when no recycled view is offered;
			// otherwise the holder stored in the tag is reused.
			if(_convertView == null)
			{
				_convertView = m__liInflater.inflate(m__nTextViewResourceId, _parent, false);

				viewHolder = new ViewHolder();
				viewHolder.tvChannelName = (TextView) _convertView.findViewById(R.id.tvChannelName);

				viewHolder.ivIcon = (ImageView) _convertView.findViewById(R.id.ivPlayingChannelIcon);

				_convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) _convertView.getTag();
			}

			viewHolder.tvChannelName.setText(m__alChannelInfosEx.get(_nPosition).sendername);

			viewHolder.nChannelId = m__alChannelInfosEx.get(_nPosition)._id;

			//================================================================================
			//	evtl. das andere Icon setzen (blau...)
			//================================================================================
			if(viewHolder.nChannelId == m_nPlayingChannelId)
			{
				viewHolder.ivIcon.setImageResource(R.drawable.radiosender_blau );
			}
			else
			{
				viewHolder.ivIcon.setImageResource(R.drawable.radiosender );
			}

			return _convertView; 
		}
	}

	/**
	 * Caches a row's views and channel id; onListItemClick reads nChannelId back from the tag.
	 */
	private static class ViewHolder
	{
		ImageView ivIcon;
		TextView tvChannelName;
		int nChannelId;
	}
	
	private class MyIntentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, Intent _intent) 
		{
			//===============================================================
			// Alle IntentFilter wieder abmelden...
			//===============================================================
			PlayingChannelSelection.this.unregisterReceiver(m_intentReceiver);

			m_intentReceiver = null;
			
			finish();
		}
	}
}
