/*
 * Shows the top-level choice of channel sets, one row per entry of
 * Constants.SEL_TYPE_OF_CHANNELS_SET, and opens the matching selection screen. The genre set opens
 * ChannelsGenreSelection, and any other row opens ChosenChannelsSelection with the row position as
 * the set type and -1 as the genre id. Result codes from those screens are taken over and passed
 * on when this one closes. A fatal-error broadcast closes the screen through MyIntentReceiver,
 * which is registered in onCreate and unregistered once, by the receiver itself or by onDestroy,
 * whichever runs first.
 */
package com.Renrivo.android.Radiofx;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChannelsPreSelection extends ListActivity {
	
	private static final String TAG = "--- ChannelsPreSelection ---";
	
	private LineAdapter m_lineAdapter;
	ListView m_theListView = null;
	/**
	 * Result handed back to the caller; it is 0 until a child screen returns and then holds that
	 * child's code.
	 */
	int m_nActivityResultCode = 0;
    MyIntentReceiver m_intentReceiver = null;
    IntentFilter m_intentFilter = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView (R.layout.listview_base);
		// The default result is set before any finish path can run.
		setResult (m_nActivityResultCode);
		
		RelativeLayout rlListViewBaseTop = (RelativeLayout) findViewById (R.id.rlListViewBaseTop);
		((TextView) rlListViewBaseTop.findViewById (R.id.tvListViewBaseTitle))
			.setText ("");
		((Button) rlListViewBaseTop.findViewById (R.id.bttnBackPreviousScreen))
			.setText ("Sender");
		Button bttnBackPreviousScreenOverlay =
			(Button) findViewById (R.id.bttnBackPreviousScreenOverlay);
		bttnBackPreviousScreenOverlay.setOnClickListener (new View.OnClickListener () {
			
			@Override
			public void onClick(View v) {
				setResult (m_nActivityResultCode);
				finish();
			}
		});
		
		ListView listView = getListView();
		listView.setDividerHeight (0);
		
        m_intentReceiver = new MyIntentReceiver ();
        m_intentFilter = new IntentFilter (getString (R.string.intent_filter_name_fatal_error));
        registerReceiver(m_intentReceiver, m_intentFilter);
        
        ArrayList<String> alTypeOfChannelSets = new ArrayList<String> ();
        // Copies the labels into a list for the adapter; rows appear in array order.
        for (String strChannelSet : Constants.SEL_TYPE_OF_CHANNELS_SET) {
        	alTypeOfChannelSets.add (strChannelSet);
        }
        
        m_lineAdapter = new LineAdapter (this, R.layout.list_row, alTypeOfChannelSets);
        setListAdapter (m_lineAdapter);
        
        m_theListView = getListView ();
        m_theListView.setTextFilterEnabled (false);
    }

    @Override
    protected void onListItemClick(ListView _lv, View _v, int _nPosition, long _id) {
        super.onListItemClick(_lv, _v, _nPosition, _id);
        
        // The row position is read as an eTypeOfChannelsSet ordinal, so the label array and the
        // enum must list the sets in the same order, and the enum needs at least as many constants
        // as there are rows or the values() lookup throws.
        if (globals.eTypeOfChannelsSet.GENRES == globals.eTypeOfChannelsSet.values()[_nPosition]) {
        	Intent intent = new Intent(this, ChannelsGenreSelection.class);
        	intent.putExtra (Constants.BUNDLE_KEY_TYPE_OF_CHANNELS_SET, _nPosition);
        	
        	startActivityForResult (intent, globals.ACTIVITY_CHANNEL_GENRE_SELECTION);
        } else {
        	Intent intent = new Intent (this, ChosenChannelsSelection.class);
        	intent.putExtra (Constants.BUNDLE_KEY_TYPE_OF_CHANNELS_SET, _nPosition);
        	// No genre applies to this set, so -1 is passed in place of a genre id.
        	intent.putExtra (Constants.BUNDLE_KEY_GENREID, -1);
        	
        	startActivityForResult (intent, globals.ACTIVITY_CHANNEL_SELECTION);
        }
        
    }
    
    @Override
    protected void onActivityResult (int _nReturningActivityNumber, int _resultCode, Intent _dataIntent) {
    	// Taking over the child's code passes it through this screen on to its own caller.
    	m_nActivityResultCode = _resultCode;
    	setResult (m_nActivityResultCode);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean eventHandled = false;
    	
        // Menu and search are consumed and do nothing; other keys return false without calling
        // super.
        switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:
        		setResult (m_nActivityResultCode);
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
	protected void onPause() {
		super.onPause();
	}
    
    @Override
	protected void onDestroy () {
		super.onDestroy ();
		if (null != m_intentReceiver) {
			unregisterReceiver(m_intentReceiver);
			m_intentReceiver = null;
		}
	}
    
    /**
     * Inflates the given row layout and keeps its text view in a holder stored in the view tag, so
     * recycled rows skip findViewById; each row shows the string at its position.
     */
    private static class LineAdapter extends ArrayAdapter <String> {
	    
		private static class ViewHolder {
			public TextView tvTextTop;
		}

		private int mTextViewResourceId; 
		private ArrayList <String>  mItems;
	    private LayoutInflater mInflater;

	    public LineAdapter (Context _context, int _nTextViewResourceId, ArrayList<String> _items) {
	        super (_context, _nTextViewResourceId, _items);
	        mInflater = LayoutInflater.from (_context);
	        mTextViewResourceId = _nTextViewResourceId;
	        mItems = _items;
	    }
	    
	    @Override
	    public View getView(int _nPosition, View _convertView, ViewGroup _parent) {
	        ViewHolder viewHolder;

	        if (_convertView == null) {
	            _convertView = mInflater.inflate (mTextViewResourceId, _parent, false);
	            viewHolder = new ViewHolder();
	            viewHolder.tvTextTop = (TextView) _convertView.findViewById (R.id.tvGenreName);
	            _convertView.setTag (viewHolder);
	        } else {
	            viewHolder = (ViewHolder) _convertView.getTag();
	        }
	        
	        String strCurrentLine = mItems.get (_nPosition);
			// A null string leaves a recycled row showing its previous text.
			if (strCurrentLine != null) {
				viewHolder.tvTextTop.setText (strCurrentLine);
			}
	        
	        return _convertView;
	    }
	}
    
	/**
	 * Unregisters itself and clears the field before finishing, so onDestroy does not unregister
	 * again.
	 */
	private class MyIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive (Context _context, Intent _intent) {
			unregisterReceiver(m_intentReceiver);
			m_intentReceiver = null;
			
			finish ();
		}
	}
}
