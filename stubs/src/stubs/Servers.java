/*
 * Starts the directory, version-check and stream servers on fixed local ports and keeps them in
 * static fields; it also reads the tab-separated tables and properties files in the data folder
 * that they load.
 */
package stubs;

import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in: starts the servers that the app talks to, on this machine, from the data in
 * stubs/data: the radio directory (HTTP, port 80), the version check (HTTPS, port 443) and the
 * ICY streams (port 8000). The app reaches them by its own host names through stubs/hosts.
 */
public class Servers
{
	public static final Path DATA = Paths.get(System.getProperty("stubs.dir", "stubs"), "data");

	public static RadioDirectoryServer directory;
	public static VersionCheckServer versionCheck;
	public static IcyStreamServer streams;

	/** Starts all three once; a later call keeps the running ones. */
	public static synchronized void start() throws Exception
	{
		if (directory == null)
		{
			directory = new RadioDirectoryServer(80);
			versionCheck = new VersionCheckServer(443);
			streams = new IcyStreamServer(8000);
		}
	}

	/** Reads a tab-separated file whose first line names the columns. */
	static List<Map<String, String>> readTable(String _strFile) throws IOException
	{
		List<String> lines = Files.readAllLines(DATA.resolve(_strFile), StandardCharsets.UTF_8);
		String[] columns = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size()))
		{
			if (line.trim().isEmpty()) continue;
			String[] values = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < columns.length; i++)
			{
				row.put(columns[i], i < values.length ? values[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	static Properties readProperties(String _strFile) throws IOException
	{
		Properties properties = new Properties();
		properties.load(Files.newBufferedReader(DATA.resolve(_strFile), StandardCharsets.UTF_8));
		return properties;
	}

	public static void main(String[] _args) throws Exception
	{
		start();
		System.out.println("Radio directory on :80, version check on :443, streams on :8000 (Ctrl-C ends)");
	}
}
