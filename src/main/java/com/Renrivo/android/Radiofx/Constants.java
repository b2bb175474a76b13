/*
 * Holds app-wide constants: service URLs, lookup keys, the database name and version, user-facing
 * error texts in German, intent extra and preference keys, and layout numbers. Fields of an
 * interface are implicitly public, static and final, so the differing modifiers here all mean the
 * same thing.
 */
package com.Renrivo.android.Radiofx;

public interface Constants {

	final String	URL_BASE = "http://sub20.radio.example/radioapps/radioAppURLs.aspx?sa=radiofx&platform=android";
	final String	TAG_URLS_BLOCK = "urls";
	final String	URL_HOME_SCREEN = "http://sub2.radio.example/radiofxportalMobile.asp";
	final String	URL_CONNECTION_TEST = "http://sub20.radio.example"; 
	
	final String	TAG_DEFAULT_GEOCHANNELS_URL = "defaultgeochannels";
	final String	TAG_CHANNEL_DETAILS_URL = "channeldetailsurl";
	public final static String	TAG_CHANNELINFO_TIMESTAMP = "TimeStamp";
	final String	TAG_CHANNELDATA_TIMESTAMP = "channeldata";
	final String	TAG_CHANNELINFO_URL = "channelInfourl";
	final String	TAG_CHANNELDATA_TIMESTAMP_URL = "timeStampsurl";
	
	public final static int		DB_NEEDED_VERSION = 1078;
	public final static String	DB_NAME = "radiofx.db";
	/**
	 * Error texts shown to the user; each one ends with a newline that is part of the text.
	 */
	public final static String	STR_WRONG_RESPONSE = "Es konnte keine Verbindung zum Internet hergestellt werden. " +
			"Pr\u00fcfen Sie, ob die Internet-Verbindung auf diesem Ger\u00e4t voll funktionsf\u00e4hig ist.\n";
	public final static String	STR_REQUEST_FAILED = "Die Internet-Verbindung ist fehlgeschlagen. " +
			"Bitte pr\u00fcfen Sie, ob die Internet-Verbindung auf diesem Ger\u00e4t voll funktionsf\u00e4hig ist.\n";
	public final static String	STR_DOWNLOAD_DB_ACCESS = "Beim Zugriff auf die SQLite Datenbasis ist ein Fehler aufgetreten. " +
			"Bitte starten Sie die Applikation neu.\n";
	/**
	 * Row labels for ChannelsPreSelection, where a row's index is used as an eTypeOfChannelsSet
	 * ordinal, so reordering this array changes which screen a row opens.
	 */
	public final static String[] SEL_TYPE_OF_CHANNELS_SET = { "Empfehlungen", "Genres", "Ausgewählte", "Alle" };
	public final static String	STR_DOWNLOAD_ERROR_XML = "Die empfangenen Daten waren fehlerhaft. " +
			"Bitte pr\u00fcfen Sie, ob die Internet-Verbindung auf diesem Ger\u00e4t voll funktionsf\u00e4hig ist.\n";
	public final static String	STR_DOWNLOAD_ERROR = "Beim Download der Daten ist ein Fehler aufgetreten. " +
			"Bitte pr\u00fcfen Sie, ob die Internet-Verbindung auf diesem Ger\u00e4t voll funktionsf\u00e4hig ist.\n";
	public final static String	STR_CHANNEL_INFOS_DOWNLOAD_SERVICE_CONNECTION_ERROR = "Der lokale Dienst \"ChannelInfosDownloadService\" hat einen Fehler verursacht. " +
			"Bitte beenden Sie den Dienst und starten die Applikation neu.\n";
	public final static String	STR_DOWNLOAD_GEO_CHANNELS_INFO = "Es wurden drei Sender aus Ihrer " +
			"Umgebung ermittelt und eingerichtet. Die Sender k\u00f6nnen Sie jederzeit " +
			"\u00e4ndern oder erg\u00e4nzen.\n";
	/**
	 * Intent extra keys: the channel list screens put the set ordinal and the genre id (-1 for
	 * none) under these strings, and the reading side must use the same values.
	 */
	public final static String BUNDLE_KEY_TYPE_OF_CHANNELS_SET = "SelectionSet";
	public final static String BUNDLE_KEY_GENREID = "GerneID";
	public final static String URL_VERSION_CHECK = "https://club.radio.example/iphoneRep/versioncheck.asp";
	public final static String LEFT_ICON_ID = "LeftIconId";
	public final static String NAME_WIFI_LOCK = "Radio.fx WifiLock";
	public final static String NAME_WAKE_LOCK = "Radio.fx WakeLock";
	public final static int N_SENDERWECHSEL_TIMEOUT = 2000; // 2000 milliseconds
	public final static int RESULT_SPLASH_NOT_FINISHED = 99;
	public final static int N_FRAME_HEIGHT = 164;
	public final static int N_FRAME_WIDTH = 480;
	public final static int N_GRAY_SHADOW_OPACITY = 51;
	public final static int N_VIEWFLIPPER_BUFFER_COUNT = 5;
	public final static String PREF_DB_NEEDED_VERSION = "NeededDatabaseVersion";
	public final static String PREF_TS_CHANNELSINFO = "ChannelInfoTimeStamp";
	public final static String PREF_TS_SINGLECHANNELDATA = "ChannelDateTimeStamp";
	public final static String PREF_ACTIVITY_RESULT_CODE = "ActivityResultCode";
	public final static String PREF_CH_LAST_PLAYED_CHANNEL = "LastPlayedChannel";
	public final static String PREF_N_DISPLAY_WIDTH = "prefNDisplayWidth";
	/**
	 * Extra key under which ChannelsGenreSelection.showMessage passes the error text to the error
	 * activity.
	 */
	public final static String INTENT_ERROR_MESSAGE = "IntentErrorMessage";
	
}
