/*
 * Drives the whole app through Host against the servers in Servers, with one test per job a user
 * meets. The jobs are start, first setup, later starts, playback and reconnection, calls, the
 * version check, channel lists, the message dialog, exit, the debug screen and offline starts.
 * Each test acts by clicks, keys, touches and list rows, and lets time pass with run or runUntil.
 * It then checks screen texts, host.log entries, the StandInMediaPlayer flags or the database. Any
 * server setting a test changes is put back in a finally block, so later tests meet the default
 * answers.
 */
package com.Renrivo.android.Radiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.Renrivo.android.ErrorDialog.ErrorDialogActivity;
import com.Renrivo.android.Helpers.DisplayColorCalculator;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.RadioPlayer.RadioPlayerRemoteService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.HostContext;
import stubs.Servers;
import stubs.StandInMediaPlayer;

/** One test for each job of the app, through the app as the host runs it. */
public class JobsTest extends AppTest
{
	@Test
	public void startShowsSplashThenTheMainScreen() throws Exception
	{
		// The directory does not answer yet, so the main screen stays as it starts.
		Servers.directory.stop();
		// The directory is restarted in finally even when an assertion fails, so later tests find
		// it answering.
		try
		{
			host = Host.launch(Radiofx.class);
			Dialog busy = ShadowDialog.getLatestDialog();
			assertTrue(busy.isShowing());
			assertEquals("Verbinde mit Radiosender,\nbitte warten...", shadowOf((ProgressDialog) busy).getMessage().toString());
			assertTrue(((BitmapDrawable) host.view("ivFrameTL").getBackground()).getBitmap().getHeight() > 0);
			// The expected colour comes from DisplayColorCalculator for 14973541, the colour the
			// display starts with.
			int nDefaultText = Color.parseColor(new DisplayColorCalculator().CalculateColorSet(14973541).getTextHex());
			assertEquals(nDefaultText, ((TextView) host.view("tvDotMatrixText1")).getCurrentTextColor());
			assertEquals("Start, Stop", text("bttnStart") + ", " + text("bttnStop"));
			assertEquals("https://portal.example/radiofxportalMobile.asp?plattform=android&vinter=30&xres=480&osver=35",
					shadowOf((WebView) host.view("wvViewFlipperBody")).getLastLoadedUrl());
			host.run(0.5);
		}
		finally
		{
			Servers.directory.start();
		}
		// The splash screen is the first activity started, and its result -1, Activity.RESULT_OK,
		// reaches the main screen.
		assertEquals("start SplashScreen", host.log.get(0));
		assertEquals("result SplashScreen -1", host.log.get(1));
	}

	@Test
	public void firstStartSetsUpThreeChannelsNearby() throws Exception
	{
		startAndCloseInfo();
		assertTrue(host.log.contains("start ErrorDialogActivity: Es wurden drei Sender aus Ihrer Umgebung ermittelt und eingerichtet. Die Sender können Sie jederzeit ändern oder ergänzen."));
		assertEquals("Alsterradio Klassik, Elbe Info, Hansawelle", buttons());
		// A second DBOperations on the top activity reads what the app stored, and is closed right
		// after so it does not stay open beside the app's own.
		DBOperations db = new DBOperations(host.top());
		db.openDb();
		ChannelInfosEX hansawelle = db.getRadioFXChannel(1).getObject();
		db.closeDb();
		assertEquals(3381759, hansawelle.displaycolor);
		assertTrue(hansawelle.captured);
	}

	@Test
	public void laterStartFetchesChangedDetailsAndPlaysTheLastChannel() throws Exception
	{
		startAndCloseInfo();
		host.run(2);
		// Clicking channel 2 and then ending with the menu's Beenden leaves Hansawelle as the last
		// played channel for the next start.
		host.click("bttnChannel2");
		host.menu("Beenden");
		host.run(0.5);
		// A changed stamp makes the directory report new channel data. Clearing the requests keeps
		// only those of the next start for the check below.
		Servers.directory.channelDataStamp = "101";
		Servers.directory.requests.clear();
		try
		{
			host = Host.launch(Radiofx.class);
			// Hansawelle on the display shows that the new start took up the last played channel
			// again.
			assertTrue(host.runUntil(() -> host.top() instanceof Radiofx && text("tvDotMatrixText1").equals("Hansawelle"), 10));
		}
		finally
		{
			Servers.directory.channelDataStamp = "100";
		}
		assertEquals("Alsterradio Klassik, Elbe Info, Hansawelle", buttons());
		assertTrue(Servers.directory.requests.toString().contains("channeldetails.aspx?channelid="));
		// Unlike the first start, no message dialog comes up.
		assertFalse(host.log.toString().contains("ErrorDialogActivity"));
	}

