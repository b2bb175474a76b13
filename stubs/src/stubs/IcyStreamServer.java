/*
 * Serves each connection on its own thread. A request for a channel with playlist entries gets
 * either a 302 to its live path or an endless loop of the audio file. When the client asks for
 * metadata, a title block follows each audio block. dropAll closes every live stream at once.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the channels' ICY stream servers at streams.radio.example:8000: GET /live/ID
 * answers "ICY 200 OK" with icy-metaint 8192 and sends stubs/data/audio.mp3 over and over at
 * 16 KB/s; with "Icy-MetaData:1" a StreamTitle block follows every 8192 audio bytes, the title
 * moving on through the channel's playlist (stubs/data/playlists.tsv) every four blocks.
 * GET /redirect/ID answers 302 with the /live/ID address. Raw sockets, so nothing is chunked.
 */
public class IcyStreamServer
{
	public static final int METAINT = 8192;
	private static final int BLOCKS_PER_TITLE = 4;

	private final byte[] m_baAudio;
	private final List<Map<String, String>> m_playlists;
	private final List<Socket> m_listeners = new ArrayList<Socket>();
	/** Streams served so far. */
	public final AtomicInteger connections = new AtomicInteger();

	public IcyStreamServer(int _nPort) throws IOException
	{
		m_baAudio = Files.readAllBytes(Servers.DATA.resolve("audio.mp3"));
		m_playlists = Servers.readTable("playlists.tsv");
		final ServerSocket serverSocket = new ServerSocket(_nPort, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			while (true)
			{
				try
				{
					final Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket), "icy-stream").start();
				}
				catch (IOException e)
				{
					return;
				}
			}
		}, "icy-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Cuts every stream that is being served, as a server that dies would. */
	public void dropAll()
	{
		synchronized (m_listeners)
		{
			for (Socket socket : m_listeners)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
				}
			}
			m_listeners.clear();
		}
	}

	private void serve(Socket _socket)
	{
		try (Socket socket = _socket)
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			Matcher request = Pattern.compile("GET /(live|redirect)/(\\d+) HTTP/1\\.[01]").matcher(reader.readLine());
			boolean fMetaData = false;
			String strHost = "streams.radio.example:8000";
			for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine())
			{
				fMetaData |= line.replace(" ", "").equalsIgnoreCase("Icy-MetaData:1");
				if (line.toLowerCase().startsWith("host:")) strHost = line.substring(5).trim();
			}
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			List<String> titles = new ArrayList<String>();
			if (request.matches())
			{
				for (Map<String, String> entry : m_playlists)
				{
					if (entry.get("channel").equals(request.group(2))) titles.add(entry.get("title"));
				}
			}
			if (titles.isEmpty())
			{
				out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				return;
			}
			if (request.group(1).equals("redirect"))
			{
				out.write(("HTTP/1.0 302 Found\r\nLocation: http://" + (strHost.contains(":") ? strHost : strHost + ":8000") + "/live/" + request.group(2) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				return;
			}
			connections.incrementAndGet();
			synchronized (m_listeners)
			{
				m_listeners.add(socket);
			}
			out.write(("ICY 200 OK\r\nicy-name:Kanal " + request.group(2) + "\r\ncontent-type:audio/mpeg\r\nicy-br:128\r\n"
					+ (fMetaData ? "icy-metaint:" + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			int nPos = 0;
			for (int nBlock = 0; !socket.isClosed(); nBlock++)
			{
				// Two 4096-byte pieces of the audio file make one block, every 250 ms a piece.
				for (int nPiece = 0; nPiece < METAINT / 4096; nPiece++)
				{
					for (int i = 0; i < 4096; i++)
					{
						out.write(m_baAudio[nPos]);
						nPos = (nPos + 1) % m_baAudio.length;
					}
					out.flush();
					Thread.sleep(250);
				}
				if (fMetaData)
				{
					out.write(metaDataBlock(titles.get(nBlock / BLOCKS_PER_TITLE % titles.size())));
				}
			}
		}
		catch (Exception e)
		{
			// The listener went away or the stream was cut.
		}
	}

	/** "StreamTitle='...';" in Latin-1, padded with zeros to a multiple of 16, after its length byte in 16-byte units. */
	static byte[] metaDataBlock(String _strTitle)
	{
		byte[] baText = ("StreamTitle='" + _strTitle + "';").getBytes(StandardCharsets.ISO_8859_1);
		int nUnits = (baText.length + 15) / 16;
		byte[] baBlock = new byte[1 + nUnits * 16];
		baBlock[0] = (byte) nUnits;
		System.arraycopy(baText, 0, baBlock, 1, baText.length);
		return baBlock;
	}
}
