/*
 * Provides a fullscreen debug screen that loads three stored preferences into editable fields,
 * each paired with a button that writes the field's text back. A fourth field holds an SQL
 * statement that its button runs against the app database. The preferences helper is created once
 * in onCreate and shared by all the click listeners. The last-played-channel button also opens the
 * database, looks the channel up, and marks it chosen only when that lookup succeeds.
 */
package com.Renrivo.android.Radiofx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;

public class DebugInterface extends Activity
{
	private static final String		TAG								= "--- DebugInterface ---";

	private String							m_strChannelInfoTimeStamp					= "";
	private String							m_strChannelDataTimeStamp					= "";
	private int									m_nLastPlayedChannelId						= 0;

	private EditText						m_etLastPlayedChannelId						= null;
	private EditText						m_etChannelInfoTimeStamp					= null;
	private EditText						m_etChannelDataTimeStamp					= null;
	private EditText						m_etExecuteSQLStatement						= null;

	private Button							m_bttnLastPlayedChannelId					= null;
	private Button							m_bttnChannelInfoTimeStamp				= null;
	private Button							m_bttnChannelDataTimeStamp				= null;
	private Button							m_bttnExecuteSQLStatement					= null;

	Preferences									m_thePreferences									= null;

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);
		
		// On Android, window features must be requested before setContentView, so these two calls
		// have to stay ahead of the layout inflation.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.debug_interface);

		m_thePreferences = new Preferences(getApplicationContext());

		// Falls back to 0 when the preference has never been stored.
		m_nLastPlayedChannelId = m_thePreferences.getPreference(Constants.PREF_CH_LAST_PLAYED_CHANNEL, 0);
		m_etLastPlayedChannelId = (EditText)findViewById(R.id.etLastPlayedChannelId);
		m_etLastPlayedChannelId.setText(String.valueOf(m_nLastPlayedChannelId));
		m_bttnLastPlayedChannelId = (Button)findViewById(R.id.bttnLastPlayedChannelId);
		m_bttnLastPlayedChannelId.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The field must hold a decimal int; empty or non-numeric text stores nothing.
				int nChannelId;
				try
				{
					nChannelId = Integer.valueOf(m_etLastPlayedChannelId.getText().toString());
				}
				catch (NumberFormatException e)
				{
					return;
				}
				// The id is saved even when no channel with that id exists in the database.
				m_thePreferences.setPreference(Constants.PREF_CH_LAST_PLAYED_CHANNEL, nChannelId);
				// Each click opens its own database connection and closes it at the end of the
				// handler.
				DBOperations theDBOperations = new DBOperations(getApplicationContext());
				theDBOperations.openDb();
				RO<ChannelInfosEX> result = theDBOperations.getRadioFXChannel(nChannelId);
				// setChosenAndUpdateOrder runs only when getRadioFXChannel reports success, so an
				// unknown id changes the preference but leaves the database untouched.
				if (result.ok)
				{
					theDBOperations.setChosenAndUpdateOrder(true, nChannelId);
				}
				theDBOperations.closeDb();
			}
		});

		m_strChannelInfoTimeStamp = m_thePreferences.getPreference(Constants.PREF_TS_CHANNELSINFO, "");
		m_etChannelInfoTimeStamp = (EditText)findViewById(R.id.etChannelInfoTimeStamp);
		m_etChannelInfoTimeStamp.setText(m_strChannelInfoTimeStamp);
		m_bttnChannelInfoTimeStamp = (Button)findViewById(R.id.bttnChannelInfoTimeStamp);
		m_bttnChannelInfoTimeStamp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Saves the text exactly as typed, with no format check, so an empty field stores
				// an empty string.
				m_thePreferences.setPreference(Constants.PREF_TS_CHANNELSINFO, m_etChannelInfoTimeStamp.getText().toString());
			}
		});

		m_strChannelDataTimeStamp = m_thePreferences.getPreference(Constants.PREF_TS_SINGLECHANNELDATA, "");
		m_etChannelDataTimeStamp = (EditText)findViewById(R.id.etChannelDataTimeStamp);
		m_etChannelDataTimeStamp.setText(m_strChannelDataTimeStamp);
		m_bttnChannelDataTimeStamp = (Button)findViewById(R.id.bttnChannelDataTimeStamp);
		m_bttnChannelDataTimeStamp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				m_thePreferences.setPreference(Constants.PREF_TS_SINGLECHANNELDATA, m_etChannelDataTimeStamp.getText().toString());
			}
		});

		m_etExecuteSQLStatement = (EditText)findViewById(R.id.etExecuteSQLStatement);
		// Prefills a statement that sets captured back to 0 on every ChannelInfosEX row where it
		// is 1.
		m_etExecuteSQLStatement.setText("UPDATE ChannelInfosEX SET captured=0 WHERE captured=1");
		m_bttnExecuteSQLStatement = (Button)findViewById(R.id.bttnExecuteSQLStatement);
		m_bttnExecuteSQLStatement.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DBOperations theDBOperations = new DBOperations(getApplicationContext());
				theDBOperations.openDb();
				// Runs the typed text as-is with an empty argument array. Only a failure gives
				// feedback, as a long toast with the returned message; success shows nothing.
				ROBoolean ro_bool = theDBOperations.execSQLStatement(m_etExecuteSQLStatement.getText().toString(), new Object[0]);
				if (!ro_bool.ok)
				{
					Toast.makeText(getApplicationContext(), ro_bool.getMessage(), Toast.LENGTH_LONG).show();
				}
				theDBOperations.closeDb();
			}
		});
	}
}