	@Test
	public void playStopAndRestartOfADeadStream() throws Exception
	{
		startAndCloseInfo();
		host.run(2);
		host.click("bttnChannel2");
		// Playing alone is not enough: more than 8192 bytes must have arrived from the stream
		// server.
		assertTrue(host.runUntil(() -> StandInMediaPlayer.playing && StandInMediaPlayer.received.get() > 8192, 5));
		assertEquals("Hansawelle", text("tvDotMatrixText1"));
		// The text colour now follows Hansawelle's stored display colour 3381759.
		assertEquals(Color.parseColor(new DisplayColorCalculator().CalculateColorSet(3381759).getTextHex()), ((TextView) host.view("tvDotMatrixText1")).getCurrentTextColor());
		assertTrue(StandInMediaPlayer.lastHeader.startsWith("HTTP/1.1 200 OK"));
		// The connection count before the drop lets the wait below see a new connection, meaning
		// the app restarted the stream.
		int nConnections = Servers.streams.connections.get();
		Servers.streams.dropAll();
		assertTrue(host.runUntil(() -> Servers.streams.connections.get() > nConnections && StandInMediaPlayer.playing, 16));
		host.click("bttnStop");
		host.run(0.5);
		assertFalse(StandInMediaPlayer.playing);
	}

	@Test
	public void titleScrollsInTheDisplay() throws Exception
	{
		startAndCloseInfo();
		assertTrue(host.runUntil(() -> text("tvDotMatrixText2").contains(" - "), 10));
		assertTrue(text("tvDotMatrixText2").matches("(Sonate in D - Kammerorchester Hamburg|Adagio - Streichquartett Nord)"));
	}

	@Test
	public void callPausesAndResumesPlayback() throws Exception
	{
		startAndCloseInfo();
		assertTrue(host.runUntil(() -> StandInMediaPlayer.playing, 5));
		// A ringing call pauses playback, and the idle state afterwards resumes it.
		host.setCallState(TelephonyManager.CALL_STATE_RINGING);
		host.run(0.5);
		assertFalse(StandInMediaPlayer.playing);
		host.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(host.runUntil(() -> StandInMediaPlayer.playing, 5));
		// A call while the user has stopped playback starts nothing afterwards.
		host.click("bttnStop");
		host.setCallState(TelephonyManager.CALL_STATE_RINGING);
		host.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// After the user's stop, two seconds of waiting must end with the player still stopped.
		assertFalse(host.runUntil(() -> StandInMediaPlayer.playing, 2));
	}

	@Test
	public void versionWarningShowsAndStopClosesTheApp() throws Exception
	{
		// A latest version above the app's own gives the warning; the vintern form field checked
		// below shows that the app sends 30.
		Servers.versionCheck.latest = 31;
		try
		{
			startAndCloseInfo();
			// This wait only gives the warning time to appear; the assertion after the finally
			// checks it.
			host.runUntil(() -> host.log.toString().contains("verfügbar"), 3);
		}
		finally
		{
			Servers.versionCheck.latest = 30;
		}
		assertTrue(host.log.contains("start ErrorDialogActivity: Eine neue Version von Radio.fx ist verfügbar. Bitte aktualisieren Sie die Anwendung."));
		assertEquals("30", Servers.versionCheck.lastForm.get("vintern"));
		host.close();
		Servers.versionCheck.minimum = 31;
		try
		{
			host = Host.launch(Radiofx.class);
			assertTrue(host.runUntil(() -> host.log.contains("start ErrorDialogActivity: Diese Version von Radio.fx wird nicht mehr unterstützt. Bitte installieren Sie die neue Version mit ihren großen Verbesserungen."), 10));
		}
		finally
		{
			Servers.versionCheck.minimum = 20;
		}
		// A message dialog takes touches only after a second, so the loop waits 1.1 seconds before
		// each touch. It goes on until no dialog is in front, and then the whole app has closed.
		while (host.top() instanceof ErrorDialogActivity)
		{
			host.run(1.1);
			host.touch();
			host.run(0.3);
		}
		assertNull(host.top());
	}

