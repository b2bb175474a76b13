/*
 * Keeps a local SQLite copy of the radio channel catalogue in step with a remote server and
 * reports progress to bound clients through AIDL callbacks. A client binds, registers a callback
 * and then calls onProgramStart, downloadShrinkedChannelInfos or checkInternetConnection on the
 * binder; each call raises a task counter and runs its work on a new thread. Worker threads never
 * drive the callbacks themselves: they post runnables to mHandler, and those runnables set the
 * shared download status and pass it to every registered callback. Each worker path lowers the
 * task counter exactly once. The service stops itself when no task is running and no callback is
 * registered, or after a stop broadcast arrives. Timestamps returned by the server are kept in
 * Preferences and decide between full and incremental downloads.
 */
package com.Renrivo.android.Radiofx;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.Renrivo.android.Helpers.InternetConnector;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.XmlReader;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.ReturnObjects.RODoc;
import com.Renrivo.android.ReturnObjects.ROInt;
import com.Renrivo.android.ReturnObjects.RONode;
import com.Renrivo.android.ReturnObjects.ROString;
import com.Renrivo.android.ReturnObjects.ReturnCodes;

import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bound service whose fields are shared by binder threads, the worker threads it starts and the
 * thread behind mHandler. Only the two counters are read and written through synchronized methods;
 * every other field is plain.
 */
