package com.Renrivo.android.RadioPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.Renrivo.android.Radiofx.R;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.HostRunner;
import stubs.Servers;
import stubs.StandInMediaPlayer;

/** URLConnector and StreamingProxy against the ICY stand-in. */
@RunWith(HostRunner.class)
public class StreamTest
{
	@Before
	public void startServers() throws Exception
	{
		Servers.start();
	}

	@Test
	public void icyStatusLineIsPassedOnAsHttpWithoutTheName() throws Exception
	{
		URLConnector connector = new URLConnector(true);
		assertTrue(connector.initObject("http://streams.radio.example:8000/live/1").ok);
		assertTrue(connector.connect().ok);
		assertEquals("8192", connector.getHeaderField("ICY-MetaInt"));
		assertTrue(connector.getHeaderForMediaPlayer().startsWith("HTTP/1.1 200 OK\r\n"));
		assertFalse(connector.getHeaderForMediaPlayer().contains("icy-name"));
		connector.cleanUp();
	}

	/** Lets the main looper run until the condition holds, for at most 5 s; tells whether it holds. */
	private static boolean idleUntil(BooleanSupplier _condition) throws InterruptedException
	{
		// 200 rounds of 25 ms sleep make up the 5 s. The condition is tested before each round, so
		// a condition that already holds returns at once, and it is tested once more after the
		// loop for the result.
		for (int i = 0; i < 200 && !_condition.getAsBoolean(); i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return _condition.getAsBoolean();
	}

	@Test
	public void propertiesAreSentAndRedirectsFollowedUpToTheLimit() throws Exception
	{
		URLConnector connector = new URLConnector(false);
		connector.initObject("http://streams.radio.example:8000/redirect/4");
		assertTrue(connector.connect().ok);
		// After the redirects, the final answer has no icy-metaint header, which getHeaderField
		// reports as an empty string rather than null.
		assertEquals("", connector.getHeaderField("icy-metaint"));
		connector.cleanUp();

		// A server whose every answer redirects to itself, by a relative location.
		final ServerSocket loop = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// These are counted on the server thread and read on the test thread, hence the atomic
		// counters.
		final AtomicInteger connections = new AtomicInteger();
		final AtomicInteger probed = new AtomicInteger();
		Thread server = new Thread(() -> {
			try
			{
				// Serves one connection after another until loop.close() makes accept throw; the
				// empty catch then ends the thread.
				while (true)
				{
					try (Socket socket = loop.accept(); OutputStream out = socket.getOutputStream())
					{
						connections.incrementAndGet();
						byte[] baRequest = new byte[1024];
						// Assumes the whole request header arrives in one read of at most 1024
						// bytes; only the part before the blank line is searched for the probe
						// header.
						String strRequest = new String(baRequest, 0, socket.getInputStream().read(baRequest));
						if (strRequest.substring(0, strRequest.indexOf("\r\n\r\n")).contains("\r\nX-Probe: 1")) probed.incrementAndGet();
						// Every answer is a 302 back to the same server's root, so the connector
						// never reaches a final response.
						out.write("HTTP/1.0 302 Found\r\nLocation: /\r\n\r\n".getBytes());
					}
				}
			}
			catch (Exception e)
			{
			}
		});
		server.start();
		connector.initObject("http://127.0.0.1:" + loop.getLocalPort() + "/");
		connector.addRequestProperty("X-Probe", "1");
		// connect gives up with this code after 21 connections: the first request plus 20 followed
		// redirects.
		assertEquals(-202009, (int) connector.connect().getCode());
		// Closing the socket ends the server thread. connect has already returned, and each
		// connection is counted before its answer is written, so the count is final.
		loop.close();
		assertEquals(21, connections.get());
		// Only the first request carries it; a redirect builds a new one.
		assertEquals(1, probed.get());
	}

	@Test
	public void destroyingThePlayerServiceStopsThePlayer() throws Exception
	{
		// create runs only onCreate, and the binder from onBind is used directly, with no bound
		// connection.
		ServiceController<RadioPlayerRemoteService> service = Robolectric.buildService(RadioPlayerRemoteService.class).create();
		IRadioPlayerRemoteService.Stub.asInterface(service.get().onBind(null)).playRadioStation("http://streams.radio.example:8000/live/1", false, 1);
		assertTrue(idleUntil(() -> StandInMediaPlayer.playing));
		// destroy runs onDestroy, which has to stop the player at once, since the flag is checked
		// without idling the looper.
		service.destroy();
		assertFalse(StandInMediaPlayer.playing);
	}

	@Test
	public void aStoppedStationIsNotPlayedAgainWhenTheControllerResumes() throws Exception
	{
		RadioPlayerServiceController controller = new RadioPlayerServiceController(Robolectric.buildActivity(Activity.class).setup().get());
		controller.playAudio("http://streams.radio.example:8000/live/1", false, 1);
		assertTrue(idleUntil(() -> StandInMediaPlayer.playing));
		// After stopAudio, the pause and resume cycle must not restart the station; idleUntil then
		// waits the full 5 s and returns false.
		controller.stopAudio();
		controller.onPause();
		controller.onResume();
		assertFalse(idleUntil(() -> StandInMediaPlayer.playing));
		controller.onDestroy();
	}

	@Test
	public void proxyCutsTheMetadataOutOfTheAudioAndBroadcastsIt() throws Exception
	{
		// The receiver fills these on the main looper: the metadata text, and the channel id, or
		// -1 if that extra is missing.
		final String[] metaData = new String[2];
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context _context, Intent _intent)
			{
				metaData[0] = _intent.getStringExtra("MetaData");
				metaData[1] = String.valueOf(_intent.getIntExtra("ChannelId", -1));
			}
		}, new IntentFilter(RuntimeEnvironment.getApplication().getString(R.string.intent_filter_name_stream_tag_changed)));
		IRadioPlayerRemoteService player = IRadioPlayerRemoteService.Stub.asInterface(Robolectric.buildService(RadioPlayerRemoteService.class).create().get().onBind(null));
		player.playRadioStation("http://streams.radio.example:8000/live/1", true, 1);
		// The wait's result is not checked here; the asserts below report whatever did not arrive.
		idleUntil(() -> StandInMediaPlayer.firstBytes.size() >= 20000 && metaData[0] != null);
		player.stopRadioStation();
		assertEquals("StreamTitle='Die Hafenkinder - Möwen im Wind';", metaData[0]);
		assertEquals("1", metaData[1]);
		byte[] baAudio = Files.readAllBytes(Servers.DATA.resolve("audio.mp3"));
		// Arrays.copyOf pads with zeros when fewer than 20000 bytes reached the player, so a short
		// stream shows up as a mismatch rather than an exception.
		byte[] baExpected = Arrays.copyOf(baAudio, 20000);
		// The first 20000 bytes the player read must match the start of the file byte for byte, so
		// no metadata block may remain inside them.
		assertArrayEquals(baExpected, Arrays.copyOf(StandInMediaPlayer.firstBytes.toByteArray(), 20000));
	}
}