	@Test
	public void playingChannelListMarksAndPlays() throws Exception
	{
		startAndCloseInfo();
		host.run(2);
		host.click("bttnExtrasOverlay");
		host.run(1);
		assertTrue(host.top() instanceof PlayingChannelSelection);
		// Only the row of the playing channel carries radiosender_blau; the others show
		// radiosender.
		assertTrue(host.screen().contains("row 0: [radiosender_blau] | Alsterradio Klassik\n  row 1: [radiosender] | Elbe Info\n  row 2: [radiosender] | Hansawelle"));
		host.row(2);
		assertTrue(host.runUntil(() -> host.top() instanceof Radiofx && text("tvDotMatrixText1").equals("Hansawelle"), 5));
	}

	@Test
	public void channelSetsOpenTheirLists() throws Exception
	{
		startAndCloseInfo();
		openChannelSets();
		assertTrue(host.screen().contains("row 0: Empfehlungen\n  row 1: Genres\n  row 2: Ausgewählte\n  row 3: Alle"));
		// Rows 0, 2 and 3 open the chosen-channels screen and row 1 opens the genre list; Back
		// returns to the sets each time.
		String[] screens = { "ChosenChannelsSelection", "ChannelsGenreSelection", "ChosenChannelsSelection", "ChosenChannelsSelection" };
		for (int i = 0; i < 4; i++)
		{
			host.row(i);
			host.run(1.5);
			assertEquals(screens[i], host.top().getClass().getSimpleName());
			host.key(KeyEvent.KEYCODE_BACK);
			host.run(0.5);
		}
	}

	@Test
	public void channelSelectionChoosesFiltersAndReloads() throws Exception
	{
		startAndCloseInfo();
		openChannelSets();
		host.row(3);
		// The list is ready once its footer counts 14 channels; the chosen ones carry [haken].
		assertTrue(host.runUntil(() -> host.top() instanceof ChosenChannelsSelection && footer().equals("14 Sender"), 5));
		assertTrue(host.screen().contains("row 1: [radiosender_blau] | Alsterradio Klassik | Norddeutscher Hörfunk | Klassik | [haken]"));
		// Typing filters the list, so Rheinradio becomes row 0.
		host.type("Rhein");
		host.run(0.5);
		assertTrue(host.screen().contains("row 0: [radiosender] | Rheinradio | Westfunk | Pop, Rock\n"));
		host.row(0);
		assertTrue(host.screen().contains("row 0: [radiosender] | Rheinradio | Westfunk | Pop, Rock | [haken]"));
		assertTrue(Servers.directory.requests.toString().contains("channels.xml"));
		// Clearing the requests lets the wait below see the timestamps request made on the way
		// back.
		Servers.directory.requests.clear();
		// Back through the lists; a Back may first close the filter.
		for (int i = 0; i < 4 && !(host.top() instanceof Radiofx); i++)
		{
			host.key(KeyEvent.KEYCODE_BACK);
			host.run(0.5);
		}
		assertTrue(host.runUntil(() -> host.top() instanceof Radiofx && Servers.directory.requests.toString().contains("timestamps.aspx"), 5));
		DBOperations db = new DBOperations(host.top());
		db.openDb();
		// The three channels of the first start plus Rheinradio make four.
		assertEquals(4, (int) db.getNumberOfChosenChannels().getInt());
		db.closeDb();
	}

	@Test
	public void genresListTheirChannels() throws Exception
	{
		startAndCloseInfo();
		openChannelSets();
		host.row(1);
		assertTrue(host.runUntil(() -> host.screen().contains("row 1: Rock"), 5));
		assertTrue(host.screen().contains("row 0: Pop\n  row 1: Rock\n  row 2: Klassik\n  row 3: Nachrichten\n  row 4: Jazz\n  row 5: Schlager"));
		host.row(1);
		host.run(1);
		// Rock lists three channels, Hansawelle marked as chosen, followed by a footer row with
		// the count.
		assertTrue(host.screen().contains("row 0: [radiosender] | Domstadt Rock | Westfunk | Rock\n  row 1: [radiosender] | Hansawelle | Norddeutscher Hörfunk | Pop, Rock | [haken]\n  row 2: [radiosender] | Rheinradio | Westfunk | Pop, Rock\n  row 3: 3 Sender"));
	}

