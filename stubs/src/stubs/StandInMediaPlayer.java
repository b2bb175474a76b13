/*
 * Plays nothing: prepareAsync fetches the URL on a background thread, reports prepared once the
 * response header is read, then only counts the incoming bytes.
 */
package stubs;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the device's media player: connects to the data-source URL, sends its request,
 * reads the answer's header, reports prepared, then reads the stream and counts the bytes.
 */
@Implements(MediaPlayer.class)
public class StandInMediaPlayer extends ShadowMediaPlayer
{
	/** Audio bytes that all players have received. */
	public static final AtomicLong received = new AtomicLong();
	/** The first 64 KB that the last player received. */
	public static volatile ByteArrayOutputStream firstBytes = new ByteArrayOutputStream();
	/** The header that the last player was answered with. */
	public static volatile String lastHeader = "";
	public static volatile boolean playing = false;

	@RealObject
	private MediaPlayer m_player;
	private String m_strUrl;
	private volatile Socket m_socket;
	private MediaPlayer.OnPreparedListener m_preparedListener;

	@Implementation
	protected void setDataSource(String _strPath)
	{
		m_strUrl = _strPath;
	}

	@Implementation
	protected void setOnPreparedListener(MediaPlayer.OnPreparedListener _listener)
	{
		m_preparedListener = _listener;
	}

	@Implementation
	protected void setAudioStreamType(int _nStreamType)
	{
	}

	@Implementation
	protected void prepareAsync()
	{
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			// A failure ends this thread silently and prepared never comes, where Android would
			// report it to the OnErrorListener.
			try
			{
				URL url = new URL(m_strUrl);
				Socket socket = new Socket(url.getHost(), url.getPort());
				m_socket = socket;
				OutputStream out = socket.getOutputStream();
				out.write(("GET " + url.getFile() + " HTTP/1.1\r\nHost: " + url.getHost() + ":" + url.getPort() + "\r\nUser-Agent: stand-in player\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				InputStream in = socket.getInputStream();
				StringBuilder header = new StringBuilder();
				for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
				{
					header.append(line).append('\n');
				}
				lastHeader = header.toString();
				ByteArrayOutputStream first = new ByteArrayOutputStream();
				firstBytes = first;
				mainHandler.post(() -> {
					if (m_preparedListener != null) m_preparedListener.onPrepared(m_player);
				});
				byte[] baBuffer = new byte[4096];
				for (int n = in.read(baBuffer); n >= 0; n = in.read(baBuffer))
				{
					received.addAndGet(n);
					if (first.size() < 65536) first.write(baBuffer, 0, n);
				}
			}
			catch (Exception e)
			{
				// Stopped, or the proxy went away.
			}
		}, "stand-in-player").start();
	}

	private static String readLine(InputStream _in) throws java.io.IOException
	{
		StringBuilder sb = new StringBuilder();
		for (int c = _in.read(); c >= 0 && c != '\n'; c = _in.read())
		{
			if (c != '\r') sb.append((char) c);
		}
		return sb.toString();
	}

	@Implementation
	protected void start()
	{
		// Only sets the flag; no audio is decoded or output, unlike Android's MediaPlayer.
		playing = true;
	}

	@Implementation
	protected void _stop()
	{
		close();
	}

	@Implementation
	protected void _reset()
	{
		close();
	}

	@Implementation
	protected void _release()
	{
		close();
	}

	private void close()
	{
		playing = false;
		try
		{
			if (m_socket != null) m_socket.close();
		}
		catch (Exception e)
		{
		}
		m_socket = null;
	}

	@Resetter
	public static void resetState()
	{
		received.set(0);
		firstBytes = new ByteArrayOutputStream();
		lastHeader = "";
		playing = false;
	}
}
