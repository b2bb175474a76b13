/*
 * Answers the app's directory requests from the loaded tables and logs every request URI in
 * requests. While brokenAnswer is set, it replaces every answer except the one for the root path.
 * Unknown paths get 404. The channel list at channels<stamp>.xml gives either all channels not
 * deleted or only those changed or deleted after that stamp.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the radio directory server at sub20.radioapps.example, from stubs/data
 * (channels.tsv, genres.tsv, directory.properties): the URL list, the channel-data time stamp,
 * the three channels nearest a position, channel details by id, and the channel list in full or
 * as the changes since a time stamp.
 */
public class RadioDirectoryServer
{
	private static final String BASE = "http://sub20.radioapps.example/radioapps/";
	/** The short fields of the channel list and of the default channels. */
	private static final List<String> SHORT_FIELDS = Arrays.asList("id", "sendername", "channelnameshort", "streamurl", "rating", "showmetadata", "metadataregex", "genres", "sendeanstalt");
	/** Columns of channels.tsv that are no channel detail. */
	private static final List<String> NO_DETAILS = Arrays.asList("latitude", "longitude", "changed", "deleted");

	public final List<Map<String, String>> channels;
	public final List<Map<String, String>> genres;
	/** Version of the channel details, reported as channeldata. */
	public volatile String channelDataStamp;
	/** Answers every request with this text instead of a document while not null. */
	public volatile String brokenAnswer = null;
	public final List<String> requests = new ArrayList<String>();
	private final int m_nPort;
	private HttpServer m_server;

	public RadioDirectoryServer(int _nPort) throws IOException
	{
		channels = Servers.readTable("channels.tsv");
		genres = Servers.readTable("genres.tsv");
		channelDataStamp = Servers.readProperties("directory.properties").getProperty("channeldata");
		m_nPort = _nPort;
		start();
	}

	public void start() throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", m_nPort), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	/** Goes down, as an unreachable server: connections are refused until start. */
	public void stop()
	{
		m_server.stop(0);
	}

	private void handle(HttpExchange _exchange) throws IOException
	{
		String strPath = _exchange.getRequestURI().getPath();
		Map<String, String> query = query(_exchange.getRequestURI().getRawQuery());
		synchronized (requests)
		{
			requests.add(_exchange.getRequestURI().toString());
		}
		String strBody;
		Matcher channelList = Pattern.compile("/radioapps/channels(\\d*)\\.xml").matcher(strPath);
		if (strPath.equals("/"))
		{
			strBody = "Radio directory";
		}
		else if (brokenAnswer != null)
		{
			strBody = brokenAnswer;
		}
		else if (strPath.equalsIgnoreCase("/radioapps/radioAppURLs.aspx"))
		{
			strBody = "<radioappurls><urls><channeldetailsurl>" + BASE + "channeldetails.aspx</channeldetailsurl><timeStampsurl>" + BASE
					+ "timestamps.aspx</timeStampsurl><defaultgeochannels>" + BASE + "geochannels.aspx</defaultgeochannels><channelInfourl>" + BASE
					+ "channels.xml</channelInfourl></urls></radioappurls>";
		}
		else if (strPath.equals("/radioapps/timestamps.aspx"))
		{
			strBody = "<timestamps><channeldata>" + channelDataStamp + "</channeldata></timestamps>";
		}
		else if (strPath.equals("/radioapps/geochannels.aspx") && "1".equals(query.get("locate")))
		{
			StringBuilder sb = new StringBuilder("<defaultgeochannels>");
			for (Map<String, String> channel : nearestThree(query.get("latitude"), query.get("longitude")))
			{
				sb.append(element("defaultchannels", channel, SHORT_FIELDS));
			}
			strBody = sb.append("</defaultgeochannels>").toString();
		}
		else if (strPath.equals("/radioapps/channeldetails.aspx"))
		{
			List<String> ids = Arrays.asList(query.getOrDefault("channelid", "").split(","));
			StringBuilder sb = new StringBuilder("<channels>");
			for (Map<String, String> channel : current())
			{
				if (ids.contains(channel.get("id")))
				{
					List<String> fields = new ArrayList<String>(channel.keySet());
					fields.removeAll(NO_DETAILS);
					sb.append(element("channel", channel, fields));
				}
			}
			strBody = sb.append("</channels>").toString();
		}
		else if (channelList.matches())
		{
			strBody = channelList(channelList.group(1));
		}
		else
		{
			strBody = null;
		}
		byte[] baBody = strBody == null ? new byte[0] : strBody.getBytes(StandardCharsets.UTF_8);
		_exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		_exchange.sendResponseHeaders(strBody == null ? 404 : 200, strBody == null ? -1 : baBody.length);
		try (OutputStream os = _exchange.getResponseBody())
		{
			os.write(baBody);
		}
	}