public class ChannelInfosDownloadService extends 
								Service
{
	private static final String TAG = "--- ChannelInfosDownloadService ---";

	//=======================================================================================
	// Member variables
	//=======================================================================================

	// Download status
	private globals.eDownloadStati m_eDownloadStatus = globals.eDownloadStati.BEFORE_DOWNLOAD;
	
	// global things
	private Handler mHandler = new Handler();

	/**
	 * Schema version read back from Preferences in onCreate and compared with
	 * Constants.DB_NEEDED_VERSION to decide whether the stored database has to be discarded.
	 */
	private int m_nDatabaseVersion = 0; 
	/**
	 * Timestamp of the last committed channel list import. It is spliced into the channel info URL
	 * for incremental fetches and is replaced only after COMMIT succeeds.
	 */
	private String m_strChannelsInfoTimeStamp = "";
	/**
	 * Timestamp of the last successful detail download, kept as text and parsed to int only for
	 * comparison. After a schema reset it becomes "0", so any nonzero server value then differs
	 * from it.
	 */
	private String m_strSingleChannelDataTimeStamp = "";
	/**
	 * When true, the whole channel list is fetched instead of the timestamped incremental file. It
	 * is set by a schema change or by a store holding fewer than ten channels, and it is cleared
	 * after a committed import.
	 */
	private boolean m_fGetFullChannelList = false;
	/**
	 * App version code handed to every InternetConnector; it stays 0 if the package lookup throws.
	 */
	private int m_nVersionCode = 0;
	
	/**
	 * Set when checkInternetConnection finds no connection. cleanUp in the start-up worker ORs it
	 * into its own fatal flag, and nothing here ever resets it.
	 */
	private boolean m_fIsFatal = false;

	/**
	 * Number of registered callbacks. Together with the task counter it decides when the service
	 * may stop.
	 */
	private int m_nNoOfCallbacks = 0;

	/**
	 * Raised by the stop broadcast and cleared by registerCallback. While it is set, new requests
	 * are counted and then dropped at once, and any unregister made while no task runs stops the
	 * service.
	 */
	private boolean m_fStopService = false;
	/**
	 * Number of accepted requests whose work has not yet finished. The binder method raises it
	 * before a worker exists, and each worker lowers it once on whichever path it leaves by.
	 */
	private int m_nNumberOfProcessingTasks = 0;

	//=======================================================================================
	// methods
	//=======================================================================================
	//---------------------------------------------------------------------------------------
	// OnCreate()
	//---------------------------------------------------------------------------------------
	@Override
	public void onCreate() 
	{
		// Init
		try
		{
			// The version code is sent by every InternetConnector built in the workers, so it has
			// to be known before any binder call arrives.
			m_nVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{   // Should never happen (I'm in THIS package)!!!
		}
		
		Preferences thePreferences = new Preferences(getApplicationContext());
		
		m_nDatabaseVersion = thePreferences.getPreference(Constants.PREF_DB_NEEDED_VERSION,  0);
		m_strChannelsInfoTimeStamp = thePreferences.getPreference(Constants.PREF_TS_CHANNELSINFO, "");
		m_strSingleChannelDataTimeStamp = thePreferences.getPreference(Constants.PREF_TS_SINGLECHANNELDATA, "");
		// A schema version change discards everything stored locally. The database file is
		// deleted, the new version is saved, the next channel list becomes a full download, and
		// the in-memory detail timestamp is reset so that details are fetched again. All of this
		// happens here, before any worker can open the database.
		if (Constants.DB_NEEDED_VERSION != m_nDatabaseVersion)
		{
			m_fGetFullChannelList = true;
			// Only the in-memory copy is reset. The Preference keeps its old value until a
			// successful detail download overwrites it.
			m_strSingleChannelDataTimeStamp =  "0";
			getApplicationContext().deleteDatabase(Constants.DB_NAME);
			thePreferences.setPreference(Constants.PREF_DB_NEEDED_VERSION, Constants.DB_NEEDED_VERSION);			
		}
		
		// Listens for the app-defined stop intent. The receiver registered here is released in
		// onDestroy, so the two calls must stay paired.
		m_intentReceiver = new MyIntentReceiver();
		m_intentFilter =  new IntentFilter(getString(R.string.intent_filter_name_stop_channel_infos_download_service));
		registerReceiver(m_intentReceiver, m_intentFilter);

    }
	
	//---------------------------------------------------------------------------------------
	// onDestroy()
	//---------------------------------------------------------------------------------------
	@Override
	public void onDestroy ()
	{
        // Tell the user we stopped.
		broadcastStatus(globals.eDownloadStati.EXITING, false, "");

		// Unregister all callbacks.
	    m_Callbacks.kill();
    	
		// EXITING is sent before the callback list is killed, because after kill() no client can
		// be reached. The receiver registered in onCreate is released last.
		unregisterReceiver(m_intentReceiver);

    }
		
	//---------------------------------------------------------------------------------------
	// onBind()
	//---------------------------------------------------------------------------------------
	@Override
	public IBinder onBind(Intent _intent) 
	{
		// Every client gets the same stub; the only per-client state is the callback it registers.
		return mBinder;
	}	
	
	/**
	 * Starts the start-up worker. It reads the URL directory from the server and installs default
	 * geo channels when none are chosen. It refreshes channel details when the server's detail
	 * timestamp changed or when some channels lack details. Finally it sends the chosen and
	 * captured channels to all clients. Every exit leaves through cleanUp or through the tail of
	 * run, and each of these lowers the task counter once.
	 */
	private void localOnProgramStart()
	{
		Thread t = new Thread()
		{
			// The reader and the database handle belong to this thread alone. m_dbOperations is
			// created lazily so that cleanUp still has a handle even if run() failed before
			// creating one.
			XmlReader m_theXmlReader = new XmlReader();
			DBOperations m_dbOperations   = null;

			// Callbacks are driven only from mHandler's thread. The arguments are captured in
			// finals and the broadcast runs there, which also means the shared download status
			// changes only on that thread.
			private void broadcastStatusAsync(final globals.eDownloadStati 	_eStatus, 
    										  final Boolean 				_fIsFatal,
    										  final String 				  	_strMessage)
			{
    			// Broadcast the status on the UI thread.
    			mHandler.post(new Runnable() 
    			{
    				public void run() 	
    				{
    					broadcastStatus(_eStatus, _fIsFatal, _strMessage);
    				}
    			});
			}

			// The same handoff for the channel array. The caller builds a fresh array for each
			// call and does not touch it afterwards.
			private void broadcastChosenChannelsAsync(final ChannelInfosEX[] _chosenChannelsArray,
										 			  final boolean _fTheseAreDefaultGeoChannels)
			{
    			// Broadcast the status on the UI thread.
    			mHandler.post(new Runnable() 
    			{
    				public void run() 	
    				{
    					broadcastChosenChannels(_chosenChannelsArray, _fTheseAreDefaultGeoChannels);
    				}
    			});				
			}

			//-------------------------------------------------------------------------------------
			// cleanUp() 
			//-------------------------------------------------------------------------------------
			private void cleanUp(globals.eDownloadStati _eStatus, Boolean _fIsFatal, String _strErrorMessage, String _strDebugErrorNumber)
			{
	            // Error exit that still tries to hand clients the channels already stored, so a
	            // failed download becomes fatal only when the database has nothing usable. The
	            // fatal flag is raised by the argument, by m_fIsFatal, by a failed open or by an
	            // empty chosen list. The database is then closed, the status is posted and the
	            // task counter is lowered.
	            if (null == m_dbOperations)
	            {
    				m_dbOperations   = new DBOperations(getApplicationContext());
	            }

	       		// Non-short-circuit OR of the two flags. Example: the argument is false but an
	       		// earlier connection check failed (m_fIsFatal true), so the result is true.
	       		_fIsFatal = _fIsFatal | m_fIsFatal;	    							
				if ( ! m_dbOperations.isDbOpen())
				{
					ROBoolean ro_bool = m_dbOperations.openDb();
					if ( ! ro_bool.ok)
					{
						_fIsFatal = true;
					}
				}
				
    			if ( ! _fIsFatal)
    			{
	    			// This is the same query that the success path of run uses at its end, so
	    			// clients receive the same selection whether the refresh worked or not.
	    			List<ChannelInfosEX> channelInfosEXList = m_dbOperations.getChannelInfosEXOnlyChosen(globals.eChannelsOrderTypes.ORDER, true, false);
	    			if ((null == channelInfosEXList)
	    			||  (0    == channelInfosEXList.size()))
	    			{				
	    				_fIsFatal = true;
	    			}
	    			else
	    			{
    					int nListSize = channelInfosEXList.size();
    					if (nListSize > 0)
    					{
    						// Copied into an array because the callback interface takes
    						// ChannelInfosEX[] rather than a List.
    						ChannelInfosEX[] chosenAndCapturedChannelsArray = new ChannelInfosEX[nListSize];
   							for (int i = 0; i < nListSize; i++)
    						{
    							chosenAndCapturedChannelsArray[i] = channelInfosEXList.get(i); 
    						}
    		    			    							
    						broadcastChosenChannelsAsync(chosenAndCapturedChannelsArray, false);
    					}
    					else
    					{
							_fIsFatal = true;
    					}    					
	    			}
    			}
    			
    			// The handle was created at the top of cleanUp, so only the open state decides
    			// whether closeDb runs.
    			if ((null != m_dbOperations)
    			&&        m_dbOperations.isDbOpen())
    			{
    				m_dbOperations.closeDb();
    			}
    			
    			// Appending "" turns a null message into the text "null" before it crosses the
    			// AIDL boundary.
    			broadcastStatusAsync(_eStatus, _fIsFatal, _strErrorMessage + "");
    			// This is the single decrement for every failing path of run, so run must return
    			// right after each call to cleanUp.
    			decrementNumberOfProcessingTasks("onProgramStart clean up");
			}
			
			//---------------------------------------------------------------------------------------
			// run()
			//---------------------------------------------------------------------------------------
			public void run()
			{
				// Outline of the start-up worker: open the database, probe the connection, read
				// the URL directory, read the detail timestamp, bring chosen channels up to date,
				// send them to clients, then store the timestamp.
				InternetConnector theInternetConnector = new InternetConnector(m_nVersionCode);
				Boolean fTheseAreDefaultGeoChannels = false;


				// The status is posted, not set directly. Until the handler runs this runnable, a
				// concurrent downloadShrinkedChannelInfos request still sees the previous status.
				broadcastStatusAsync(globals.eDownloadStati.DOWNLOADING, false, "");

	            if (null == m_dbOperations)
	            {
    				m_dbOperations   = new DBOperations(getApplicationContext());
	            }
	            
	            ROBoolean ro_bool;
	            if (null == m_dbOperations)
	            {
	            	ro_bool = new ROBoolean(ReturnCodes.NULL_VALUE, "Could not create new DBOperations object", false);
	            }
	            else
	            {
	            	// A database that cannot be opened is always fatal, since even the fallback
	            	// list in cleanUp needs it.
	            	ro_bool = m_dbOperations.openDb();
	            }
	            	
	            if ( ! ro_bool.ok)
	            {
        			cleanUp(globals.eDownloadStati.ERROR, 
        					true,
        					"Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
        					"Bitte starten Sie die Applikation neu.\n",
        					"DS-001\n" +
        					ro_bool.getMessage()+ "\n" +
        					"Code: " + ro_bool.getCode());							
                    return;
	            }

	            // fIsFatal becomes true when the database holds no chosen channels. It is passed
	            // to every network failure below, so an unreachable server is fatal only for a
	            // user with nothing to fall back on. Example: 0 chosen channels and no internet
	            // gives ERROR with fatal true; 5 chosen channels and no internet gives ERROR with
	            // fatal false, and cleanUp still sends the 5.
	            Boolean fIsFatal = false;
	            ROInt ro_int = m_dbOperations.getNumberOfChosenChannels();
	            if (ro_int.getInt() <= 0)
	            {
            		fIsFatal = true;
	            }
				
				// A reachability probe before any download, so a missing connection gets its own
				// message instead of surfacing as a parse failure.
				if ( ! theInternetConnector.isInternetAvailable("http://sub20.radioapps.example"))
				{
        			cleanUp(globals.eDownloadStati.ERROR,
        					fIsFatal, 
        					"Die Internet-Verbindung ist fehlgeschlagen. " +
        					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
        					"DS-002");
                    return;
				}

				// A fixed directory document lists the other URLs this worker needs. Its URL block
				// supplies the channel details URL, the detail timestamp URL and, on first runs,
				// the default geo channels URL.
				String urlstring = "http://sub20.radioapps.example/radioapps/radioAppURLs.aspx?sa=radiofx&platform=android";

				RODoc ro_doc = theInternetConnector.getDomDocFromUrl(urlstring);	
				if ( ! ro_doc.ok)
				{
					// Failure codes in [XML_COULD_NOT_PARSE, XML_TAG_NOT_FOUND) mean data arrived
					// but was not usable XML, and they get the "received data was faulty" message.
					// Every other failure code gets the connection message. Every document fetch
					// in this class uses the same split.
					if (ro_doc.getCode() >= ReturnCodes.XML_COULD_NOT_PARSE
					&&  ro_doc.getCode() < ReturnCodes.XML_TAG_NOT_FOUND)
					{
		    			cleanUp(globals.eDownloadStati.ERROR, 
		    					fIsFatal,
		    					"Die empfangenen Daten waren fehlerhaft. " +
		    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
		    					"DS-003\n" +
		    					ro_doc.getMessage() + "\n" +
		    					"Code: " +ro_doc.getCode());
	                    return;						
					}
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die Internet-Verbindung ist fehlgeschlagen. " +
				        	"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
				        	"DS-004\n" +
				        	ro_doc.getMessage() + "\n" +
				        	"Code: " +ro_doc.getCode());
                    return;				
				}			

				// The root element anchors the search for the URL block.
				Node startNodeBase = ro_doc.getDoc().getDocumentElement();
				if (null == startNodeBase)
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	    					"DS-005");
	                return;						
				}
				
				// The block node is kept in a variable because importDefaultGeoSender later reads
				// another URL from it.
				RONode ro_blockNode = m_theXmlReader.getNextNodeByElementName(startNodeBase, Constants.TAG_URLS_BLOCK, "");
				if (ro_blockNode.ok == false)
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
	    					"DS-006\n" + 
	    					ro_blockNode.getMessage() + "\n" +  
	    					"Code: " + ro_blockNode.getCode() );
	                return;						
				}	

				if (null == ro_blockNode.getNode())
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
	    					"DS-007\n" + 
	    					ro_blockNode.getMessage() + "\n" + 
	    					"Code: " + ro_blockNode.getCode());
	                return;						
				}

				// Both an error result and a null node stop the run, each with its own debug
				// number, since the reader reports these two cases separately.
				RONode ro_node = m_theXmlReader.getNextNodeByElementName(ro_blockNode.getNode(), Constants.TAG_CHANNEL_DETAILS_URL, "");
				if (ro_node.ok == false)				
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	    					"DS-008\n" + 
	    					ro_node.getMessage() + "\n" + 
	    					"Code: " + ro_node.getCode());
	                return;						
				}	

				if (null == ro_node.getNode())
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	    					"DS-009\n" + 
	    					ro_node.getMessage() + "\n" + 
	    					"Code: " + ro_node.getCode());
	                return;						
				}	

				ROString ro_str = m_theXmlReader.getNodeText(ro_node.getNode());	
				if (ro_str.ok == false)				
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	    					"DS-010\n" + 
	    					ro_str.getMessage() + "\n" + 
	    					"Code: " + ro_str.getCode());
	                return;						
				}	

				// Base URL for detail downloads; importDetailsForChosenChannelsIntoDb appends the
				// channelid query to it.
				String strChannelDetailsUrl = ro_str.getString();
				
				
				ro_node = m_theXmlReader.getNextNodeByElementName(ro_blockNode.getNode(), Constants.TAG_CHANNELDATA_TIMESTAMP_URL, "");
				if (ro_node.ok == false)				
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	    					"DS-011\n" + 
	    					ro_node.getMessage() + "\n" + 
	    					"Code: " + ro_node.getCode());
	                return;						
				}	

				if (null == ro_node.getNode())
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	    					"DS-012\n" + 
	    					ro_node.getMessage() + "\n" + 
	    					"Code: " + ro_node.getCode());
	                return;						
				}	

				ro_str = m_theXmlReader.getNodeText(ro_node.getNode());	
				if (ro_str.ok == false)				
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	    					"DS-013\n" + 
	    					ro_str.getMessage() + "\n" + 
	    					"Code: " + ro_str.getCode());
	                return;						
				}	

				String strChannelDataTimestampUrl = ro_str.getString();
				// The timestamp document is fetched on every start; its value decides below
				// whether details must be downloaded again.
				ro_doc = theInternetConnector.getDomDocFromUrl(strChannelDataTimestampUrl);	
				if ( ! ro_doc.ok)
				{
					if (ro_doc.getCode() >= ReturnCodes.XML_COULD_NOT_PARSE
					&&  ro_doc.getCode() < ReturnCodes.XML_TAG_NOT_FOUND)
					{
		    			cleanUp(globals.eDownloadStati.ERROR, 
		    					fIsFatal,
		    					"Die empfangenen Daten waren fehlerhaft. " +
		    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
		    					"DS-014\n" +
		    					ro_doc.getMessage() + "\n" +
		    					"Code: " +ro_doc.getCode());
	                    return;						
					}
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die Internet-Verbindung ist fehlgeschlagen. " +
				        	"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
				        	"DS-015\n" +
				        	ro_doc.getMessage() + "\n" +
				        	"Code: " +ro_doc.getCode());
                    return;				
				}			

				// The same root and child checks as for the directory, now applied to the
				// timestamp document.
				startNodeBase = ro_doc.getDoc().getDocumentElement();
				if (null == startNodeBase)
				{
		    			cleanUp(globals.eDownloadStati.ERROR, 
		    					fIsFatal,
		    					"Die empfangenen Daten waren fehlerhaft. " +
		    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
		    					"DS-016");
		                return;						
				}

				ro_node = m_theXmlReader.getNextNodeByElementName(startNodeBase, Constants.TAG_CHANNELDATA_TIMESTAMP, "");
				if (ro_node.ok == false)				
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	    					"DS-017\n" + 
	    					ro_node.getMessage() + "\n" + 
	    					"Code: " + ro_node.getCode());
	                return;						
				}	

				if (null == ro_node.getNode())
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	    					"DS-018\n" + 
	    					ro_node.getMessage() + "\n" + 
	    					"Code: " + ro_node.getCode());
	                return;						
				}	

				ro_str = m_theXmlReader.getNodeText(ro_node.getNode());	
				if (ro_str.ok == false)				
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	    					"DS-019\n" + 
	    					ro_str.getMessage() + "\n" + 
	    					"Code: " + ro_str.getCode());
	                return;						
				}	

				// The text form is stored in Preferences at the end of the run; the int copy below
				// is used only for comparison.
				String strChanneldataTimestamp = ro_str.getString();

				int nChannelDataTimestamp = 0;

				try
				{
					// A non-numeric timestamp ends the run with DS-020. Integer.valueOf throws
					// NumberFormatException, which the generic catch handles.
					nChannelDataTimestamp = Integer.valueOf(ro_str.getString());
				}
				catch (Exception e)
				{
	    			cleanUp(globals.eDownloadStati.ERROR, 
	    					fIsFatal,
	    					"Die empfangenen Daten waren fehlerhaft. " +
			        		"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
			        		"DS-020\n" +
			        		e.getMessage());
	                return;						
				}
				
				// *** Sind Chosen- Sender in der Datenbasis?
				List<ChannelInfosEX> chosenChannelInfosEXList = m_dbOperations.getChannelInfosEXOnlyChosen(globals.eChannelsOrderTypes.ORDER, false, true);
				// No chosen channels means a first run or a reset database. Default channels for
				// the device position are installed and marked chosen, and
				// fTheseAreDefaultGeoChannels goes out with the final broadcast so clients can
				// tell defaults apart from a user's own choice.
				if ((null == chosenChannelInfosEXList)
				||  (0    == chosenChannelInfosEXList.size()))
				{			
					fTheseAreDefaultGeoChannels = true;
					// Failures in this branch are always passed as fatal, because there is no
					// earlier list to fall back on.
					RO<globals.eDownloadStati> ro_downloadStatus = importDefaultGeoSender(m_dbOperations, ro_blockNode, theInternetConnector);
					if ( ! ro_downloadStatus.ok)
					{
						cleanUp(ro_downloadStatus.getObject(), 
							    true,
								ro_downloadStatus.getMessage(),
								"DS-021\n" +
								ro_downloadStatus.getMessage() + "\n" +
								"Code: " + ro_downloadStatus.getCode());								
						return;
					}
					
					// Jetzt nochmal einlesen
					chosenChannelInfosEXList = m_dbOperations.getChannelInfosEXOnlyChosen(globals.eChannelsOrderTypes.NAME, false, true);
					// This read uses NAME order, so the channelid sequence in the details request
					// follows the channel names.
					if ((null == chosenChannelInfosEXList)
					||  (0    == chosenChannelInfosEXList.size()))
					{				
		    			cleanUp(globals.eDownloadStati.ERROR, 
		    					true,
		    					"Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
		    					"Bitte starten Sie die Applikation neu.\n",
		    					"DS-022");
		                return;						
					}

					// Every freshly installed default channel gets its details now, whatever the
					// timestamp says.
					RO<globals.eDownloadStati> ro_downloadStatus1 = importDetailsForChosenChannelsIntoDb(
							theInternetConnector, 
							strChannelDetailsUrl, 
							chosenChannelInfosEXList,
							m_dbOperations);
					
					if ( ! ro_downloadStatus1.ok)
					{
						cleanUp(ro_downloadStatus1.getObject(), 
							    true,
	                            ro_downloadStatus1.getMessage(),
	                            "DS-023\n" +
	                            ro_downloadStatus1.getMessage() + "\n" +
	                            "Code: " + ro_downloadStatus1.getCode());	                            
	                    return;						
					}					

				}
				else
				{
					// *** Ist Version unverändert?
					int nOldChannelDataTimestamp = 0;
					try
					{
						// A stored value that is empty or not a number counts as 0. Example: after
						// a reset the value is "0", so a server timestamp of 1234 differs and
						// triggers a full detail refresh.
						nOldChannelDataTimestamp = Integer.valueOf(m_strSingleChannelDataTimeStamp);
					}
					catch (Exception e)
					{
					}
					
					// A changed timestamp means the details of every chosen channel are downloaded
					// again in one request.
					if (nChannelDataTimestamp != nOldChannelDataTimestamp)
					{
						RO<globals.eDownloadStati> ro_downloadStatus = importDetailsForChosenChannelsIntoDb(
								theInternetConnector, 
								strChannelDetailsUrl, 
								chosenChannelInfosEXList,
								m_dbOperations);
						
						if ( ! ro_downloadStatus.ok)
						{
							// Unlike in the default geo branch, a failed refresh keeps fIsFatal
							// here, so clients can still use the details already stored.
							cleanUp(ro_downloadStatus.getObject(), 
		    					    fIsFatal,
	                                ro_downloadStatus.getMessage(),
	                                "DS-025\n" +
	                                "Code: " + ro_downloadStatus.getCode());	                            
	                        return;						
						}					
					}
					else
					{
						// Get all channels without details ==> Download details
						RO<List<ChannelInfosEX>> ro_channelInfosEXNonCapturedList = m_dbOperations.getChannelInfosEXNonCaptured();
						if ( ! ro_channelInfosEXNonCapturedList.ok)
						{
							cleanUp(globals.eDownloadStati.ERROR, 
			    					fIsFatal,
			    					"Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
			    					"Bitte starten Sie die Applikation neu.\n",								
	                                "DS-026\n" +
	                                ro_channelInfosEXNonCapturedList.getMessage() + "\n" +
	                                "Code: " + ro_channelInfosEXNonCapturedList.getCode());	                            
	                        return;						
						}
						
						// With an unchanged timestamp, only channels not yet captured are fetched,
						// and an empty list skips the network request entirely.
						if (ro_channelInfosEXNonCapturedList.getObject().size() > 0)
						{
							RO<globals.eDownloadStati> ro_downloadStatus = importDetailsForChosenChannelsIntoDb(
									theInternetConnector, 
									strChannelDetailsUrl, 
									ro_channelInfosEXNonCapturedList.getObject(),
									m_dbOperations);
							
							if ( ! ro_downloadStatus.ok)
							{
								cleanUp(ro_downloadStatus.getObject(), 
			    					    fIsFatal,
		                                ro_downloadStatus.getMessage(),
		                                "DS-027\n" +
		                                ro_downloadStatus.getMessage() + "\n" +
		                                "Code: " + ro_downloadStatus.getCode());	                            
		                        return;						
							}					
						}						
					}
				}
				
	    		// Jetzt locken alle Chosen- und Captured-Sender in die Liste.
				chosenChannelInfosEXList = m_dbOperations.getChannelInfosEXOnlyChosen(
						globals.eChannelsOrderTypes.ORDER, 
						true, 
						false);
				
				// A non-empty list goes to the clients. An empty list at this point means the
				// imports left no usable channel, and the run ends fatally.
				int nListSize = chosenChannelInfosEXList.size(); 
				if (nListSize > 0)
				{
					ChannelInfosEX[] chosenChannelsArray = new ChannelInfosEX[nListSize];
					for (int i = 0; i < nListSize; i++)
					{
						chosenChannelsArray[i] = chosenChannelInfosEXList.get(i);
					}
	    			
					broadcastChosenChannelsAsync(chosenChannelsArray, fTheseAreDefaultGeoChannels);

				}
				else
				{
					cleanUp(globals.eDownloadStati.ERROR, 
							true,
							"Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. Bitte starten Sie die Applikation neu.\n",
							"DS-028\nAm Ende der Ladeprozedur sind KEINE Chosen-Sender in der Datenbasis!");
					return;
				}
				
    			// The new detail timestamp is stored only after the channels have been sent. A run
    			// that stops earlier therefore repeats the detail download on the next start.
    			Preferences thePreferences = new Preferences(getApplicationContext());
    			
   				thePreferences.setPreference(Constants.PREF_TS_SINGLECHANNELDATA, strChanneldataTimestamp);
				m_strSingleChannelDataTimeStamp = strChanneldataTimestamp;
				
				// The success path repeats what cleanUp does (close, post, decrement) but without
				// the fallback list, so any new early return must go through cleanUp.
				if ((null != m_dbOperations)
	    		&&        m_dbOperations.isDbOpen())
				{
	    			m_dbOperations.closeDb();
				}				

				broadcastStatusAsync(globals.eDownloadStati.DONE, false, "");
				decrementNumberOfProcessingTasks("onProgramStart end");

	            return;			
			}
	
			// Installs the server's default channels for the device position. The URL comes from
			// the block node, the last known GPS fix (if one exists) is appended as query
			// parameters, and each "defaultchannels" element is parsed with the short-format
			// parser, imported and marked chosen. The first failure returns ERROR with a message
			// for the user; channels imported before that failure stay in the database.
			private RO<globals.eDownloadStati> importDefaultGeoSender(DBOperations _dbOperations, RONode _ro_blockNode, InternetConnector _theInternetConnector)
			{
       			RONode ro_node = m_theXmlReader.getNextNodeByElementName(_ro_blockNode.getNode(), Constants.TAG_DEFAULT_GEOCHANNELS_URL, "");
				if (ro_node.ok == false)				
				{
					return new RO<globals.eDownloadStati> (
							ro_node.getCode(), 
							"Die empfangenen Daten waren fehlerhaft. " +
							"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
							globals.eDownloadStati.ERROR);	
				}	

				if (null == ro_node.getNode())
				{
	                return new RO<globals.eDownloadStati> (
	                		112001, 
	                		"Die empfangenen Daten waren fehlerhaft. " +
			        		"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
			        		globals.eDownloadStati.ERROR);	
				}	

				ROString ro_str = m_theXmlReader.getNodeText(ro_node.getNode());	
				if (ro_str.ok == false)				
				{
	                return new RO<globals.eDownloadStati> (
	                		ro_str.getCode(), 
	                		"Die empfangenen Daten waren fehlerhaft. " +
	                		"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
	                		globals.eDownloadStati.ERROR);	
				}	

				String strGeoChannelsUrl = ro_str.getString();

				// *** Position bestimmen
				String strLocation = "";
				// getLastKnownLocation returns only a cached fix and may return null; in that case
				// the request carries just locate=1. Example: a fix at latitude 52.5 and longitude
				// 13.4 gives "?locate=1&longitude=13.4&latitude=52.5" after the URL.
				LocationManager locationManager = (LocationManager) ChannelInfosDownloadService.this.
															  getSystemService(Context.LOCATION_SERVICE);
				if (null != locationManager)
				{
					Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					if (null != loc)
					{
						strLocation += "&longitude=" + String.valueOf(loc.getLongitude());
						strLocation += "&latitude=" + String.valueOf(loc.getLatitude());
					}
				}

				RODoc ro_doc = _theInternetConnector.getDomDocFromUrl(strGeoChannelsUrl + "?locate=1" + strLocation);	
				if ( ! ro_doc.ok)
				{
					if (ro_doc.getCode() >= ReturnCodes.XML_COULD_NOT_PARSE
					&&  ro_doc.getCode() < ReturnCodes.XML_TAG_NOT_FOUND)
					{
		                return new RO<globals.eDownloadStati> (
		                		ro_doc.getCode(), 
		                		"Die empfangenen Daten waren fehlerhaft. " +
				        		"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
				        		globals.eDownloadStati.ERROR);	                        						
					}
		
	                return new RO<globals.eDownloadStati> (
	                		ro_doc.getCode(), 
	                		"Die Internet-Verbindung ist fehlgeschlagen. " +
	    					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
	    					globals.eDownloadStati.ERROR);	        			
				}

				// Each "defaultchannels" element is taken as one channel record. Unlike the other
				// import loops, this one opens no explicit transaction.
				NodeList channelNodes = ro_doc.getDoc().getElementsByTagName("defaultchannels");	
				int nNoOfChannels = channelNodes.getLength();
				int i = 0;
				RO<ChannelInfosEX> ro_singleChannelInfoEX = null;
				if (nNoOfChannels > 0 )
				{
					for (i = 0; i < nNoOfChannels; i++) 
					{
						ro_singleChannelInfoEX = extractShrinkedValuesFromXml(channelNodes.item(i));
						if ( ! ro_singleChannelInfoEX.ok)
						{
                           	return new RO<globals.eDownloadStati> (
                           			ro_singleChannelInfoEX.getCode(),
                					"Die empfangenen Daten waren fehlerhaft. " +
                					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
                					globals.eDownloadStati.ERROR);
						}
						
						ROBoolean ro_bool = importIntoDatabase(_dbOperations, ro_singleChannelInfoEX.getObject());
						if ( ! ro_bool.ok)
						{
                           	return new RO<globals.eDownloadStati> (
                           			ro_bool.getCode(),
                					"Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
                					"Bitte starten Sie die Applikation neu.\n", 
                					globals.eDownloadStati.ERROR);
						}
						
						// setChosen runs after the upsert, so the channel row it addresses is
						// already in place.
						ro_bool = _dbOperations.setChosen(ro_singleChannelInfoEX.getObject()._id);
						if ( ! ro_bool.ok)
						{
                           	return new RO<globals.eDownloadStati> (
                           			ro_bool.getCode(),
                					"Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
                					"Bitte starten Sie die Applikation neu.\n", 
                					globals.eDownloadStati.ERROR);
						}
					}
				}

	            return new RO<globals.eDownloadStati> (globals.eDownloadStati.DONE);
			}
		};
		
		// The thread starts unconditionally here; the binder method has already counted the task.
		t.start();
	}
	
	//---------------------------------------------------------------------------------------
	// localDownloadShrinkedChannelInfos()
	//---------------------------------------------------------------------------------------	
	private void localDownloadShrinkedChannelInfos()
	{
		// Worker that refreshes the compact channel catalogue. It looks up the channel info URL,
		// then fetches either the full list or an incremental file keyed by the stored timestamp.
		// It imports every "channel" element and the genre list inside one transaction, and only
		// then stores the new timestamp.
		Thread t = new Thread()
		{
		
			XmlReader m_theXmlReader = new XmlReader();
			// Here the DBOperations object is created when the thread object is built, that is on
			// the calling binder thread, and not lazily as in the start-up worker.
			DBOperations m_dbOperations = new DBOperations(getApplicationContext());

			private void broadcastStatusAsync(final globals.eDownloadStati	_eStatus, 
											  final Boolean 				_fIsFatal,
											  final String 				 	_strMessage)
			{
    			// Broadcast the status on the UI thread.
    			mHandler.post(new Runnable() 
    			{
    				public void run() 	
    				{
    					broadcastStatus(_eStatus, _fIsFatal, _strMessage);
    					
    					// A fatal status also sends the app-wide fatal error intent, after the
    					// callbacks have been informed.
    					if (_fIsFatal)
    					{
    						Intent intent = new Intent();
    						
    						intent.setAction(getString(R.string.intent_filter_name_fatal_error));
    						getApplicationContext().sendBroadcast(intent);										
    					}
    				}
    			});
			}

			// Closes the database if it is open, posts the status and lowers the task counter.
			// Unlike the start-up worker's cleanUp, it sends no channel list.
			private void cleanUp(globals.eDownloadStati _eStatus, Boolean _fIsFatal, String _strErrorMessage, String _strDebugErrorNumber)
			{
    			if ((null != m_dbOperations)
    			&&        m_dbOperations.isDbOpen())
    			{
    				m_dbOperations.closeDb();
    			}

    			broadcastStatusAsync(_eStatus, _fIsFatal, _strErrorMessage + "");
    			decrementNumberOfProcessingTasks("downloadShrinkedChannelInfos");
			}
			
			//---------------------------------------------------------------------------------------
			// run()
			//---------------------------------------------------------------------------------------
			public void run()
			{
				InternetConnector theInternetConnector = new InternetConnector(m_nVersionCode);


				broadcastStatusAsync(globals.eDownloadStati.DOWNLOADING, false, "");
				
				// Opened once for the whole run; every later exit closes it again through cleanUp
				// or the success tail.
				ROBoolean ro_bool = m_dbOperations.openDb();							
				if ( ! ro_bool.ok)
				{
        			cleanUp(globals.eDownloadStati.ERROR, 
        					false,
        					"Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
        					"Bitte starten Sie die Applikation neu.\n",
        					"DS-029\n" +
        					ro_bool.getMessage() + "\n" + 
        					"Code: " + ro_bool.getCode());
                    return;
				}

				if ( ! theInternetConnector.isInternetAvailable("http://sub20.radioapps.example"))
				{
	       			cleanUp(globals.eDownloadStati.ERROR,
	       					false,
	       					"Die Internet-Verbindung ist fehlgeschlagen. " +
	       					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	       					"DS-030");
	                    return;								
				}
				
				String urlstring = "http://sub20.radioapps.example/radioapps/radioAppURLs.aspx?sa=radiofx&platform=android";

				RODoc ro_doc = theInternetConnector.getDomDocFromUrl(urlstring);	
				if ( ! ro_doc.ok)
				{
					if (ro_doc.getCode() >= ReturnCodes.XML_COULD_NOT_PARSE
				    &&  ro_doc.getCode() < ReturnCodes.XML_TAG_NOT_FOUND)
					{
		       			cleanUp(globals.eDownloadStati.ERROR, 
		       					false,
		       					"Die empfangenen Daten waren fehlerhaft. " +
		       					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
				        		"DS-031\n" +
				        		ro_doc.getMessage() + "\n" +
				        		"Code: " + ro_doc.getCode());
	                    return;						
					}
					
	       			cleanUp(globals.eDownloadStati.ERROR, 
	       					false,
	       					"Die Internet-Verbindung ist fehlgeschlagen. " +
			        		"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
			        		"DS-032\n" +
			        		ro_doc.getMessage() + "\n" +
			        		"Code: " +ro_doc.getCode());
					
                    return;
				}	

				Node startNode = ro_doc.getDoc().getDocumentElement();
				
				// Here the channel info URL is searched from the document element, not from the
				// URL block the start-up worker uses.
				RONode ro_node = m_theXmlReader.getNextNodeByElementName(startNode, Constants.TAG_CHANNELINFO_URL, "");
				if (ro_node.ok == false)				
				{
	       			cleanUp(globals.eDownloadStati.ERROR, 
	       					false,
	       					"Die empfangenen Daten waren fehlerhaft. " +
	       					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
	       					"DS-033\n" + 
	       					ro_node.getMessage() + "\n" + 
	       					"Code: " + ro_node.getCode());
	                    return;						
				}	

				// ro_str still holds this text further down, where it serves as the fallback URL
				// after a missing incremental file.
				ROString ro_str = m_theXmlReader.getNodeText(ro_node.getNode());	
				if (ro_str.ok == false)				
				{
	       			cleanUp(globals.eDownloadStati.ERROR, 
	       					false,
	       					"Die empfangenen Daten waren fehlerhaft. " +
	       					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
	       					"DS-034\n" + 
	       					ro_str.getMessage() + "\n" + 
	       					"Code: " + ro_str.getCode());
	                    return;						
				}	

				String strChannelInfoUrl = ro_str.getString();				
				
				//---------------------------------------------------------------------------------------
				// Check if it was the very first start
				//---------------------------------------------------------------------------------------
				ROInt ro_int = m_dbOperations.getTotalNumberOfChannels();
				// Fewer than ten stored channels, or a failed count, is taken as a first start and
				// forces the full list regardless of the stored timestamp.
				if ( ! ro_int.ok
				||   ro_int.getInt() < 10)
				{
					m_fGetFullChannelList = true;
				}

				if ( ! m_fGetFullChannelList)
				{
					// The stored timestamp is inserted before the last four characters of the URL.
					// Example: "channels.xml" (length 12) gives nIndex 8, so the result is
					// "channels" + "4711" + ".xml" = "channels4711.xml". With an empty stored
					// timestamp the URL stays as it was. The URL text must be at least four
					// characters long, or substring throws.
					int nIndex = strChannelInfoUrl.length() - 4;
					String strNewChannelInfoUrl = strChannelInfoUrl.substring(0, nIndex);
					strNewChannelInfoUrl += m_strChannelsInfoTimeStamp;
					strNewChannelInfoUrl += strChannelInfoUrl.substring(nIndex);

					strChannelInfoUrl = strNewChannelInfoUrl;
				}
				
				ro_doc = theInternetConnector.getDomDocFromUrl(strChannelInfoUrl);	

				// Codes in [NET_FILE_NOT_FOUND_404, NET_CLIENT_PROTOCOL_EX) mean the incremental
				// file does not exist. The fetch is then repeated with ro_str's text, which is
				// still the unmodified channel info URL, that is, the full list.
				if (ro_doc.getCode() >= ReturnCodes.NET_FILE_NOT_FOUND_404
				&&  ro_doc.getCode() < ReturnCodes.NET_CLIENT_PROTOCOL_EX)
				{					
					ro_doc = theInternetConnector.getDomDocFromUrl(ro_str.getString());	
				}
				
				if ( ! ro_doc.ok)
				{
					if (ro_doc.getCode() >= ReturnCodes.XML_COULD_NOT_PARSE
					&&  ro_doc.getCode() < ReturnCodes.XML_TAG_NOT_FOUND)
					{
		       			cleanUp(globals.eDownloadStati.ERROR, 
		       					false,
		       					"Die empfangenen Daten waren fehlerhaft. " +
		       					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
		       					"DS-035\n" + 
		       					ro_doc.getMessage() + "\n" + 
		       					"Code: " + ro_doc.getCode());
		       			
	                    return;						
					}

	       			cleanUp(globals.eDownloadStati.ERROR, 
	       					false,
	       					"Die Internet-Verbindung ist fehlgeschlagen. " +
			        		"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	       					"DS-036\n" + 
	       					ro_doc.getMessage() + "\n" + 
	       					"Code: " + ro_doc.getCode());			        		
	                    return;
				}	
				
				startNode = ro_doc.getDoc().getDocumentElement();
				if (null == startNode)
				{
	       			cleanUp(globals.eDownloadStati.ERROR, 
	       					false,
	       					"Die empfangenen Daten waren fehlerhaft. " +
	       					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	       					"DS-037");
	                    return;								
				}
					
				// The timestamp is read from the fetched list itself, so the value stored later
				// always matches the data that was imported.
				ro_node = m_theXmlReader.getNextNodeByElementName(startNode, Constants.TAG_CHANNELINFO_TIMESTAMP, "");
				if ( ! ro_node.ok)				
				{
	       			cleanUp(globals.eDownloadStati.ERROR, 
	       					false,
	       					"Die empfangenen Daten waren fehlerhaft. " +
		       				"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
		       				"DS-038\n" +
		       				ro_node.getMessage() + "\n" +
		       				"Code: " + ro_node.getCode());
	       			
	                return;	
				}
				
				ro_str = m_theXmlReader.getNodeText(ro_node.getNode());	
				if ( ! ro_str.ok)				
				{
	       			cleanUp(globals.eDownloadStati.ERROR, 
	       					false,
	       					"Die empfangenen Daten waren fehlerhaft. " +
	       					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
                       		"DS-039\n" +
                       		ro_str.getMessage() + "\n" + 
                       		"Code: " + ro_str.getCode());
	                return;	                       		
				}								

				String strChannelInfoTimeStamp = ro_str.getString();
				
				NodeList channelNodes = ro_doc.getDoc().getElementsByTagName("channel");	
				int nNoOfChannels = channelNodes.getLength();
				int i = 0;
				
				// One explicit transaction covers all channel rows and the genres. Every early
				// return below leaves through cleanUp without reaching COMMIT.
				ro_bool = m_dbOperations.execSQLStatement("BEGIN TRANSACTION", new Object[0]);
				if ( ! ro_bool.ok)
				{
	       			cleanUp(globals.eDownloadStati.ERROR, 
	       					false,
	       					"Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
					        "Bitte starten Sie die Applikation neu.\n",
	       					"DS-039-1\n" + 
	       					ro_bool.getMessage() + "\n" + 
	       					"Code: " + ro_bool.getCode());
	                return;	                       		
				}
				
				if (nNoOfChannels > 0 )
				{
					RO<ChannelInfosEX> ro_singleChannelInfoEX = null;
					for (i = 0; i < nNoOfChannels; i++) 
					{
						// A channel with deleteflag 1 comes back from the parser with only id and
						// deleteflag set, and it goes through importIntoDatabase like any other
						// record.
						ro_singleChannelInfoEX = extractShrinkedValuesFromXml(channelNodes.item(i));
						if ( ! ro_singleChannelInfoEX.ok)
						{
	       					cleanUp(globals.eDownloadStati.ERROR,
	       							false,
	       							"Die empfangenen Daten waren fehlerhaft. " +
          							"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	       							"DS-040\n" + 
	       							ro_singleChannelInfoEX.getMessage() + "\n" + 
	       							"Code: " + ro_singleChannelInfoEX.getCode());
	 	                   return;	                       								
						}
						
						ro_bool = importIntoDatabase(m_dbOperations, ro_singleChannelInfoEX.getObject());
						if ( ! ro_bool.ok)
						{
							// A locked database is not reported as an error. The status is posted
							// as DOWNLOADING with an empty message, so clients see no error text,
							// and the run ends without storing the timestamp.
							if (ro_bool.getMessage().contains("database is locked"))
							{
		       					cleanUp(globals.eDownloadStati.DOWNLOADING,
		       							false,
		       							"",
		       							"DS-041-1\n" +
		       							ro_bool.getMessage() + "\n" + 
		       							"Code: " + ro_bool.getCode());						
			                	return;
							}

		       				cleanUp(globals.eDownloadStati.ERROR,
		       						false,
	       							"Die empfangenen Daten waren fehlerhaft. " +
	       							"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
	       							"DS-041-2\n" +
	       							ro_bool.getMessage() + "\n" + 
	       							"Code: " + ro_bool.getCode());
			                return;
						}
					}
				}
				
				// Genres come from the same document and are written in the same transaction as
				// the channels.
				RO<globals.eDownloadStati> ro_downloadStatus = importGenres(startNode, m_dbOperations);
				if ( ! ro_downloadStatus.ok)
				{
	       			cleanUp(ro_downloadStatus.getObject(), 
	       					false,
	       					ro_downloadStatus.getMessage(),
	       					"DS-042\n" + 
	       					ro_downloadStatus.getMessage() + "\n" + 
	       					"Code: " + ro_downloadStatus.getCode());
	                return;	        
				}
				
				ro_bool = m_dbOperations.execSQLStatement("COMMIT TRANSACTION", new Object[0]);
				
				if ( ! ro_bool.ok)
				{
	       			cleanUp(globals.eDownloadStati.ERROR, 
	       					false,
			        		"Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
			        		"Bitte starten Sie die Applikation neu.\n",
			        		"DS-042-1\n" + 
			        		ro_bool.getMessage() + "\n" + 
			        		"Code: " + ro_bool.getCode());	       		
	                return;	                       		
				}
				
    			// Only after COMMIT succeeds are the new timestamp stored and full mode cleared,
    			// so a failed run sends the same request again next time.
    			Preferences thePreferences = new Preferences(getApplicationContext());
    			
   				thePreferences.setPreference(Constants.PREF_TS_CHANNELSINFO, strChannelInfoTimeStamp);
				m_strChannelsInfoTimeStamp = strChannelInfoTimeStamp;

				m_fGetFullChannelList = false;

				if (null != m_dbOperations)
				{
					m_dbOperations.closeDb();
				}

				broadcastStatusAsync(globals.eDownloadStati.DONE,false, "");
				decrementNumberOfProcessingTasks("DownloadShrinkedChannelInfos");

				return;
			}	
			
			//---------------------------------------------------------------------------------------
			// importGenres()
			//---------------------------------------------------------------------------------------	
			private RO<globals.eDownloadStati> importGenres(Node _startNode, DBOperations _dbOperations)
			{
		    	// Finds the "genres" element, then reads the id and name attributes of each child
		    	// element and upserts them. The first missing or non-numeric attribute, or the
		    	// first failed upsert, aborts with ERROR, and a document with no genres element is
		    	// an error too. Example: a child with id "4" and name "Jazz" leads to
		    	// upsertGenre(4, "Jazz").
		    	RONode ro_genreNode = m_theXmlReader.getNextNodeByElementName(_startNode, "genres", "channel");
                if (ro_genreNode.ok)
                {
                	RO<List<Node>> genreNodes = m_theXmlReader.getAllChildElementNodes(ro_genreNode.getNode());
                	
                	int nNoOfGenres = genreNodes.getObject().size();
                	int i = 0;
                	int nId;
                	
                	String strName; 
                	ROString ro_strId;
                	ROString ro_strName;
                	
                	ROBoolean ro_bool;
                	
                	for (i = 0; i < nNoOfGenres; i++)
                	{
                		ro_strId = m_theXmlReader.getAttributeValueByName(genreNodes.getObject().get(i), "id");
                		if ( ! ro_strId.ok)
                		{
                			return new RO<globals.eDownloadStati> (
                					ro_strId.getCode(), 
                					"Die empfangenen Daten waren fehlerhaft. " +
                					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
                					globals.eDownloadStati.ERROR);	                        
                		}
                		
                		try
                		{
                			// An id that is not an integer ends the import with code 103001, even
                			// though the attribute itself was present.
                			nId = Integer.valueOf(ro_strId.getString());
                		}
                		catch (Exception e)
                		{
                			return new RO<globals.eDownloadStati> (
                					103001, 
                					"Die empfangenen Daten waren fehlerhaft. " +
                					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
                					globals.eDownloadStati.ERROR);
                		}

                		ro_strName = m_theXmlReader.getAttributeValueByName(genreNodes.getObject().get(i), "name");
                		if ( ! ro_strName.ok)
                		{
                			return new RO<globals.eDownloadStati> (
                					ro_strName.getCode(), 
                					"Die empfangenen Daten waren fehlerhaft. " +
                					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
    								globals.eDownloadStati.ERROR);	                        
                		}
                		
                		strName = ro_strName.getString();
                		
                		// The upsert keys on the genre id, so receiving the same genre in a later
                		// list updates its name instead of failing.
                		ro_bool = _dbOperations.upsertGenre(nId, strName);
                	
                		if ( ! ro_bool.ok)
                		{
                			return new RO<globals.eDownloadStati> (
                					ro_bool.getCode(), 
                					"Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
                					"Bitte starten Sie die Applikation neu.\n", 
                					globals.eDownloadStati.ERROR);
                		}
                	}
                }
                else
                {	
                	return new RO<globals.eDownloadStati> (
                			ro_genreNode.getCode(),
                			"Die empfangenen Daten waren fehlerhaft. " +
				        	"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
				        	globals.eDownloadStati.ERROR);	
                }
                
                return new RO<globals.eDownloadStati> (globals.eDownloadStati.DONE);
			}
		};

		// m_eDownloadStatus is written on the handler thread. While a download is reported as
		// running, a second request starts no thread, so two workers never import the channel list
		// at the same time once the status has been posted.
		if (m_eDownloadStatus != globals.eDownloadStati.DOWNLOADING)
		{
			t.start();			
		}
		else
		{
			// The running download reports its status to every callback; this request ends here.
			decrementNumberOfProcessingTasks("downloadShrinkedChannelInfos");
		}
	}
	

	//---------------------------------------------------------------------------------------
	// extractDetailValuesFromXml()
	//---------------------------------------------------------------------------------------
	private static RO<ChannelInfosEX> extractDetailValuesFromXml(Node _nodeCurrentChannel) 
	{
		// Parses the full detail format. Every child element of the channel becomes a name-to-text
		// entry, and addValuesFromHashTableToChannelInfo turns that table into a ChannelInfosEX. A
		// failed child listing, or a child whose text cannot be read, returns that error with a
		// null object.
		Node node = _nodeCurrentChannel;
		
		final ChannelInfosEX singleChannelInfoEX = new ChannelInfosEX();
		
		final XmlReader theXmlReader = new XmlReader();
		final Hashtable <String, String> hashDetails 		 = new Hashtable <String, String>();
		
	   	RO<List<Node>> ro_nodeList = theXmlReader.getAllChildElementNodes(node);
	   	
	   	if (ro_nodeList.ok)
	   	{
	   		for (int i = 0; i < ro_nodeList.getObject().size(); i++)
		   	{
		   		Node currentNode = ro_nodeList.getObject().get(i);
	
				String strNodeName = currentNode.getNodeName(); 
				
				ROString ro_str = theXmlReader.getNodeText(currentNode);
				if ( ! ro_str.ok)
				{
					return new RO<ChannelInfosEX>(ro_str.getCode(), ro_str.getMessage(), null);
				}
				
				String strNodeValue = ro_str.getString();
				
				// When an element name repeats, the last value wins, because put replaces the
				// earlier one; the returned old value changes nothing.
				String oldValue = hashDetails.put(strNodeName, strNodeValue);
				if (null != oldValue)
				{
		    		// Warum ist da schon was drin?
				}
		   	}
	   	}
	   	else
	   	{
	   		return new RO<ChannelInfosEX>(ro_nodeList.getCode(), ro_nodeList.getMessage(), null);
	   	}
	   	
	   	// Field typing and the obligatory checks happen in one place, so this method only collects
	   	// the text values.
	   	ROBoolean ro_bool = addValuesFromHashTableToChannelInfo(singleChannelInfoEX, hashDetails);
	   	if (ro_bool.ok)
	   	{
	   		return new RO<ChannelInfosEX>(singleChannelInfoEX);
	   	}
	   	
	   	return new RO<ChannelInfosEX>(ro_bool.getCode(), ro_bool.getMessage(), null);
	}
		
	
	//---------------------------------------------------------------------------------------
	// addValuesFromHashTableToChannelInfo() 
	//---------------------------------------------------------------------------------------
	private static ROBoolean addValuesFromHashTableToChannelInfo(ChannelInfosEX 		 	  _singleChannelInfoEX,
			 		    										 Hashtable <String, String> _hashDetails)
	{
		// Copies the table into the channel object. Optional fields never fail: a missing or
		// unparsable value leaves the default, so only the first three lookups can return an
		// error. A record built here is marked captured, because it carries the full details.
		ROInt   ro_int;
   		ROBoolean ro_bool;
   		ROString ro_string;
		
		// id, sendername and streamurl are obligatory; all other details fall back to defaults
		ro_int = getIntValue(_hashDetails, "id", true, 0);
		if ( ! ro_int.ok)
		{
       		return new ROBoolean(ro_int.getCode(), ro_int.getMessage(), false);
       	}

		// The id is final only after a successful parse, and importIntoDatabase later keys on it.
		_singleChannelInfoEX._id = ro_int.getInt();
		
		ro_string = getStringValue(_hashDetails, "sendername", true, "");
		if (ro_string.ok)
		{
			_singleChannelInfoEX.sendername = ro_string.getString();
   		}
		else
		{
       		return new ROBoolean(ro_string.getCode(), ro_string.getMessage(), false);	
		}
			
		ro_string = getStringValue(_hashDetails, "streamurl", true, "");
		if (ro_string.ok)
		{
			_singleChannelInfoEX.streamurl = ro_string.getString();
		}
		else
		{
       		return new ROBoolean(ro_string.getCode(), ro_string.getMessage(), false);					
		}

		ro_bool = getBoolValue(_hashDetails, "deleteflag", false, false);
		_singleChannelInfoEX.deleteflag = ro_bool.getBoolean();
		
		ro_string = getStringValue(_hashDetails, "playlisturl_nonwma", false, "");
		_singleChannelInfoEX.playlisturl_nonwma = ro_string.getString();
		
		ro_string = getStringValue(_hashDetails, "genres", false, "");
		_singleChannelInfoEX.genres = ro_string.getString();
		
		ro_string = getStringValue(_hashDetails, "streamformat", false, "");					
		_singleChannelInfoEX.streamformat = ro_string.getString();
		
		ro_string = getStringValue(_hashDetails, "url", false, "");
		_singleChannelInfoEX.url = ro_string.getString();
		
		ro_string = getStringValue(_hashDetails, "channelnameshort", false, "");
		_singleChannelInfoEX.channelnameshort = ro_string.getString();
		
		ro_string = getStringValue(_hashDetails, "senderlogo", false, "");
		_singleChannelInfoEX.senderlogo = ro_string.getString();
		
		ro_string = getStringValue(_hashDetails, "sendericon", false, "");
		_singleChannelInfoEX.sendericon = ro_string.getString();
		
		ro_bool = getBoolValue(_hashDetails, "showmetadata", false, false);
		_singleChannelInfoEX.showmetadata = ro_bool.getBoolean();
		
		ro_int = getIntValue(_hashDetails, "bitrate", false, 0);
		_singleChannelInfoEX.bitrate = ro_int.getInt();


		ro_int = getIntValue(_hashDetails, "rating", false, 0);
		_singleChannelInfoEX.rating = ro_int.getInt();
		
		ro_bool = getBoolValue(_hashDetails, "redaktionflag", false, false);
		_singleChannelInfoEX.redaktionflag = ro_bool.getBoolean();
		
		ro_bool = getBoolValue(_hashDetails, "newschannelflag", false, false);
		_singleChannelInfoEX.newschannelflag = ro_bool.getBoolean();
		
		ro_int = getIntValue(_hashDetails, "sprachelandid", false, 0);
		_singleChannelInfoEX.sprachelandid = ro_int.getInt();
		
		ro_int = getIntValue(_hashDetails, "musikquote", false, 0);
		_singleChannelInfoEX.musikquote = ro_int.getInt();
		
		ro_string = getStringValue(_hashDetails, "sendeanstalt", false, "");
		_singleChannelInfoEX.sendeanstalt = ro_string.getString();
		
		ro_string = getStringValue(_hashDetails, "land", false, "");
		_singleChannelInfoEX.land = ro_string.getString();
		
		ro_string = getStringValue(_hashDetails, "metadataregex", false, "");
		_singleChannelInfoEX.metadataregex = ro_string.getString();
		
		ro_string = getStringValue(_hashDetails, "langname", false, "");
		_singleChannelInfoEX.langname = ro_string.getString();

		ro_int = getIntValue(_hashDetails, "options", false, 0);
		_singleChannelInfoEX.options = ro_int.getInt();
		
		ro_int = getIntValue(_hashDetails, "quality", false, 0);
		_singleChannelInfoEX.quality = ro_int.getInt();	
		
		ro_string = getStringValue(_hashDetails, "description", false, "");
		_singleChannelInfoEX.description = ro_string.getString();
		
		ro_int = getIntValue(_hashDetails, "displaycolor", false, 0);
		_singleChannelInfoEX.displaycolor = ro_int.getInt();
		
		
		// Set here and again through setCaptured after import, so the flag is true in the stored
		// row as well.
		_singleChannelInfoEX.captured = true;
		
		return new ROBoolean(true);
	}
	
	
	//---------------------------------------------------------------------------------------
	// getStringValue()
	//---------------------------------------------------------------------------------------				
	private static ROString getStringValue(Hashtable <String, String> 	_hashDetails, 
			   							   String 						_strKey, 
			   							   boolean 						_fObligatory, 
			   							   String 						_strDefaulValue) 
	{
		// A missing key that is obligatory returns code 104004 with the default still attached; a
		// missing optional key returns the default as success. A present value, including empty
		// text, is returned unchanged.
		String strValue = _hashDetails.get(_strKey);
		
		if (null == strValue)
		{
			if (_fObligatory)
			{
           		return new ROString(104004, "Key \"" + _strKey + "\" ist nicht im Hashtable, ist aber als obligatorisch eingestuft!", _strDefaulValue);
			}
			
			return new ROString(_strDefaulValue);					
		}

		return new ROString(strValue);
	}

	
	//---------------------------------------------------------------------------------------
	// getIntValue()
	//---------------------------------------------------------------------------------------		
	private static ROInt getIntValue(Hashtable <String, String> 	_hashDetails, 
									 String  						_strKey,
									 boolean 						_fObligatory, 
									 int     						_nDefaultValue) 
	{
		// The default stays in nValue unless parsing succeeds. Example: optional "bitrate" set to
		// "128k" gives ok with 0; obligatory "id" set to "x" gives 103002; an absent obligatory
		// key gives 104005.
		int nValue = _nDefaultValue;
		
		String strValue = _hashDetails.get(_strKey);
		
		if (null != strValue)
		{
			try
			{
				nValue = Integer.valueOf(strValue);
			}
			catch (Exception e)
			{
				if (_fObligatory)
				{
	           		return new ROInt(103002, "id (gelesener Wert: " + strValue + ") konnte nicht in einen Integerwert konvertiert werden!", _nDefaultValue);
				}
			}		
			
			return new ROInt(nValue);
		}
		
		if (_fObligatory)
		{
       		return new ROInt(104005, "Key \"" + _strKey + "\" ist nicht im Hashtable, ist aber als obligatorisch eingestuft!", _nDefaultValue);
		}
		
		return new ROInt (nValue);
		
	}


	//---------------------------------------------------------------------------------------
	// getBoolValue() 
	//---------------------------------------------------------------------------------------
	private static ROBoolean getBoolValue(Hashtable <String, String> 	_hashDetails, 
										  String 						_strKey, 
										  boolean 						_fObligatory,
										  boolean 						_fDefaultValue) 
	{
		// A present value yields true only for "1" or "true" in any case, and any other present
		// text yields false rather than the default. Example: "TRUE" gives true, "yes" gives
		// false, and a missing optional key gives the default.
		String strValue = _hashDetails.get(_strKey);
		
		if (null != strValue)
		{
			boolean fValue = false;
			if ((strValue.compareTo("1") == 0)
			||  (strValue.toLowerCase().compareTo("true") == 0))
			{
				fValue = true;
			}
			
			return new ROBoolean(fValue);					
		}
		
		if (_fObligatory)
		{
       		return new ROBoolean(104006, "Key \"" + _strKey + "\" ist nicht im Hashtable, ist aber als obligatorisch eingestuft!", _fDefaultValue);
		}

		return new ROBoolean(_fDefaultValue);					
	}


	//---------------------------------------------------------------------------------------
	// extractShrinkedValuesFromXml()
	//---------------------------------------------------------------------------------------			
	private static RO<ChannelInfosEX> extractShrinkedValuesFromXml(Node _nodeCurrentChannel)
	{
		// Parses the compact list format with explicit sub-node lookups. The id must be non-empty
		// text that parses as an int. A deleteflag of "1" returns immediately with only id and
		// deleteflag set. Otherwise the name falls back from sendername to Name when empty, rating
		// is parsed only when non-empty, and showmetadata is true only for "1". Any failed
		// sub-node read returns its code with a null object.
		final ChannelInfosEX singleChannelInfoEX = new ChannelInfosEX();
		
		final XmlReader theXmlReader = new XmlReader();
		
		ROString ro_str = theXmlReader.getSubNodeText(_nodeCurrentChannel, "id");
		if ( ! ro_str.ok)
		{
			return new RO<ChannelInfosEX>(ro_str.getCode(), ro_str.getMessage(), null);
		}
		else if (ro_str.getString().compareTo("") == 0)
		{
			return new RO<ChannelInfosEX>(112002, "XML-Tag \"id\" not found!", null);
		}
		
		try
		{
			singleChannelInfoEX._id = Integer.parseInt(ro_str.getString());
		}
		catch (java.lang.NumberFormatException e)
		{
			return new RO<ChannelInfosEX>(103003, "id (gelesener Wert: " + ro_str.getString() + ") konnte nicht in einen Integerwert konvertiert werden!", null);
		}
		 

		ROString ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "deleteflag"); 
	       
	    if (ro_strSubNodeText.ok == false)
	    {
			return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
	    }
	    else if (ro_strSubNodeText.getString().compareTo("1") == 0)
	    {
	    	singleChannelInfoEX.deleteflag = true;
	    	return new RO<ChannelInfosEX>(singleChannelInfoEX);
	    }
	    
	    singleChannelInfoEX.deleteflag = false;
	    
	    ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "sendername"); 
		if ( ! ro_strSubNodeText.ok)
		{
			return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
		}
	    else if (ro_strSubNodeText.getString().compareTo("") == 0)
	    {
			// The fallback result replaces the empty one even if it is empty too, so sendername
			// may end up as empty text.
			ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "Name"); 
			if ( ! ro_strSubNodeText.ok)
			{
				return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
			}
	    }
	    
	    singleChannelInfoEX.sendername = ro_strSubNodeText.getString();
	    
	    ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "channelnameshort"); 
		if ( ! ro_strSubNodeText.ok)
		{
			return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
		}

		singleChannelInfoEX.channelnameshort = ro_strSubNodeText.getString();
	    
		ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "streamurl"); 
		if ( ! ro_strSubNodeText.ok)
		{
			return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
		}

		singleChannelInfoEX.streamurl = ro_strSubNodeText.getString();
	    
		ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "playlisturl_nonwma"); 
		if ( ! ro_strSubNodeText.ok)
		{
			return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
		}

		singleChannelInfoEX.playlisturl_nonwma = ro_strSubNodeText.getString();
	    
		ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "rating"); 
		if ( ! ro_strSubNodeText.ok)
		{
			return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
		}
		else if (ro_strSubNodeText.getString().compareTo("") != 0)
		{
			// An empty rating is skipped and leaves the field at its initial value, while a
			// non-numeric one ends the parse with 103004.
			try
			{
				singleChannelInfoEX.rating = Integer.parseInt(ro_strSubNodeText.getString());
			}
			catch (java.lang.NumberFormatException e)
			{
			   	return new RO<ChannelInfosEX>(103004, "rating (" + ro_strSubNodeText.getString() + ") konnte nicht in einen Integerwert konvertiert werden!", null);
			} 
		}


		ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "showmetadata"); 
		if ( ! ro_strSubNodeText.ok)
		{
			return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
		}
		
		if (ro_strSubNodeText.getString().compareTo("1") == 0)
		{ 
	    	singleChannelInfoEX.showmetadata = true;
	    }
	    else
	    {
	    	singleChannelInfoEX.showmetadata = false;
	    }
	    
		ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "metadataregex"); 
		if ( ! ro_strSubNodeText.ok)
		{
			return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
		}

		singleChannelInfoEX.metadataregex = ro_strSubNodeText.getString();

		ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "genres"); 
		if ( ! ro_strSubNodeText.ok)
		{
			return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
		}

		singleChannelInfoEX.genres = ro_strSubNodeText.getString();
		
		ro_strSubNodeText = theXmlReader.getSubNodeText(_nodeCurrentChannel, "sendeanstalt"); 
		if ( ! ro_strSubNodeText.ok)
		{
			return new RO<ChannelInfosEX>(ro_strSubNodeText.getCode(), ro_strSubNodeText.getMessage(), null);
		}

		singleChannelInfoEX.sendeanstalt = ro_strSubNodeText.getString();
		
        return new RO<ChannelInfosEX>(singleChannelInfoEX);
	}
	
	//---------------------------------------------------------------------------------------
	//	importIntoDatabase()
	//---------------------------------------------------------------------------------------			
	private static ROBoolean importIntoDatabase(DBOperations _dbOperations, ChannelInfosEX _singleChannelInfoEX)
	{
		// Replaces the channel's genre assignments and then upserts the channel row. genres holds
		// comma-separated ids and is trimmed as a whole: "3,7" assigns 3 and 7, and "" assigns
		// nothing because split returns a single empty element. Entries are not trimmed one by
		// one, so "3, 7" stops at " 7" with 103005.
		ROBoolean ro_bool;
		
		ro_bool = _dbOperations.deleteFromGenreAssignments(_singleChannelInfoEX._id);		
		if ( ! ro_bool.ok)
		{
			return ro_bool;
		}
		
		// The trimmed text is written back into the object, so the upsert below stores the trimmed
		// form.
		_singleChannelInfoEX.genres = _singleChannelInfoEX.genres.trim();
		String[] straGenres = _singleChannelInfoEX.genres.split("\\,");
		int nLength = straGenres.length;		

		if (0 != straGenres[0].compareTo(""))
		{
			for(int i = 0; i < nLength; i++)
			{
				int nGenre;
				try
				{
					nGenre = Integer.valueOf(straGenres[i]);
				}
				catch (Exception e)
				{
					ro_bool = new ROBoolean(103005, e.getMessage(), false);

					return ro_bool;
				}

				ro_bool = _dbOperations.assignChannelGenre(_singleChannelInfoEX._id, nGenre);
				if ( ! ro_bool.ok)
				{
					return ro_bool;
				}
			}
		}
		
		// The upsert comes last. When a genre step fails, the method returns before the channel
		// row is written, and the old assignments have already been deleted by then.
		return (_dbOperations.upsertChannelinfoEX(_singleChannelInfoEX));
	}	
	
	//=======================================================================================
	// Remote Service stuff
	//=======================================================================================

    /**
     * This is a list of callbacks that have been registered with the
     * service.
     */
    private final RemoteCallbackList<IChannelInfosDownloadServiceCallback> m_Callbacks = new RemoteCallbackList<IChannelInfosDownloadServiceCallback>();
	
    //---------------------------------------------------------------------------------------
    // The IChannelInfosDownloadService is defined through IDL.
    // ======================================================================================
    private final IChannelInfosDownloadService.Stub mBinder = new IChannelInfosDownloadService.Stub() 
    {
		// Registering clears the stop flag, so a new client keeps alive a service that had been
		// asked to stop.
		@Override
		public void registerCallback(IChannelInfosDownloadServiceCallback _callback) 
		{
	        if (null != _callback)
	        {
	        	m_fStopService = false;
	        	incNumberOfCallbacks();
	        	m_Callbacks.register(_callback);
	        }
		}

		// The service stops here only when no task is running and either a stop was requested or
		// this was the last callback. If a task is still running, its final decrement stops the
		// service instead, but only once the callback count has reached zero.
		@Override
		public void unregisterCallback(IChannelInfosDownloadServiceCallback _callback) 
		{
	        if (null != _callback) 
	        {
	            m_Callbacks.unregister(_callback);
	            decNumberOfCallbacks();
	            if ((m_fStopService
		            ||	m_nNoOfCallbacks <= 0)
	            &&  getNumberOfProcessingTasks() <= 0)
				{
	            	stopTheService("unregisterCallback");
				}
	        }
		}

		// The status crosses AIDL as an enum ordinal, so clients must use the same eDownloadStati
		// order to map it back.
		@Override 
		public int getDownloadStatus()
		{
			return m_eDownloadStatus.ordinal();
		}

		@Override
		public void onProgramStart() 
		{
			// The counter is raised before the stop check so that the decrement in the refused
			// branch balances it; an accepted request hands the count on to its worker.
			incrementNumberOfProcessingTasks("onProgramStart");
			
			if (m_fStopService)
			{
				decrementNumberOfProcessingTasks("onProgramStart");
			}
			else
			{
				localOnProgramStart();
			}
		}	

		@Override
		public void downloadShrinkedChannelInfos() 
		{
			// Counted before the local method runs. That method either starts a thread that lowers
			// the counter later, or lowers it itself when a download is already running.
			incrementNumberOfProcessingTasks("downloadShrinkedChannelInfos");
			if (m_fStopService)
			{
				decrementNumberOfProcessingTasks("downloadShrinkedChannelInfos");
			}
			else
			{
				localDownloadShrinkedChannelInfos();
			}
		}

		// Runs only a reachability probe on its own thread. A failure posts a fatal ERROR and sets
		// m_fIsFatal for later start-up cleanups; success posts nothing.
		@Override
		public void checkInternetConnection() throws RemoteException 
		{
			incrementNumberOfProcessingTasks("checkInternetConnection");
			if (m_fStopService)
			{
				decrementNumberOfProcessingTasks("checkInternetConnection");
			}
			else
			{
			
				Thread t = new Thread()
				{
				
					private void broadcastStatusAsync(final globals.eDownloadStati _eStatus, 
													  final Boolean 			   _fIsFatal,
													  final String 				   _strMessage)
					{
		    			// Broadcast the status on the UI thread.
		    			mHandler.post(new Runnable() 
		    			{
		    				public void run() 	
		    				{
		    					broadcastStatus(_eStatus, _fIsFatal, _strMessage);
		    				}
		    			});
					}
	
					public void run()
					{	
						InternetConnector theInternetConnector = new InternetConnector(m_nVersionCode); 
						if ( ! theInternetConnector.isInternetAvailable("http://sub20.radioapps.example"))
						{
	        				broadcastStatusAsync(globals.eDownloadStati.ERROR, 
	        									 true,      										      
	        									 "Die Internet-Verbindung ist fehlgeschlagen. " +
	        									 "Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n");
							// m_fIsFatal is written from this worker thread and read later by the
							// start-up worker's cleanUp.
							m_fIsFatal = true;
						}
						
						// Reached on both outcomes, so every accepted check lowers the counter
						// exactly once.
						decrementNumberOfProcessingTasks("checkInternetConnection");
					}
				};
				
				t.start();
			}
		}
    };

    //---------------------------------------------------------------------------------------
    // broadcastStatus()
    //---------------------------------------------------------------------------------------
    private void broadcastStatus(globals.eDownloadStati 	_eStatus, 
    							 Boolean 					_fIsFatal,
    							 String			  		    _strMessage)
    {
    	// Broadcast to all clients the new value.
		m_eDownloadStatus = _eStatus;
        // Runs on the handler thread. The status is stored before the broadcast, so
        // getDownloadStatus and the running-download check see the new value. beginBroadcast and
        // finishBroadcast must always be paired, which is why the loop catches each
        // RemoteException and carries on.
        final int N = m_Callbacks.beginBroadcast();
        for (int i=0; i < N; i++) 
        {
            try 
            {
            	m_Callbacks.getBroadcastItem(i).statusChanged(m_eDownloadStatus.ordinal(), _fIsFatal, _strMessage);
            } 
            catch (RemoteException e) 
            {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        m_Callbacks.finishBroadcast();
    }

    //---------------------------------------------------------------------------------------
    // broadcastChosenChannels()
    //---------------------------------------------------------------------------------------
    private void broadcastChosenChannels(ChannelInfosEX[]	_chosenChannelsArray,
    									 boolean			_fTheseAreDefaultGeoChannels)
    {
        // The same broadcast pattern; every client receives the same array and the same
        // default-channels flag.
        final int N = m_Callbacks.beginBroadcast();
        for (int i=0; i < N; i++) 
        {
            try 
            {
            	m_Callbacks.getBroadcastItem(i).sendChosenChannels(_chosenChannelsArray, _fTheseAreDefaultGeoChannels);
            } 
            catch (RemoteException e) 
            {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        m_Callbacks.finishBroadcast();
    }

    //---------------------------------------------------------------------------------------
    // importDetailsForChosenChannelsIntoDb()
    //---------------------------------------------------------------------------------------
    private static RO<globals.eDownloadStati> importDetailsForChosenChannelsIntoDb(
    																InternetConnector _theInternetConnector,
    																String 			 _strChannelDetailsUrl,
    																List<ChannelInfosEX> channelInfosEXList,
    																DBOperations _dbOperations)  
    {

        // Builds one request for all channels. Example: ids 5, 12 and 30 give the base URL
        // followed by "?channelid=5,12,30"; an empty list leaves just "?channelid=". The "channel"
        // elements of the reply go through the detail parser, and each one is imported, marked
        // chosen and marked captured inside one transaction.
        String strChannelDetailsUrl = _strChannelDetailsUrl + "?channelid=";
        int i = 0;
        
        for (i = 0; i < channelInfosEXList.size(); i++)
        {
        	strChannelDetailsUrl += String.valueOf(channelInfosEXList.get(i)._id);
        	if (i < (channelInfosEXList.size()-1))
        	{
        		strChannelDetailsUrl += ",";
        	}
        }
    						
		RODoc ro_doc = _theInternetConnector.getDomDocFromUrl(strChannelDetailsUrl);	
		if ( ! ro_doc.ok)
		{
			if (ro_doc.getCode() >= ReturnCodes.XML_COULD_NOT_PARSE
			&&  ro_doc.getCode() < ReturnCodes.XML_TAG_NOT_FOUND)
			{
				return new RO<globals.eDownloadStati> (
						ro_doc.getCode(),
						"Die empfangenen Daten waren fehlerhaft. " +
						"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
						globals.eDownloadStati.ERROR);						
			}

			return new RO<globals.eDownloadStati> (
					ro_doc.getCode(),
					"Die Internet-Verbindung ist fehlgeschlagen. " +
					"Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", 
					globals.eDownloadStati.ERROR);
		}
		
		NodeList channelNodes = ro_doc.getDoc().getElementsByTagName("channel");	
		int nNoOfChannels = channelNodes.getLength();
		
		// A reply with no channel elements changes nothing in the database and still returns DONE.
		if (nNoOfChannels > 0 )
		{
			ROBoolean ro_bool = _dbOperations.execSQLStatement("BEGIN TRANSACTION", new Object[0]);
			if ( ! ro_bool.ok)
			{
                return new RO<globals.eDownloadStati> (
                		ro_bool.getCode(), 
                        "Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
                        "Bitte starten Sie die Applikation neu.\n", 
                        globals.eDownloadStati.ERROR);
			}

			for (i = 0; i < nNoOfChannels; i++) 
			{
				Node nodeCurrentChannel = channelNodes.item(i);
				
				// Unlike the compact parser, the detail parser has no delete shortcut, so every
				// element must carry id, sendername and streamurl.
				RO<ChannelInfosEX> ro_singleChannelInfoEX = extractDetailValuesFromXml(nodeCurrentChannel);
						
				if (ro_singleChannelInfoEX.ok)
				{
					ROBoolean ro_bool1 = importIntoDatabase(_dbOperations, ro_singleChannelInfoEX.getObject());
					if ( ! ro_bool1.ok)
					{
                        return new RO<globals.eDownloadStati> (
                        		ro_bool1.getCode(), 
                                "Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
                                "Bitte starten Sie die Applikation neu.\n", 
                                globals.eDownloadStati.ERROR);
					}
					
					ROBoolean ro_bool2 = _dbOperations.setChosen(ro_singleChannelInfoEX.getObject()._id);
					if ( ! ro_bool2.ok)
					{
                        return new RO<globals.eDownloadStati> (
                        		ro_bool2.getCode(), 
                                "Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
                                "Bitte starten Sie die Applikation neu.\n" + 
                                "", 
                                globals.eDownloadStati.ERROR);
					}
					
					ROBoolean ro_bool3 = _dbOperations.setCaptured(true, ro_singleChannelInfoEX.getObject()._id);
					if ( ! ro_bool3.ok)
					{
                        return new RO<globals.eDownloadStati> (
                        		ro_bool3.getCode(), 
                                "Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
                                "Bitte starten Sie die Applikation neu.\n" + 
                                "", 
                                globals.eDownloadStati.ERROR);
					}
					
				}
				else
				{
                    return new RO<globals.eDownloadStati> (
                    		ro_singleChannelInfoEX.getCode(), 
                            "Die empfangenen Daten waren fehlerhaft. " +
                            "Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n",
                            globals.eDownloadStati.ERROR);	                    	
				}					
			} 
			
    		ro_bool = _dbOperations.execSQLStatement("COMMIT TRANSACTION", new Object[0]);
			if ( ! ro_bool.ok)
			{
                return new RO<globals.eDownloadStati> (
                		ro_bool.getCode(), 
                        "Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
                        "Bitte starten Sie die Applikation neu.\n", 
                        globals.eDownloadStati.ERROR);
			}
		}
		
		return new RO<globals.eDownloadStati> (globals.eDownloadStati.DONE);
    }


    //---------------------------------------------------------------------------------------
    // Counters for processing tasks and registered callbacks
    //---------------------------------------------------------------------------------------
    private synchronized void incrementNumberOfProcessingTasks(final String _strTask)
    {
    	// synchronized because the counter is raised on binder threads and lowered on worker
    	// threads.
    	m_nNumberOfProcessingTasks++;
    }
    
    /**
     * Stops the service when both counters have reached zero. Example: a client unregisters while
     * a download runs (callbacks 0, tasks 1); the worker's final decrement brings tasks to 0 and
     * stops the service.
     */
    private synchronized void decrementNumberOfProcessingTasks(final String _strTask)
    {
    	m_nNumberOfProcessingTasks--;
    	
    	if (m_nNumberOfProcessingTasks <= 0
    	&&  m_nNoOfCallbacks <= 0)
    	{
    		stopTheService(_strTask);
    	}
    }
    
    private synchronized int getNumberOfProcessingTasks()
    {
    	return m_nNumberOfProcessingTasks;
    }
    
    private synchronized void incNumberOfCallbacks()
    {
    	m_nNoOfCallbacks++;
    }
    
    private synchronized void decNumberOfCallbacks()
    {
    	// This decrement does not stop anything by itself; unregisterCallback checks the counts
    	// right after it.
    	m_nNoOfCallbacks--;
    }

    /**
     * stopSelf is posted to mHandler and not called directly. Handler messages run in order, so
     * status runnables queued earlier, such as DONE, reach the clients before the service stops.
     */
    private void stopTheService(String _strStoppingTask)
    {
		// Stop Service
		mHandler.post(new Runnable() 
		{
			public void run() 	
			{
				ChannelInfosDownloadService.this.stopSelf();
			}
		});		
    }
    
    /**
     * Both fields are set in onCreate and used in onDestroy, and nowhere else.
     */
    private IntentFilter     m_intentFilter = null;
    private MyIntentReceiver m_intentReceiver = null;
    
    /**
     * Receives the stop intent. It marks the service for stopping and stops it at once if nothing
     * is running. Otherwise the service stops at a later unregister, or at a task's final
     * decrement once no callbacks remain.
     */
    private class MyIntentReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context _context, Intent _intent) 
		{
			m_fStopService = true;
			if (getNumberOfProcessingTasks() <= 0)
			{
				stopTheService("Via Broadcast");
			}
		}    	
    }
}
