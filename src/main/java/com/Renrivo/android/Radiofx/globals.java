/*
 * Defines the app's shared constants: debug switches, server addresses, user-facing German texts,
 * activity request and result codes, view tags, message names, preference keys, layout sizes in
 * pixels, audio format values and an HTML template. Every field of an interface is implicitly
 * public static final, so classes that read a primitive or String constant here take its value at
 * build time and must be rebuilt after it changes. The nested enums are implicitly static and list
 * the states that players, downloads, version checks and channel lists can take. No mutable state
 * is held here.
 */
package com.Renrivo.android.Radiofx;

public interface globals {
	/**
	 * Debug and build switches, fixed at build time; flipping one changes behaviour only in code
	 * that tests it.
	 */
	boolean DEBUG_FAKE_NO_INTERNET_CONNECTION_RADIO_FX = false;
	boolean DEBUG_FAKE_NO_INTERNET_CONNECTION_CHANNEL_SELECTION = false;
	boolean DEBUG_IS_INTERNAL_VERSION = false;
	boolean DEBUG_SPECIAL_DELL_VERSION = false;
	boolean DEBUG_SHOW_WEB_BUTTON = true;
	boolean DEBUG_SHOW_ERROR_NUMBERS = false;
	boolean DEBUG_SHOW_PREVIOUS_START_STOP_NEXT_BUTTONS = false;
	boolean DEBUG_SHOW_SPLASH_SCREEN = true;
	boolean DEBUG_IS_RELEASE_VERSION = true;
	boolean DEBUG_LOG_D = false;
	boolean DEBUG_LOG_E = false;
	boolean DEBUG_LOG_V = false;
	boolean DEBUG_CHECK_VERSION = true;
	boolean DEBUG = false;

	String APPNAME = "Radiofx";
	/**
	 * Address of the radio URL list, whose query names this app.
	 */
	String RADIOURLSXML = "http://sub20.vendor.example/radioapps/radioappurls.aspx?sa=radiofx";
	/**
	 * Text shown when no data can be displayed, asking the user in German to check the internet
	 * connection and restart.
	 */
	String NODATASTRING = "Es k\u00f6nnen keine Daten angezeigt werden. \u00DCberpr\u00fcfen Sie die Internetverbindung und starten Sie die Anwendung neu.";
	/**
	 * Ends with the product parameter, so a product identifier is appended to form the full
	 * address.
	 */
	String PRODUCTINFOURL = "http://sub20.vendor.example/productinfo.asp?product=";

	/**
	 * Result codes; these share values with the request codes below (1 is both UPDATE_BUTTONS and
	 * SPLASH_SCREEN), so a number alone does not say which group it came from.
	 */
	int ACTIVITY_RESULT_DO_NOTHING = 0;
	int ACTIVITY_RESULT_UPDATE_BUTTONS = 1;
	int ACTIVITY_RESULT_UPDATE_CHANNEL_DETAILS = 2;
	/**
	 * Request codes use 1, 3 to 8 and 99; 2 is unused here.
	 */
	int ACTIVITY_SPLASH_SCREEN = 1;
	int ACTIVITY_DIALOG_SCREEN = 3;
	int ACTIVITY_CHANNEL_PRESELECTION = 4;
	int ACTIVITY_CHANNEL_SELECTION = 5;
	int ACTIVITY_CHANNEL_GENRE_SELECTION = 6;
	int ACTIVITY_DIALOG_SCREEN_VERSION_CHECK = 7;
	int ACTIVITY_PLAYING_CHANNEL_SELECTION = 8;
	int ACTIVITY_DEBUG_INTERFACE = 99;

	String NOTISTRING = "INTERRUPTNOTI";

	int BUTTONTAG = 10;

	/**
	 * Full volume on a 0 to 1 scale, stepped by VOLUMEDIFF.
	 */
	float STARTVOLUME = 1.0f;
	int AUDIOSTREAMERCHKSUM = 2747123;

	int DEFAULTSCANINTERVAL = 10;

	int TIMER30SEC = 1;

	float SECONDSBEFOREEND = 20.0f;

