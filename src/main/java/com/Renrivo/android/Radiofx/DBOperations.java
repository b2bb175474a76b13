package com.Renrivo.android.Radiofx;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.ReturnObjects.ROInt;

import java.util.ArrayList;
import java.util.List;

public class DBOperations {

	private static final String TAG = "--- DBOperations ---"; 
	private Context m_context = null;
	private SQLiteDatabase m_db = null;
	private OpenHelper m_openHelper = null;
	private boolean m_fIsDbOpen = false;

	/**
	 * Constructor, the context is needed to work with databases.
	 * @param _context
	 */
	public DBOperations(Context _context) {
		m_context = _context;
	}

	public ROBoolean getResult() {
		// Null until openDb has created a helper.
		return m_openHelper != null ? m_openHelper.getResult() : null;
	}
	/**
	 *  Opens the OpenHelper and gets a writable database. The database counts as open only if the returned
	 *  database object is not null.
	 * @return true if the database could be requested, error code and exception message otherwise
	 */
	public ROBoolean openDb() {
		// getWritableDatabase runs onCreate or onUpgrade when needed. Errors while creating tables
		// are recorded in the helper and show up through getResult, not through the return value
		// of this method.
		m_openHelper = new OpenHelper(m_context);
		try {
			m_db = m_openHelper.getWritableDatabase();
		} catch (Exception e) {
			return new ROBoolean(113001,e.getMessage(),false);
		}
		// The result is true even when m_db is null, so callers check isDbOpen. After an exception
		// m_fIsDbOpen keeps its previous value.
		if (m_db != null) {
			m_fIsDbOpen = true;
		} else {
			m_fIsDbOpen = false;
		}
		return new ROBoolean(true);
	}
	/**
	 * Closes the database.
	 */
	public void closeDb() {
		// Can be called repeatedly; m_db is reset so a later call does nothing but clear the flag.
		if (m_db != null)
		{
			m_db.close();
			m_db = null;
		}
		m_fIsDbOpen = false;
	}

	/**
	 * checks if the database is open
	 * @return a boolean indicating database state
	 */
	public boolean isDbOpen() {
		return  m_fIsDbOpen ;
	}

	/**
	 * Only rows are deleted; the tables themselves stay. Only tables listed by the helper are
	 * touched.
	 */
	public ROBoolean deleteAllTables() {
		if(!m_fIsDbOpen) {
			return new ROBoolean(114001,"Database not open yet!",false);
		} else {
			for (String strCurrentTableName : m_openHelper.getTablesList()) {
				m_db.delete(strCurrentTableName, null, null);
			}
			return new ROBoolean(true);
		}
	}

	public ROBoolean isIconDataNull(int _nId) {
		// Always reports false, whatever the id.
		return new ROBoolean(false);
	}

	/**
	 * There is no open check here. An ID without a row changes nothing and still returns true.
	 */
	public ROBoolean updateIconData(int _nId,byte[] _baIconData) {
		String request = 
				"UPDATE ChannelInfosEX " +
						"SET icondata=? " +
						"WHERE ID=?";
		Object[] bindArgs = { _baIconData ,_nId};
		try {
			m_db.execSQL(request,bindArgs);
		} catch (Exception e) {
			return new ROBoolean(113004,e.getMessage(),false);
		}
		return new ROBoolean(true);
	}
	