	/** The full list, or for a known earlier stamp the channels changed or deleted since; null (404) for an unknown stamp. */
	private String channelList(String _strSince)
	{
		long lNow = 0;
		boolean fKnown = _strSince.isEmpty();
		for (Map<String, String> channel : channels)
		{
			for (String strStamp : new String[] { channel.get("changed"), channel.get("deleted") })
			{
				lNow = Math.max(lNow, Long.parseLong(strStamp));
				fKnown |= strStamp.equals(_strSince) && !"0".equals(strStamp);
			}
		}
		if (!fKnown)
		{
			return null;
		}
		long lSince = _strSince.isEmpty() ? -1 : Long.parseLong(_strSince);
		StringBuilder sb = new StringBuilder("<channelinfos><TimeStamp>").append(lNow).append("</TimeStamp><genres>");
		for (Map<String, String> genre : genres)
		{
			sb.append("<genre id=\"").append(genre.get("id")).append("\" name=\"").append(escape(genre.get("name"))).append("\"/>");
		}
		sb.append("</genres>");
		for (Map<String, String> channel : channels)
		{
			boolean fDeleted = !"0".equals(channel.get("deleted"));
			if (lSince < 0 ? !fDeleted : Long.parseLong(channel.get(fDeleted ? "deleted" : "changed")) > lSince)
			{
				sb.append(fDeleted ? "<channel><id>" + channel.get("id") + "</id><deleteflag>1</deleteflag></channel>" : element("channel", channel, SHORT_FIELDS));
			}
		}
		return sb.append("</channelinfos>").toString();
	}

	private List<Map<String, String>> current()
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> channel : channels)
		{
			if ("0".equals(channel.get("deleted"))) list.add(channel);
		}
		return list;
	}

	/** The three channels nearest the position, or the first three without one. */
	private List<Map<String, String>> nearestThree(String _strLatitude, String _strLongitude)
	{
		List<Map<String, String>> list = current();
		if (_strLatitude != null && _strLongitude != null)
		{
			final double dLat = Double.parseDouble(_strLatitude), dLon = Double.parseDouble(_strLongitude);
			list.sort((a, b) -> Double.compare(distance(a, dLat, dLon), distance(b, dLat, dLon)));
		}
		return list.subList(0, Math.min(3, list.size()));
	}

	private static double distance(Map<String, String> _channel, double _dLat, double _dLon)
	{
		double dY = Double.parseDouble(_channel.get("latitude")) - _dLat;
		double dX = (Double.parseDouble(_channel.get("longitude")) - _dLon) * Math.cos(Math.toRadians(_dLat));
		return dX * dX + dY * dY;
	}

	/** One element with a child element for each non-empty field, without white space between them. */
	private static String element(String _strName, Map<String, String> _channel, List<String> _fields)
	{
		StringBuilder sb = new StringBuilder("<").append(_strName).append(">");
		for (String strField : _fields)
		{
			String strValue = _channel.get(strField);
			if (strValue != null && !strValue.isEmpty())
			{
				sb.append('<').append(strField).append('>').append(escape(strValue)).append("</").append(strField).append('>');
			}
		}
		return sb.append("</").append(_strName).append(">").toString();
	}

	private static String escape(String _str)
	{
		return _str.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	static Map<String, String> query(String _strRawQuery)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (_strRawQuery != null)
		{
			for (String strPair : _strRawQuery.split("&"))
			{
				int nEq = strPair.indexOf('=');
				if (nEq > 0)
				{
					map.put(strPair.substring(0, nEq), URLDecoder.decode(strPair.substring(nEq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