	float CONNECTIONTIMEOUT = 20.0f; //in sec
	float TIMENODATA = 20.0f;
	/**
	 * Three minutes: 3 * 60.0f = 180 seconds, the same span as TIMESTAMPINTERVAL.
	 */
	float TIMER_TICKER_UPDATE_INTERVAL = 3 * 60.0f;

	String LIVESTRING = "Live";
	String KEYGLOBALFONTFACTOR = "keyFontSize";

	// TAGS ---------------------------------------------------------------------------------------------
	int PICTURETAG = 1;
	int DESCRIPTIONTAG = 3;
	int HEADLINETAG = 2;
	int TIMETAG = 4;
	int LABELTAG1 = 5;
	int LABELTAG2 = 6;
	int NAMETAG = 50;
	int TIMEINFOTAG = 119;
	int AMMOUNTTAG = 7;
	int PICTURETAG_SONG = 8;
	int PICTURETAG_BGSONG = 9;
	int ARROWTAG = 19;
	int MASKTAG = 18;
	int SEARCHBARHEIGHT = 40;

	// COMMANDS
	String MSGRADIOUPDATE = "MsgRadioUpdate";
	String MSGRADIOUPDATETOPVIEW = "MsgRadioUpdateTopView";
	String MSGLSFOUNDPIC = "MsgLSFoundPic";
	String MSGFOUNDPIC = "MsgFoundPic";
	String MSGFOUNDPODCASTPIC = "MsgFoundPodcastPic";
	String MSGDELETEAUDIOSYMBOL = "MsgDeleteAudioSymbol";
	String MSGPODCASTITEMUPDATEFROMXML = "MsgPodcastsItemUpdateFromXML";
	String MSGPODCASTCATUPDATEFROMXML = "MsgPodcastsCatUpdateFromXML";
	String MSGTICKERUPDATEFROMXML = "MsgTickerUpdateFromXML";
	String MSGPODCASTREPAINTCELL = "MsgPodcastRepaintCell";
	String MSGCHOOSENEXTCHANNEL = "MsgChooseNextChannel";
	String MSGCHANNELLOGOUPDATED = "MsgChannelLogoUpdated";

	// MSG FOR PODCASTDETAIL-VIEW
	String PODCASTDETAILSCLOSE = "MsgPodcastDetailsClose";

	// IDs
	String RSSCELLID = "RSSCELL";

	// COUNTS
	int DATABASEVERSIONNEEDED = 1077;
	int MAXSTARS = 6;
	int TIMESTAMPINTERVAL = 180;
	int NDRDUMMYCHANNEL = 1;
	int AUDIO_FORMAT_FRAMES_PER_PACKET = 1;
	/**
	 * 16 bits per mono sample equals the 2 bytes below; change both together.
	 */
	int AUDIO_BIT_DEPTH = 16; // bits in one sample (mono)
	int AUDIO_BIT_DEPTH_IN_BYTES = 2; // bytes in one sample (mono)
	String AUDIO_FILE_EXTENSION = "wav";

	// OTHER
	float VOLUMEDIFF = 0.1f;
	// pixels
	int PROGVIEWSIZE = 25;
	int NAVIGATIONBARHEIGHT = 44;
	int NAVIGATIONBARHEIGHTSMALL = 32;
	int TOOLBARHEIGHT = 40;
	int TABBARHEIGHT = 49;
	int STATUSBARHEIGHT = 20;
	int TOPVIEWHEIGHT = 78;

	int INFOLABELSPACE = 80;
	int UPPERSEPERATOR = 12; // seperator up
	int LOWERSEPERATOR = 11; // seperator down
	int SERIESTAG = 13;
	int TITLETAG = 14;
	int INTERPRETTAG = 15;
	int LABELTAG3 = 16;
	int LABELTAG4 = 17;

	int CHANNEL_NAME_TAG = 20;

	int STREAMURLTAG = 24;

	// HTML
	String HTMLBACKGROUNDCOLOR = "191919";
	int HTMLWIDTH = 310;
	int PERCENTAGEWIDTH = 66;

	int ROW_HEIGHT_RSS = 58;


	/**
	 * German label shown while buffering.
	 */
	String TEXT_BUFFERING = "Puffern...";
	String KEYLASTCHANNELID = "Lastchannelid";
	String KEYLASTTABBARPOS = "Lasttabbarpos";

