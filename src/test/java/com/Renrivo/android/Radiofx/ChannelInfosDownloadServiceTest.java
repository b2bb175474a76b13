package com.Renrivo.android.Radiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.Renrivo.android.Helpers.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

import stubs.HostRunner;
import stubs.Servers;

/** The download rules of ChannelInfosDownloadService, called through its binder. */
@RunWith(HostRunner.class)
public class ChannelInfosDownloadServiceTest
{
	private final List<String> m_statuses = new ArrayList<String>();
	private boolean m_fFatal;
	private String m_strMessage;

	private final IChannelInfosDownloadServiceCallback m_callback = new IChannelInfosDownloadServiceCallback.Stub()
	{
		public void statusChanged(int _nStatus, boolean _fIsFatal, String _strMessage)
		{
			// Statuses arrive as ordinals of globals.eDownloadStati and are kept by name; the
			// fatal flag and the message keep only the last call's values.
			m_statuses.add(globals.eDownloadStati.values()[_nStatus].name());
			m_fFatal = _fIsFatal;
			m_strMessage = _strMessage;
		}

		public void sendChosenChannels(ChannelInfosEX[] _chosenChannelsArray, boolean _fTheseAreDefaultGeoChannels)
		{
		}
	};

	@Before
	public void startServers() throws Exception
	{
		Servers.start();
		Servers.directory.requests.clear();
	}

	/** Runs one download in a new service, either the program start or the channel list, and gives its last status. */
	private String download(boolean _fProgramStart) throws Exception
	{
		IChannelInfosDownloadService service = IChannelInfosDownloadService.Stub.asInterface(Robolectric.buildService(ChannelInfosDownloadService.class).create().get().onBind(null));
		service.registerCallback(m_callback);
		// Cleared after registering, so only the statuses of this download count.
		m_statuses.clear();
		if (_fProgramStart) service.onProgramStart(); else service.downloadShrinkedChannelInfos();
		// The wait lasts at most 200 rounds of 25 ms. The last status is returned even if neither
		// DONE nor ERROR came, and an empty list makes get throw.
		for (int i = 0; i < 200 && !m_statuses.contains("DONE") && !m_statuses.contains("ERROR"); i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		service.unregisterCallback(m_callback);
		return m_statuses.get(m_statuses.size() - 1);
	}

	private DBOperations openDb()
	{
		DBOperations db = new DBOperations(RuntimeEnvironment.getApplication());
		db.openDb();
		return db;
	}

	@Test
	public void unchangedStampFetchesDetailsOnlyForChannelsWithoutThem() throws Exception
	{
		assertEquals("DONE", download(true));
		DBOperations db = openDb();
		// Marks channel 2 as not captured, so the second program start has one channel without
		// details.
		db.setCaptured(false, 2);
		db.closeDb();
		Servers.directory.requests.clear();
		assertEquals("DONE", download(true));
		// The trailing & keeps channelid=2 from matching ids such as 20 or 21.
		assertTrue(Servers.directory.requests.toString().contains("channeldetails.aspx?channelid=2&"));
		db = openDb();
		assertTrue(db.getRadioFXChannel(2).getObject().captured);
		db.closeDb();
	}

	@Test
	public void changesSinceTheStoredStampAreApplied() throws Exception
	{
		assertEquals("DONE", download(false));
		// These maps are the server's live data, so the changes show up in its next answer and
		// must be put back for the other tests.
		Map<String, String> alster = Servers.directory.channels.get(1);
		Map<String, String> bodensee = Servers.directory.channels.get(12);
		alster.put("sendername", "Alster Neu");
		// Stamps of 150 lie after the stamp 100 that the first download stored, so both the change
		// and the deletion are picked up.
		alster.put("changed", "150");
		bodensee.put("deleted", "150");
		try
		{
			assertEquals("DONE", download(false));
		}
		finally
		{
			alster.put("sendername", "Alsterradio Klassik");
			alster.put("changed", "100");
			bodensee.put("deleted", "0");
		}
		// The delta list is requested by the stored stamp 100, and the newest stamp, 150, is
		// stored afterwards.
		assertTrue(Servers.directory.requests.toString().contains("channels100.xml"));
		assertEquals("150", new Preferences(RuntimeEnvironment.getApplication()).getPreference("ChannelInfoTimeStamp", ""));
		DBOperations db = openDb();
		assertEquals("Alster Neu", db.getRadioFXChannel(2).getObject().sendername);
		// The deletion removes channel 13, which leaves 13 channels in the database.
		assertFalse(db.getRadioFXChannel(13).ok);
		assertEquals(13, (int) db.getTotalNumberOfChannels().getInt());
		db.closeDb();
	}

	@Test
	public void unknownStampFallsBackToTheFullList() throws Exception
	{
		assertEquals("DONE", download(false));
		new Preferences(RuntimeEnvironment.getApplication()).setPreference("ChannelInfoTimeStamp", "77");
		Servers.directory.requests.clear();
		assertEquals("DONE", download(false));
		// Request 1 asks for the delta of the unknown stamp 77, and the next request falls back to
		// the full list.
		assertTrue(Servers.directory.requests.get(1).startsWith("/radioapps/channels77.xml"));
		assertTrue(Servers.directory.requests.get(2).startsWith("/radioapps/channels.xml"));
	}

	@Test
	public void aListRequestDuringADownloadEndsWithItAndTheServiceStops() throws Exception
	{
		ServiceController<ChannelInfosDownloadService> controller = Robolectric.buildService(ChannelInfosDownloadService.class).create();
		IChannelInfosDownloadService service = IChannelInfosDownloadService.Stub.asInterface(controller.get().onBind(null));
		service.registerCallback(m_callback);
		service.downloadShrinkedChannelInfos();
		// This wait has no bound; it polls every millisecond, so the second request lands while
		// the first download runs.
		while (!m_statuses.contains("DOWNLOADING"))
		{
			Thread.sleep(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The second list request joins the running download, so one DOWNLOADING and one DONE are
		// reported, not two of each.
		service.downloadShrinkedChannelInfos();
		for (int i = 0; i < 200 && !m_statuses.contains("DONE"); i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[DOWNLOADING, DONE]", m_statuses.toString());
		service.unregisterCallback(m_callback);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the last callback is unregistered and the looper has run, the service has stopped
		// itself.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void badDataAndAnUnreachableServerGiveTheGermanMessages() throws Exception
	{
		// A truncated document is reported as a fatal error with the bad-data message.
		Servers.directory.brokenAnswer = "<radioappurls><urls>";
		try
		{
			assertEquals("ERROR", download(true));
		}
		finally
		{
			Servers.directory.brokenAnswer = null;
		}
		assertEquals("Die empfangenen Daten waren fehlerhaft. Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", m_strMessage);
		assertTrue(m_fFatal);
		// With the server stopped, the connection fails, which gives a non-fatal error; start in
		// finally brings the server back for the other tests.
		Servers.directory.stop();
		try
		{
			assertEquals("ERROR", download(false));
		}
		finally
		{
			Servers.directory.start();
		}
		assertEquals("Die Internet-Verbindung ist fehlgeschlagen. Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", m_strMessage);
		assertFalse(m_fFatal);
	}
}