	@Test
	public void messageDialogClosesOnTouchAfterOneSecondAndOnFatalError() throws Exception
	{
		// Launched without closing the first-start message, so that dialog is in front.
		host = Host.launch(Radiofx.class);
		assertTrue(host.runUntil(() -> host.top() instanceof ErrorDialogActivity, 10));
		// A touch within the first second leaves the dialog open; one after it closes the dialog.
		host.touch();
		host.run(0.2);
		assertTrue(host.top() instanceof ErrorDialogActivity);
		host.run(1);
		host.touch();
		host.run(0.2);
		assertTrue(host.top() instanceof Radiofx);
		host.click("bttnExtrasOverlay");
		host.run(0.5);
		// The fatal-error broadcast closes the app even from a screen other than the main one.
		host.top().sendBroadcast(new Intent(host.top().getString(R.string.intent_filter_name_fatal_error)));
		host.run(0.5);
		assertNull(host.top());
	}

	@Test
	public void exitStopsPlaybackAndClosesTheApp() throws Exception
	{
		startAndCloseInfo();
		assertTrue(host.runUntil(() -> StandInMediaPlayer.playing, 5));
		host.menu("Beenden");
		host.run(0.5);
		assertNull(host.top());
		assertFalse(StandInMediaPlayer.playing);
		assertFalse(HostContext.services.containsKey(RadioPlayerRemoteService.class.getName()));
		// The closed app takes no more calls.
		host.setCallState(TelephonyManager.CALL_STATE_RINGING);
		host.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(host.runUntil(() -> StandInMediaPlayer.playing, 2));
	}

	@Test
	public void debugScreenSetsPreferencesAndRunsSql() throws Exception
	{
		startAndCloseInfo();
		host.top().startActivity(new Intent(host.top(), DebugInterface.class));
		host.run(0.5);
		assertEquals("100", text("etChannelDataTimeStamp"));
		((TextView) host.view("etLastPlayedChannelId")).setText("2");
		host.click("bttnLastPlayedChannelId");
		((TextView) host.view("etExecuteSQLStatement")).setText("UPDATE ChannelInfosEX SET sendername='Neu' WHERE ID=2");
		host.click("bttnExecuteSQLStatement");
		assertEquals(2, new Preferences(host.top()).getPreference("LastPlayedChannel", -1));
		DBOperations db = new DBOperations(host.top());
		db.openDb();
		assertEquals(3, db.getRadioFXChannel(2).getObject().ordernumber);
		assertEquals("Neu", db.getRadioFXChannel(2).getObject().sendername);
		db.closeDb();
	}

	/** Starts the app with the directory down, and closes the message that tells so. */
	private void startOffline() throws Exception
	{
		Servers.directory.stop();
		try
		{
			host = Host.launch(Radiofx.class);
			// The message is found through the error dialog's start entry in the log. Waiting 1.2
			// seconds lets the dialog accept the touch.
			assertTrue(host.runUntil(() -> host.log.toString().contains("Die Internet-Verbindung ist fehlgeschlagen."), 10));
			host.run(1.2);
			host.touch();
			host.run(0.5);
		}
		finally
		{
			Servers.directory.start();
		}
	}

	@Test
	public void offlineIsFatalWithoutChannelsAndKeepsSavedOnes() throws Exception
	{
		startOffline();
		// Without saved channels, the failed connection ends the app.
		assertNull(host.top());
		startAndCloseInfo();
		host.menu("Beenden");
		host.run(0.5);
		startOffline();
		// Channels saved by an earlier start keep the app running and playing offline.
		assertEquals("Alsterradio Klassik, Elbe Info, Hansawelle", buttons());
		assertTrue(host.runUntil(() -> StandInMediaPlayer.playing, 5));
	}
}