	int CHANNELSCROLLHEIGHT = 25;

	String CHANNELSTABTEXT = "Sender";
	String PLAYLISTTITLE = "Letzte Titel";
	String TOPTITLE = "H\u00c3\u00a4ufigste Titel";
	String ALARMTABTEXT = "Wecker";
	String RADIOTABTEXT = "Radio";
	String INFOTABTEXT = "Info";
	String WEBSITETABTEXT = "Website";
	String PODCASTTABTEXT = "Podcasts";
	String QUICKTIMETABTEXT = "Quicktime";
	String TICKERTABTEXT = "Ticker";
	String WEBCAMTABTEXT = "Webcam";
	int MENU_EXIT = 0;
	int MENU_DEBUG_INTERFACE = 99;

	float MMS_THREADPRIO = 0.63f;
	int TYPE_INTERNETRADIO = 0;
	int TYPE_PODCAST = 1;
	int TYPE_LOOPSTREAM = 2;
	int TYPE_MMS = 3;



	/**
	 * Channel list kinds, named in German: recommendations, genres, selected, all.
	 */
	enum eTypeOfChannelsSet {EMPFEHLUNGEN, GENRES, AUSGEWAEHLTE, ALLE}

	/**
	 * AUTOSTOPPED is kept apart from STOPPED so playback stopped without a user action can be told
	 * apart.
	 */
	enum eMediaPlayerStati {PLAYING, PREPARING, STOPPED, UNKNOWN, ERROR, AUTOSTOPPED}

	enum eChannelsOrderTypes {NAME, ORDER}

	enum eInternetConnectionStati {ON, OFF, UNKNOWN}

	enum eDownloadStati {BEFORE_DOWNLOAD, DOWNLOADING, DONE, ERROR, UNKNOWN, EXITING}

	enum eVersionCheckStati {OK, WARNING, STOP, ERROR, UNKNOWN}

	/**
	 * FALSE, or TRUE split into whether the item was newly created or already existed.
	 */
	enum eFillViewFlipperReturnValue {FALSE, TRUE_NEW, TRUE_EXISTED}

