/*
 * Each test starts the app with its three nearby channels and acts on the main screen, waiting in
 * real time through Host. rebuildWithLastPlayed does what a list does when it picks a channel: it
 * writes the two preferences and passes through the extras overlay and back, after which the main
 * screen rebuilds its buttons.
 */
package com.Renrivo.android.Radiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.KeyEvent;

import com.Renrivo.android.Helpers.Preferences;

import org.junit.Test;

import stubs.Servers;
import stubs.StandInMediaPlayer;

/** The rules of the main screen: buttons around the last played channel, click block, metadata regex, a play asked for just before a pause. */
public class RadiofxRulesTest extends AppTest
{
	/** Stores the last played channel with result code 1, as the lists do, and comes back to the main screen. */
	private void rebuildWithLastPlayed(int _nChannelId) throws Exception
	{
		Preferences preferences = new Preferences(host.top());
		preferences.setPreference("LastPlayedChannel", _nChannelId);
		preferences.setPreference("ActivityResultCode", 1);
		host.click("bttnExtrasOverlay");
		host.run(0.5);
		host.key(KeyEvent.KEYCODE_BACK);
		// Two and a half seconds let the main screen come back to the front and rebuild its
		// buttons from the preferences.
		host.run(2.5);
	}

	@Test
	public void buttonsShowTheLastPlayedChannelWithItsNeighbours() throws Exception
	{
		startAndCloseInfo();
		DBOperations db = new DBOperations(host.top());
		db.openDb();
		for (int nId = 30; nId <= 31; nId++)
		{
			ChannelInfosEX channel = new ChannelInfosEX();
			channel._id = nId;
			channel.sendername = "Zusatz " + nId;
			channel.streamurl = "http://streams.radio.example:8000/live/" + (nId - 22);
			channel.captured = true;
			db.upsertChannelinfoEX(channel);
			// Channels 30 and 31 are chosen and appended after the three channels of the first
			// start.
			db.setChosenAndUpdateOrder(true, nId);
		}
		db.closeDb();
		rebuildWithLastPlayed(31);
		// With 31 last in the chosen order, the buttons show it together with the two channels
		// before it.
		assertEquals("Hansawelle, Zusatz 30, Zusatz 31", buttons());
		assertEquals("Zusatz 31", text("tvDotMatrixText1"));
		rebuildWithLastPlayed(1);
		// An inner channel sits in the middle button, with one neighbour on each side.
		assertEquals("Elbe Info, Hansawelle, Zusatz 30", buttons());
		assertEquals("Hansawelle", text("tvDotMatrixText1"));
	}

	@Test
	public void aRecreatedMainScreenStillShowsDownloadErrors() throws Exception
	{
		startAndCloseInfo();
		Servers.directory.stop();
		try
		{
			host.top().recreate();
			assertTrue(host.runUntil(() -> host.log.toString().contains("Die Internet-Verbindung ist fehlgeschlagen."), 10));
		}
		finally
		{
			Servers.directory.start();
		}
	}

	@Test
	public void aChannelTappedJustBeforeAPausePlaysWhenTheScreenResumes() throws Exception
	{
		startAndCloseInfo();
		host.click("bttnStop");
		host.run(2);
		host.click("bttnChannel2");
		// The screen pauses before the player service's connection arrives, as when a dialog comes up at once.
		Instrumentation instrumentation = new Instrumentation();
		// The resume alone must carry the earlier click's play through.
		instrumentation.callActivityOnPause(host.top());
		instrumentation.callActivityOnResume(host.top());
		assertTrue(host.runUntil(() -> StandInMediaPlayer.playing, 5));
	}

	@Test
	public void channelClicksAreBlockedForTwoSeconds() throws Exception
	{
		startAndCloseInfo();
		host.run(2);
		host.click("bttnChannel1");
		host.click("bttnChannel2");
		// The second click inside two seconds is ignored, so the display still names the first
		// channel.
		assertEquals("Elbe Info", text("tvDotMatrixText1"));
		host.run(2.1);
		host.click("bttnChannel2");
		assertEquals("Hansawelle", text("tvDotMatrixText1"));
	}

	@Test
	public void titleFollowsTheChannelsMetadataRegex() throws Exception
	{
		// Another position gives other nearby channels, whose metadata regex shapes the title.
		startAndCloseInfo(52.5, 13.4);
		host.run(1.5);
		assertEquals("Havelradio, Kiez Jazz, Spreefunk", buttons());
		host.click("bttnChannel1");
		assertTrue(host.runUntil(() -> text("tvDotMatrixText2").contains(" - "), 10));
		assertTrue(text("tvDotMatrixText2").matches("Blue Notes in Kreuzberg - Quartett Kiez|Late Night Walk - Trio Spree"));
	}
}