	/**
	 * Inserts or updates or deletes (if "deleteflag" is set) a row in DB under table "ChannelInfosEX".
	 * If no row with the ID exists a new row is created, otherwise the data is written into the existing row.
	 * If "deleteflag" is set the row with this ID is deleted.
	 * If "senderlogo" or "sendericon" have changed on an update, the field "logodata" or "icondata" is set to null.
	 * returns "true" in case of success or an error code and text otherwise
	 * @param _cinfo
	 * @return
	 */
	public ROBoolean upsertChannelinfoEX(ChannelInfosEX _cinfo) {
		// This method does not check m_fIsDbOpen as execSQLStatement does, so openDb must have
		// succeeded first or m_db is null.
		boolean fInsert = true;
		String strOldSenderLogo = "";
		String strOldSenderIcon = "";
		int nOldChosen = 0;
		// Only the ChannelInfosEX row is removed; its GenreAssignments rows stay.
		if (_cinfo.deleteflag) { // delete
			String request = 
					"DELETE FROM ChannelInfosEX "+
							"WHERE ID=?";
			SQLiteStatement sqlDeleteStmt = m_db.compileStatement(request);
			sqlDeleteStmt.bindLong(1,_cinfo._id);
			try {
				sqlDeleteStmt.execute();
			} catch (Exception e) {
				return new ROBoolean(113005,e.getMessage(),false);
			} finally {
				sqlDeleteStmt.close();
			}
		} else { // write to database: insert or update depending on reading possible or not
			Cursor csr;
			int newordernumber = 0;
			try { // try to read the attribute ordernumber and choosen and fill it into upsert statement
				csr = m_db.rawQuery( "SELECT ordernumber, senderlogo, sendericon, choosen FROM ChannelInfosEX WHERE ID = ?", new String[]{String.valueOf(_cinfo._id) });

			} catch (Exception e) {
				return new ROBoolean(113006,e.getMessage(),false);
			}
			// An existing row keeps its stored ordernumber and choosen. Only a new row takes
			// ordernumber from _cinfo.
			if (csr.moveToNext()) // reading of "ordernumber" possible = channel already exists in DB
			{
				newordernumber  = csr.getInt( csr.getColumnIndex( "ordernumber" ));
				strOldSenderLogo = csr.getString( csr.getColumnIndex( "senderlogo" ));
				strOldSenderIcon = csr.getString( csr.getColumnIndex( "sendericon" ));
				nOldChosen = csr.getInt( csr.getColumnIndex( "choosen" ));
				fInsert = false;
			} else { // reading not possible = channel does not exist -> generate new entry with the given "ordernumber"
				newordernumber = _cinfo.ordernumber;
			};
			csr.close();
			// generate SQL statement depending on whether an insert or an update is requested
			String request; 
			if(fInsert) {
				request = "INSERT INTO ChannelInfosEX ( metadataregex, sendername, streamurl, playlisturl_nonwma, ";
				request += "customurls, showmetadata, bitrate, rating, redaktionflag, newschannelflag, sprachelandid, ";
				request += "musikquote, sendeanstalt, land, langname, options, deleteflag, senderlogo, sendericon, ";
				request += "displaycolor, description, quality, ordernumber, streamformat, url, choosen, captured, ";
				request += "channelnameshort, genres, ID) ";
				request += "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}
			else { 
				request  = "UPDATE ChannelInfosEX SET metadataregex=?, sendername=?, streamurl=?, playlisturl_nonwma=?, ";
				request += "customurls=?, showmetadata=?, bitrate=?, rating=?, redaktionflag=?, newschannelflag=?, ";
				request += "sprachelandid=?, musikquote=?, sendeanstalt=?, land=?, langname=?, options=?, deleteflag=?, ";
				request += "senderlogo=?, sendericon=?, displaycolor=?, description=?, quality=?, ordernumber=?, ";
				request += "streamformat=?, url=?, choosen=?, captured=?, channelnameshort=?, genres=? WHERE ID=?";
			}
			// The values must stay in the column order of both statements above, with ID last so
			// that it also fills WHERE ID=? of the update. customurls is always written as an
			// empty string. choosen keeps the stored value on update and is 0 for a new row, so
			// this method never selects a channel.
			Object[] bindArgs = { _cinfo.metadataregex, _cinfo.sendername, _cinfo.streamurl, _cinfo.playlisturl_nonwma, "",
					_cinfo.showmetadata, _cinfo.bitrate, _cinfo.rating, _cinfo.redaktionflag, _cinfo.newschannelflag, 
					_cinfo.sprachelandid, _cinfo.musikquote, _cinfo.sendeanstalt, _cinfo.land, _cinfo.langname, _cinfo.options, _cinfo.deleteflag, _cinfo.senderlogo, _cinfo.sendericon,
					_cinfo.displaycolor, _cinfo.description, _cinfo.quality, newordernumber, _cinfo.streamformat, _cinfo.url, nOldChosen, _cinfo.captured, _cinfo.channelnameshort, _cinfo.genres, _cinfo._id};
			// execute SQL
			try {
				m_db.execSQL(request,bindArgs);
			} catch (Exception e) {
				return new ROBoolean(113007,e.getMessage(),false);
			};

			// The update and the clearing of logodata or icondata are separate statements outside
			// a transaction. An error 113008 or 113009 therefore leaves the row already updated
			// with the new values.
			if (!fInsert) // set logodata or icondata to null if senderlogo or sendericon have changed
			{
				// An empty new senderlogo keeps the stored logodata; only a non-empty, different
				// name clears it. On update senderlogo and sendericon must not be null.
				if (_cinfo.senderlogo.length() > 0)      // senderlogo is not empty
				{
					if (_cinfo.senderlogo.compareTo(strOldSenderLogo) != 0) // senderlogo is different to old senderlogo
					{
						request = "UPDATE ChannelInfosEX SET logodata = NULL WHERE ID = ?";
						Object[] bindArgs2 = { _cinfo._id };
						try
						{
							m_db.execSQL(request, bindArgs2);
						}
						catch (Exception e)
						{
							return new ROBoolean(113008,e.getMessage(),false);
						}
					}
				}

				if (_cinfo.sendericon.length() > 0)      // sendericon is not empty
				{
					if (_cinfo.sendericon.compareTo(strOldSenderIcon) != 0) // sendericon is different to old sendericon
					{
						try
						{
							m_db.execSQL("UPDATE ChannelInfosEX SET icondata = NULL WHERE ID = ?",new Object[]{_cinfo._id});
						}
						catch (Exception e)
						{
							return new ROBoolean(113009,e.getMessage(),false);
						}
					}
				}
			}
		} // end write to database
		return new ROBoolean(true);
	}

	/**
	 * Gets a complete ChannelInfosEX entry. Also with genre entries as a String.
	 * @param _nChannelId
	 * @return
	 */
	public RO<ChannelInfosEX> getRadioFXChannel(int _nChannelId) {
		if (!m_fIsDbOpen) {
			return  new RO<ChannelInfosEX>(114002,"Database not open yet!",null);
		};
		Cursor csr;
		try {
			csr = m_db.query("ChannelInfosEX", null, "ID = ?",  new String[]{Integer.toString(_nChannelId) },null,null,null);
		} catch (Exception e) {
			return new RO<ChannelInfosEX>(113010,e.getMessage(),null);
		}
		// ID is the primary key, so at most one row can match.
		if (csr!= null && csr.moveToFirst()) {
			ChannelInfosEX ci = fillChannelInfosEX(csr);
			csr.close();
			return new RO<ChannelInfosEX>(ci);
		}
		else
		{
			if (csr != null) csr.close();
			return new RO<ChannelInfosEX>(104003,"Channel with ChannelId " + String.valueOf(_nChannelId) + " not in DB!",null); 
		}
	}
	/**
	 * puts the data from a cursor to an entity
	 * @param _csr
	 * @return
	 */
	private ChannelInfosEX fillChannelInfosEX(Cursor _csr) {
		ChannelInfosEX ci = new ChannelInfosEX();
		// Every text column read here is trimmed, so none of them may be NULL in the row. The
		// cursor must contain all these columns, as SELECT * does. logodata and icondata may be
		// null. Integer flags count as true when non-zero.
		ci._id = _csr.getInt( _csr.getColumnIndex( "ID")); // begin trim
		ci.sendername = _csr.getString( _csr.getColumnIndex( "sendername")); 
		ci.sendername = ci.sendername.trim(); 
		ci.streamurl = _csr.getString( _csr.getColumnIndex( "streamurl")); 
		ci.streamurl = ci.streamurl.trim(); 
		ci.playlisturl_nonwma = _csr.getString( _csr.getColumnIndex( "playlisturl_nonwma")); 
		ci.playlisturl_nonwma = ci.playlisturl_nonwma.trim(); 
		ci.showmetadata = _csr.getInt( _csr.getColumnIndex( "showmetadata")) != 0 ; 
		ci.bitrate  = _csr.getInt( _csr.getColumnIndex( "bitrate")); 
		ci.rating  = _csr.getInt( _csr.getColumnIndex( "rating")); 
		ci.redaktionflag = _csr.getInt( _csr.getColumnIndex( "redaktionflag")) != 0; 
		ci.newschannelflag = _csr.getInt( _csr.getColumnIndex( "newschannelflag")) != 0; 
		ci.sprachelandid  = _csr.getInt( _csr.getColumnIndex( "sprachelandid")); 
		ci.musikquote  = _csr.getInt( _csr.getColumnIndex( "musikquote")); 
		ci.sendeanstalt = _csr.getString( _csr.getColumnIndex( "sendeanstalt")); 
		ci.sendeanstalt = ci.sendeanstalt.trim(); 
		ci.land = _csr.getString( _csr.getColumnIndex( "land")); 
		ci.land = ci.land.trim(); 
		ci.langname  = _csr.getString( _csr.getColumnIndex( "langname"));  
		ci.langname = ci.langname.trim(); 
		ci.options  = _csr.getInt( _csr.getColumnIndex( "options")); 
		ci.logodata = _csr.getBlob( _csr.getColumnIndex( "logodata")); 
		ci.icondata = _csr.getBlob( _csr.getColumnIndex( "icondata")); 
		ci.senderlogo = _csr.getString( _csr.getColumnIndex( "senderlogo")); 
		ci.senderlogo  = ci.senderlogo.trim(); 
		ci.sendericon = _csr.getString( _csr.getColumnIndex( "sendericon")); 
		ci.sendericon = ci.sendericon.trim(); 
		ci.chosen = _csr.getInt( _csr.getColumnIndex( "choosen")); 
		ci.displaycolor = _csr.getInt( _csr.getColumnIndex( "displaycolor")); 
		ci.metadataregex = _csr.getString( _csr.getColumnIndex( "metadataregex")); 
		ci.metadataregex = ci.metadataregex.trim(); 
		ci.description = _csr.getString( _csr.getColumnIndex( "description")); 
		ci.description = ci.description.trim();
		ci.quality = _csr.getInt( _csr.getColumnIndex( "quality")); 
		ci.ordernumber = _csr.getInt( _csr.getColumnIndex( "ordernumber")); 
		ci.streamformat = _csr.getString( _csr.getColumnIndex( "streamformat")); 
		ci.streamformat = ci.streamformat.trim();
		ci.url = _csr.getString( _csr.getColumnIndex( "url"));
		ci.url = ci.url.trim();
		ci.captured = _csr.getInt( _csr.getColumnIndex("captured")) != 0; 
		ci.channelnameshort = _csr.getString( _csr.getColumnIndex( "channelnameshort")); 
		ci.channelnameshort = ci.channelnameshort.trim(); 
		ci.genres = _csr.getString( _csr.getColumnIndex( "genres"));  // end trim
		ci.genres = ci.genres.trim();
		return ci;
	}

	/**
	 * Deletes all entries in GenreAssignment with _nChannelId
	 * @param _nChannelId
	 * @return
	 */
	public ROBoolean deleteFromGenreAssignments( int _nChannelId )
	{
		return execSQLStatement("DELETE FROM GenreAssignments WHERE ChannelID = ?",
				new Object[]{_nChannelId});
	}
	/**
	 * Inserts a genre entry for a channel.
	 * @param _nChannelId
	 * @param _nGenreId
	 * @return
	 */
	public ROBoolean assignChannelGenre( int _nChannelId, int _nGenreId )
	{
		// The only unique key of GenreAssignments is AutoID, so REPLACE never finds a conflict
		// here. Assigning the same pair twice stores two rows.
		String strRequest = "insert or replace into GenreAssignments (GenreID,ChannelID) VALUES (?,?)";
		return execSQLStatement(strRequest,new Object[]{_nGenreId,_nChannelId});
	}
	/**
	 * upserts one genre. Does nothing if id = 1
	 * @param _nGenreId
	 * @param _strGenreName
	 * @return
	 */
	ROBoolean upsertGenre( int _nGenreId, String _strGenreName )
	{
		ROBoolean rob;
		// Genre 1 is skipped in line with the rule stated where the Genres table is created.
		if ( _nGenreId == 1) // genre "unchecked" does not need to be written
		{
			rob = new ROBoolean(true);
		}
		else
		{
			// An existing GenreID is overwritten and its deletedflag is reset to 0.
			String strRequest = "insert or replace into Genres ( GenreID, Genrename, deletedflag ) values (?,?,?)";
			rob = execSQLStatement(strRequest,new Object[]{_nGenreId,_strGenreName,0});
		}
		return rob;
	}
	

	public ROBoolean execSQLStatement( String _strRequest, Object[] _bindArgs  ){
		ROBoolean rob;
		// While the database is closed, every write through here returns 114003 instead of
		// throwing.
		if (m_fIsDbOpen) {
			try
			{
				m_db.execSQL(_strRequest, _bindArgs);
			}catch(Exception e)
			{
				return new ROBoolean(113011,e.getMessage(),false);			
			};
			rob = new ROBoolean(true);		
		}
		else
		{
			rob = new ROBoolean(114003,"Database not open",false);
		}
		return rob;
	}

	ArrayList<ChannelInfosEX> getChannelInfosEXOnlyChosen(globals.eChannelsOrderTypes _eChannelsOrderType,boolean _fOnlyChosenThatAreCaptured,boolean _fForceUpdateOrder) {
		ArrayList<ChannelInfosEX> channelinfos = new ArrayList<ChannelInfosEX>(); 
		String strWHERE, strLimit, strOrderby, strRequest;
		if(_eChannelsOrderType == globals.eChannelsOrderTypes.NAME){
			strOrderby = "UPPER(sendername)";
		}else{
			strOrderby = "ordernumber";
		}
		if(_fOnlyChosenThatAreCaptured){
			strWHERE = "WHERE (choosen > 0 AND captured > 0)";
		}else{
			strWHERE = "WHERE (choosen > 0)";
		}
		// Only the first 100 chosen channels are returned, and only these are renumbered below.
		strLimit = "LIMIT 100";
		if (m_fIsDbOpen) {
			strRequest = "SELECT * FROM ChannelInfosEX " + strWHERE + " ORDER BY " + strOrderby + " ASC " +strLimit;
			Cursor csr;
			try
			{
				csr = m_db.rawQuery(strRequest, new String[0]);
			}
			catch (Exception e)
			{
				// A failed query gives null, while a closed database gives an empty list.
				return null;
			}
			while (csr.moveToNext()) {
				ChannelInfosEX ci = fillChannelInfosEX(csr);
				channelinfos.add(ci);
			}
			csr.close();
		}
		if(_eChannelsOrderType == globals.eChannelsOrderTypes.ORDER || _fForceUpdateOrder)
		{  // check whether the ordernumbers of the chosen channels have to be renumbered
			boolean newsort = _fForceUpdateOrder;
			int count = channelinfos.size();
			if (count > 0)
			{  // test if the highest ordernumber is too large for the number of channels
			   ChannelInfosEX cix = channelinfos.get(count - 1);
			   if (count > 4)
			   {
			        if (cix.ordernumber >= count)
			        {
			            newsort = true;
			        }
			    }
			    else
			    {
			        if (cix.ordernumber >= 4)
			        {
			            newsort = true;
			        }
			    }
			}
    	    // Comparing neighbours finds every duplicate because the list is sorted by ordernumber
    	    // on this path. With NAME sorting this loop only runs with newsort already true, so it
    	    // is skipped.
    	    for (int i =0; !newsort && i < count; i++)
    	    {
	            ChannelInfosEX cix = channelinfos.get(i);
	            if (cix.ordernumber < 0)
	            {
	                newsort = true;
	            }
	            else
	            {  // check for duplicate ordernumbers
	            	if (count > 1 && i < count - 1)    // there is at least one more entry AND i != count - 1
	            	{
	            		ChannelInfosEX cix_next = channelinfos.get(i+1);
	            		if (cix.ordernumber == cix_next.ordernumber)
	            		{
	            			newsort = true;
	            		}
	            	}
	            }
        	}
		    
		    if (newsort)
		    {
		    	// Numbers follow the current list order, so a forced renumber with NAME sorting
		    	// stores the alphabetical position as ordernumber. The list entries are changed
		    	// too, so the returned list carries the new numbers. Results of setOrderNum are
		    	// not checked.
		    	for (int i =0; i < count; i++)
		    	{
				    ChannelInfosEX cix = channelinfos.get(i);
				    // update ordernumbers in DB according to channelinfos list
				    cix.ordernumber = i;
				    setOrderNum( cix.ordernumber, cix._id );
		    	}
		    }
		}
		return channelinfos;
	}
	///
	/// \brief This sets the order number for a channel.
	///
	/// \param _nOrdernumber The new order number.
	/// \param _nId SQL keyword ID for the database table item being operated on.
	/// \return Error code and description.
	///
	public ROBoolean setOrderNum(int _nOrdernumber, int _nId) {
		return execSQLStatement("UPDATE ChannelInfosEX SET ordernumber = ? WHERE ID = ?",
				new Object[]{_nOrdernumber,_nId});
	}

	ROBoolean setChosen( int _nChannelId )
	{
		// Sets only the flag; ordernumber is left unchanged, unlike setChosenAndUpdateOrder.
		return execSQLStatement("UPDATE ChannelInfosEX SET choosen=? WHERE ID=?",new Object[]{1,_nChannelId});
	}

	ROBoolean setChosenAndUpdateOrder( boolean _fIsChosen, int _nChannelId )
	{
		ROBoolean ro_bool;
		if (_fIsChosen)
		{
			// The channel gets the count of rows with choosen=1 taken before this update, which
			// places it after the others. For example, with 5 chosen channels numbered 0 to 4 it
			// gets 5. A failing count is built with 0.
			ro_bool = execSQLStatement("UPDATE ChannelInfosEX SET choosen=?, ordernumber=? WHERE ID=?",new Object[]{1,getNumberOfChosenChannels().getInt(),_nChannelId});
		}
	    else
	    {
	    	ro_bool = execSQLStatement("UPDATE ChannelInfosEX SET choosen=? WHERE ID=?",new Object[]{0,_nChannelId});
	    	// The forced renumbering closes the gap left by the removed channel, so the remaining
	    	// chosen channels are numbered 0 to n-1 again. It runs only when the update succeeded.
	    	if ( ro_bool.ok ) getChannelInfosEXOnlyChosen(globals.eChannelsOrderTypes.ORDER,false,true); // update order numbers
	    }
		return ro_bool;
	}

	ROBoolean setCaptured( boolean _fCaptured, int _nChannelId)
	{
		// The boolean is stored as 1 or 0, matching the captured > 0 and captured = 0 tests in the
		// queries.
		return execSQLStatement("UPDATE ChannelInfosEX SET captured=? WHERE ID=?",new Object[]{_fCaptured?1:0,_nChannelId});
	}
	/**
	 * Gets a list of all channels in the database that are chosen and not captured.
	 * @return
	 */
	public RO<List<ChannelInfosEX>> getChannelInfosEXNonCaptured()
	{
		List<ChannelInfosEX> channelInfosEXList = new ArrayList<ChannelInfosEX>(); 
		Cursor csr;
		// captured = 0 does not match rows whose captured is NULL.
		String strRequest = "SELECT ID FROM ChannelInfosEX WHERE choosen > 0 AND captured = 0";
		if (m_fIsDbOpen)
		{
			try
			{
				csr = m_db.rawQuery( strRequest, new String[0] );
			}
			catch ( Exception e )
			{
				return new RO<List<ChannelInfosEX>>(113012,e.getMessage(),null);
			}

			while( csr.moveToNext() )
			{
				// Callers get only the ID; all other fields keep their defaults.
				ChannelInfosEX ci = new ChannelInfosEX();  // only the ID is filled
				ci._id  = csr.getInt( csr.getColumnIndex( "ID" ) );
				channelInfosEXList.add( ci );
			}
			csr.close();
			return new RO<List<ChannelInfosEX>>(0,"",channelInfosEXList);
		}
		else
		{
			return new RO<List<ChannelInfosEX>>(114004,"Database not open",null);
		}
		
	}


	ArrayList<ChannelInfosEX> getShrinkedChannelInfosEX( int _nGenreId, boolean _fOnlyRated )
	{
		if(m_fIsDbOpen)
		{
			ArrayList<ChannelInfosEX> channelInfos = new ArrayList<ChannelInfosEX>();

			String strRequest;
			if ( _nGenreId == -1 )
			{
				if ( _fOnlyRated == false )
				{
					// SQLite table names are case-insensitive, so ChannelInfosEx is the same table
					// as ChannelInfosEX. A genre id of -1 selects all channels, and the rated
					// variant keeps only ratings above 3.
					strRequest = "SELECT ID, sendername, sendeanstalt, choosen, genres, ordernumber FROM ChannelInfosEx ORDER BY UPPER(sendername)";
				}
				else
				{
					strRequest = "SELECT ID, sendername, sendeanstalt, choosen, genres, ordernumber FROM ChannelInfosEx WHERE rating > 3 ORDER BY UPPER(sendername)";
				}
			}
			else
			{  // get all channels with genre "_nGenreId"
				strRequest = "SELECT c.ID, c.sendername, c.sendeanstalt, c.choosen, c.genres, c.ordernumber FROM GenreAssignments assign" +
						" LEFT JOIN ChannelInfosEx c" +
						" ON assign.ChannelID = c.ID" +
						" WHERE assign.GenreID = " + String.valueOf( _nGenreId ) + " ORDER BY UPPER(c.sendername)";
			}

			Cursor csr;
			try
			{
				csr = m_db.rawQuery( strRequest, new String[0] );
			}
			catch (Exception e)
			{
				return null;
			}

			while( csr.moveToNext() )
			{
				ChannelInfosEX singleChannelInfo = new ChannelInfosEX();
				singleChannelInfo._id = csr.getInt( csr.getColumnIndex( "ID" ) );
				// When an assignment points to a channel not in ChannelInfosEX, the LEFT JOIN
				// yields NULL channel columns. getInt reads NULL as 0, so such rows are skipped
				// here.
				if ( singleChannelInfo._id != 0 )
				{
					// Unlike fillChannelInfosEX, these text values are not trimmed and may be
					// null.
					singleChannelInfo.sendername = csr.getString( csr.getColumnIndex( "sendername" ) );
					singleChannelInfo.sendeanstalt = csr.getString( csr.getColumnIndex( "sendeanstalt" ) );
					singleChannelInfo.chosen = csr.getInt( csr.getColumnIndex( "choosen" ) );
					singleChannelInfo.genres = csr.getString( csr.getColumnIndex( "genres" ) );
					singleChannelInfo.ordernumber = csr.getInt( csr.getColumnIndex( "ordernumber" ) );
					channelInfos.add( singleChannelInfo );
				}
			}

			csr.close();

			return channelInfos;
		}
		else
		{
			return null;
		}
	}


	public ArrayList<SingleGenre> getGenres() {
		if( m_fIsDbOpen) {
			ArrayList<SingleGenre> alGenres = new ArrayList<SingleGenre>();
			String strRequest = "SELECT * FROM Genres";
			Cursor csr;
			try
			{
				csr = m_db.rawQuery(strRequest, new String[0]);
			}
			catch (Exception e)
			{
				return null;
			}
			while (csr.moveToNext()) {
				alGenres.add( new SingleGenre( csr.getString( csr.getColumnIndex( "Genrename" ) ), csr.getInt( csr.getColumnIndex( "GenreID" ) ) ));
			}
			csr.close();
			return alGenres;
		}
		else
		{
			return null;
		}
	}

	public ROInt getNumberOfChosenChannels()
	{
		if (!m_fIsDbOpen)
		{
			return new ROInt(114005, "Datenbasis nicht offen!", 0);
		}
		Cursor csr;
		try
		{
			// This counts only choosen=1, while the list queries use choosen > 0, so other
			// positive values are listed but not counted.
			csr = m_db.rawQuery("SELECT COUNT(*) FROM ChannelInfosEX WHERE choosen=1", new String[0]);
		}
		catch (Exception e)
		{
			return new ROInt(113013, e.getMessage(), 0);
		}

		// COUNT(*) always yields exactly one row, so the move is not checked.
		csr.moveToNext();
		int nNumberOfRows = csr.getInt(0);
		csr.close();
		return new ROInt(nNumberOfRows);
	}
	public ROInt getNumberOfChosenAndCaptured()
	{
		if (!m_fIsDbOpen)
		{
			return new ROInt(114006, "Datenbasis nicht offen!", 0);
		}
		Cursor csr;
		try
		{
			csr = m_db.rawQuery("SELECT COUNT(*) FROM ChannelInfosEX WHERE choosen=1 AND captured=1", new String[0]);
		}
		catch (Exception e)
		{
			return new ROInt(113014, e.getMessage(), 0);
		}

		csr.moveToNext();
		int nNumberOfRows = csr.getInt(0);
		csr.close();
		return new ROInt(nNumberOfRows);
	}
	public ROInt getTotalNumberOfChannels()
	{
		if (!m_fIsDbOpen)
		{
			return new ROInt(114007, "Datenbasis nicht offen!", 0);
		}
		Cursor csr;
		try
		{
			csr = m_db.rawQuery("SELECT COUNT(*) FROM ChannelInfosEX", new String[0]);
		}
		catch (Exception e)
		{
			return new ROInt(112985, e.getMessage(), 0);
		}

		csr.moveToNext();
		int nNumberOfRows = csr.getInt(0);
		csr.close();
		return new ROInt(nNumberOfRows);
	}
	private static class OpenHelper extends SQLiteOpenHelper {

		/**
		 * Filled by createTables in creation order, only with tables whose CREATE TABLE succeeded;
		 * indexes are not listed. Each new helper starts with an empty list, and openDb creates a
		 * new helper on every call, so a helper that did not create the tables reads them from the
		 * database (readTablesList).
		 */
		List<String> m__strlTablesList = new ArrayList<String>();
		private ROBoolean m_ro_boolResult = null;
		OpenHelper(Context _context) {
			// Raising this version makes the next getWritableDatabase call onUpgrade on a database
			// created with a lower version.
			super(_context, Constants.DB_NAME, null, Constants.DB_NEEDED_VERSION);
			m_ro_boolResult = new ROBoolean( true );
		}

		/**
		 * Creates the tables of the database. Is only called if no database existed beforehand.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db) {
			createTables(_db);
		}

		/**
		 * Drops the tables of the database and recreates them when the database version changes.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			readTablesList( _db );
			for ( String strTableName: m__strlTablesList )
			{
				_db.execSQL("DROP TABLE IF EXISTS " + strTableName);
			}
			m__strlTablesList.clear();
			createTables( _db );
		}

		@Override
		public void onOpen(SQLiteDatabase _db) {
			if ( m__strlTablesList.isEmpty() )
			{
				readTablesList( _db );
			}
		}

		private void readTablesList(SQLiteDatabase _db) {
			Cursor csr = _db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name NOT LIKE ? AND name<>?",
					new String[]{ "table", "sqlite_%", "android_metadata" });
			while (csr.moveToNext())
			{
				m__strlTablesList.add( csr.getString(0) );
			}
			csr.close();
		}
		
		public void createTables(SQLiteDatabase _db) {
			
			String strRequest;

			//////////////////////////
			// RADIO TICKER
			//////////////////////////
			strRequest = "CREATE TABLE Radio_Ticker (RealID integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, ";	// custom autoincrement key
			strRequest += "TickerID integer, ";
			strRequest += "Title varchar,Description varchar,Link varchar,PubDate date,UpdateTimeStamp timestamp,NewsID integer, ";
			strRequest += "DeleteFLAG boolean, ImageTicker boolean, ReadFLAG boolean, ChannelID integer)";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			// Creation stops at the first failing statement, and the later tables are not created.
			// The failing result stays in m_ro_boolResult, which DBOperations.getResult exposes.
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "Radio_Ticker" );

			strRequest = "CREATE INDEX IDX_Radio_Ticker_PubDate ON Radio_Ticker(PubDate)";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}

			//////////////////////////
			// PODCASTS
			//////////////////////////
			strRequest = "CREATE TABLE PodcastCategories (ID integer PRIMARY KEY AUTOINCREMENT,channelid integer,vintern integer, ";
			strRequest += "url text,epgkategorieid integer,title text,beschreibung text,offsetsendereihe integer,offsetinhalt integer )";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "PodcastCategories" );

			strRequest = "CREATE TABLE PodcastCatPictures (ID integer PRIMARY KEY AUTOINCREMENT,url text, picdata blob )";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "PodcastCatPictures" );

			strRequest = "CREATE TABLE PodcastItems (ID integer PRIMARY KEY AUTOINCREMENT, url text,title text,description text,";
			strRequest += "pubDate text, enclosureurl text, guid text, link text, date integer, catpicture text)";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "PodcastItems" );

			strRequest = "CREATE INDEX IDX_PodcastItems_url ON PodcastItems(url)";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}

			//////////////////////////
			// EPG download data
			//////////////////////////
			strRequest = "CREATE TABLE EPGData (ID integer PRIMARY KEY, starttime integer,endtime integer, titel text,titelurl text, ";
			strRequest += "sendereihe text, sendereiheurl text, genreid integer,kategorieid integer,bildurl text, text_ text, ";
			strRequest += "channelid integer,genretext text)";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "EPGData" );

			// EPG categories table
			strRequest = "CREATE TABLE CategorieNames (idx integer PRIMARY KEY, catGer text, catEng text, catFra text, catNed text, ";
			strRequest += "catIta text)";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "CategorieNames" );

			//////////////////////////
			// LOOP STREAMS
			//////////////////////////
			strRequest = "CREATE TABLE LoopStreams (ID integer PRIMARY KEY AUTOINCREMENT, channelid integer, title text, ";
			strRequest += "streamurl text, pictureurl text, description text, picturedata blob )";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "LoopStreams" );

			//////////////////////////
			// PICTURES
			//////////////////////////
			strRequest = "CREATE TABLE SongPictures (SongInfoID integer PRIMARY KEY, picturedata blob )";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "SongPictures" );

			//////////////////////////
			// MAIN TABLE CONTAINING ALL RADIOFX CHANNELS
			////////////////////////////
			strRequest = "CREATE TABLE ChannelInfosEX (ID integer PRIMARY KEY, sendername text, streamurl text, ";
			strRequest += "playlisturl_nonwma text, customurls text, captured integer, showmetadata bool, bitrate integer, ";
			strRequest += "rating integer, redaktionflag integer, newschannelflag integer, sprachelandid integer, musikquote integer, ";
			strRequest += "sendeanstalt text, land text, langname text, options integer, logodata blob, icondata blob, ";
			strRequest += "senderlogo text, sendericon text, choosen integer, deleteflag integer, displaycolor integer, ";
			strRequest += "metadataregex text, description text, quality integer, ordernumber integer, streamformat text, url text, ";
			strRequest += "channelnameshort text, genres text)";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "ChannelInfosEX" );

			//////////////////////////
			// GENRE TABLES
			//////////////////////////
			// important: 0 = no genre assigned, 1 = "unchecked"/"not edited" yet
			strRequest = "CREATE TABLE Genres (GenreID integer PRIMARY KEY, Genrename text, deletedflag integer )";   // GenreID is the unique key
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "Genres" );

			// important: genre == 0 => no entry in table GenreAssignments
			strRequest = "CREATE TABLE GenreAssignments (AutoID integer PRIMARY KEY AUTOINCREMENT, GenreID integer, ChannelID integer)";
			
			m_ro_boolResult = execSQLStatement( _db, strRequest );
			if ( !m_ro_boolResult.ok )
			{
				return;
			}
			m__strlTablesList.add( "GenreAssignments" );
		}

		/**
		 * Method executes the command _strRequest on database _db and returns a ROBoolean object with error code and description.
		 * @param _db
		 * @param _strRequest
		 * @return
		 */
		public ROBoolean execSQLStatement( SQLiteDatabase _db, String _strRequest  ){
			ROBoolean rob;
			// Returns error 101003 instead of throwing when no database is given.
			if ( _db == null )
			{
				rob = new ROBoolean(101003,"Supplied database was null!",false);
			}
			else
			{
				try
				{
					_db.execSQL(_strRequest);
				}catch(Exception e)
				{
					return new ROBoolean(113002,e.getMessage(),false);			
				};
				rob = new ROBoolean(true);		
			}
			return rob;
		}

		public List<String> getTablesList() {
			return m__strlTablesList;
		}

		public ROBoolean getResult() {
			return m_ro_boolResult;
		}

	}	

}