	int MAXCHANNELS = 100;
	/**
	 * Preference keys; changing one makes values stored under the old key unreachable.
	 */
	String KEYTICKERURLPREFIX = "ktickerurlprefix";
	String KEYSHUTDOWNTIME = "kshutdowntime";
	String KEYLASTPODCASTTIMESTAMP = "k_37_lastpodcastcattimestamp%i";
	String KEYWAKEUPHOUR = "kwakeuphour";
	String KEYWAKEUPMINUTE = "kwakeupminute";
	String KEYDEFTIMESSET = "kdeftimesset";
	String KEYCURRENTDBVERSION = "kcurrentdbversion";
	String KEYTABBARORDER = "k_39_tabbarorder";
	String KEYLASTEPGTIMESTAMP = "k_37_lastepgtimestamp%i";
	String KEYLASTEPGREQUESTDATE = "k_37_lastepgrequestdate%i";
	String KEYRADIOFXCHANNELTIMESTAMP = "k_37_radiofxchanneltimestamp";
	String KEYPODCASTCATEGORIEDATE = "k_37_podcastkategoriedate";
	String KEYCHANNELINFODATE = "k_37_channelinfodate";
	String KEYCHANNELPICTUREPATH = "k_37_channelpicturepath";
	String KEYLASTLOOPSTREAMDATE = "k_37_lastloopstreamdate";
	String KEYRADIOFXCHANNELTIMESTAMPSELECTED = "k_37_radiofxchanneltimestampselected";
	String KEYLASTCLEANED = "k_37_lastcleaned";
	String KEYVOLUME = "kvolume";
	String KEYINFOBOXSHOWN = "kinfoboxshown";
	String KEYONLYWIFI = "onlyuseWifi";
	String KEYTORESETDB = "keyResetDB";
	int CHANNELCOUNTTAG = 70;
	float ADDITIONALLINEHEIGHT = 50.0f;
	int RATINGTAGL = 55;
	int RATINGTAGR = 56;
	int NEWSTAGL = 57;
	int NEWSTAGR = 58;
	int LANGUAGETAGR = 60;
	int LANGUAGETAGL = 59;
	int QUALITYTAGL = 69;
	int BITRATETAGL = 51;
	int BITRATETAGR = 52;
	int QUOTETAGL = 61;
	int QUOTETAGR = 62;
	int RADIOSTATIONTAGL = 63;
	int RADIOSTATIONTAGR = 64;
	int RADIOSTATIONTAG2 = 65;
	int COUNTRYTAG = 66;
	int CHANNELPICTURE = 67;
	int CHANNELPICTUREREF = 68;
	/**
	 * Also used as LOOPSTREAMCELLHEIGHT, so changing this resizes both cell kinds.
	 */
	int LASTSONGCELLHEIGHT = 70;
	int ADDITIONALBGPICTURE = 71;
	int ADDITIONALTEXTLABEL = 72;
	int LOOPSTREAMCELLHEIGHT = LASTSONGCELLHEIGHT;
	int LEFTOFFSET = 35;
	int MAXLASTSONGS = 12;
	/**
	 * Bit mask 16 = 1 << 4, tested as a single flag within an options value.
	 */
	int OPTIONSMASKHASLASTSONGS = 16;
	int MAXNUMDEFAULTGENRES = 10;
	int NEXTTIMER = 60;
	/**
	 * Star tags start at 3000 and 2000, well above every other tag value here.
	 */
	int YELLOWSTARTAG = 3000;
	int GRAYSTARTAG = 2000;
	int NAMELABELMAXWIDTH = 235;
	// SONGINFO TAGS
	int SONGINFOIDTAG = 23;
	int CHANNEL_GENRE_TAG = 21;
	int CHANNEL_PROVIDER_TAG = 22;
	int SONGINFOSCROLLWIDTH = 243;
	int BUTTONOFFSETX = 5;
	int BUTTONOFFSETY = 7;
	int SONGINFOERRORTIMEINTERVAL = 60;
	int FROM_TAG = 100;
	int SUBJECT_TAG = 101;
	int IMAGE_TAG = 102;
	int ATTACHMENT_TAG = 103;
	int DATE_TAG = 104;
	int MAILTEXT1_TAG = 105;
	int BCC_TAG = 106;
	int CC_TAG = 111;
	int DOCTYPE_TAG = 107;
	int READMORE_TAG1 = 108;
	int READMORE_TAG2 = 109;
	int TO_TAG = 110;
	int ADRWHAT_TAG = 116;
	int ADRITEM_TAG = 117;
	int EDITITEM_TAG = 118;
	int FAKEBACKBUTTON_TAG = 120;
	int PLAYBUTTON_TAG = 121;
	int LOGO_TAG = 122;
	int LOGO_TAG2 = 125;
	int FORWARD_TAG = 113;
	int REPLY_TAG = 114;
	int UNDERLINE_TAG = 115;
	int BLUECRUZ_TAG = 112;
	int FAKENAVI_TAG = 123;
	int FAKETITLE_TAG = 124;
	/**
	 * Scale steps of 1.0, 1.2 and 1.5.
	 */
	float FACTOR1 = 1.0f;
	float FACTOR2 = 1.2f;
	float FACTOR3 = 1.5f;

	int NUMNAVIS = 7;
	int INFOEMPTY_TAG = 300;

	float PLAYBUTTONSTARTALPHA = 0.2f;
	int PROGVIEW_TAG = 400;
	float PICTUREQUAD = 320.0f;
	int PICTUREQUEUEMAXOBJECTS = 50;
	float TOUCHINTERVAL = 0.3f;

	// HTML Magic
	String PICTUREHTMLPART = "<div style=\"; width:100%%; font-size:%ipx; color:#999999;\">"
							 +
							 " <div align=center style=\"width:100%%; margin:0px 10px 0px 0px;\">"
							 + " <img src=\"%@\" style=\"width:%ipx; height:%ipx; margin:0px; padding:0px;\"/>"
							 + " </div>"
							 +
							 " <div align=center style=\"width:100%%; margin:0px 10px 0px 0px;\">"
							 + " <img src=\"%@\" style=\"width:%ipx; height:%ipx; margin:0px; padding:0px;\"/>"
							 + " </div>%@</div>";
}
