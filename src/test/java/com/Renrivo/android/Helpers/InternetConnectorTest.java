/*
 * Checks that InternetConnector.DownloadImage yields no bitmap when the server answers with HTTP
 * 500.
 */
package com.Renrivo.android.Helpers;

import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.HostRunner;

@RunWith(HostRunner.class)
public class InternetConnectorTest
{
	@Test
	public void imageAnsweredWithAServerErrorGivesNoImage() throws Exception
	{
		// Port 0 lets the system pick a free port on the loopback address; getAddress reads it
		// back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends the 500 status with no response body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		try
		{
			assertNull(new InternetConnector(30).DownloadImage("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png").getBitmap());
		}
		finally
		{
			// Stops the server even when the assertion fails, so its port and thread are released.
			server.stop(0);
		}
	}
}
