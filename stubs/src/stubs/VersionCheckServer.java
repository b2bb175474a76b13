package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the version check server at https://versioncheck.example (certificate in
 * stubs/versioncheck.p12, trusted through stubs/truststore.p12): reads the posted form and answers
 * OK, WARNING or STOP by comparing vintern with the latest and the minimum version of
 * stubs/data/versions.properties.
 */
public class VersionCheckServer
{
	public volatile int latest;
	public volatile int minimum;
	public volatile String warningText;
	public volatile String stopText;
	/** Sent as the Response-Type header; null sends none. */
	public volatile String responseType = "Versioncheck";
	/** The last form posted. */
	public volatile Map<String, String> lastForm;

	public VersionCheckServer(int _nPort) throws Exception
	{
		Properties versions = Servers.readProperties("versions.properties");
		latest = Integer.parseInt(versions.getProperty("latest"));
		minimum = Integer.parseInt(versions.getProperty("minimum"));
		warningText = versions.getProperty("warning");
		stopText = versions.getProperty("stop");

		char[] password = "radiofx".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(Servers.DATA.resolveSibling("versioncheck.p12").toFile()))
		{
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", _nPort), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/iphoneRep/versioncheck.asp", this::handle);
		server.start();
	}

	private void handle(HttpExchange _exchange) throws IOException
	{
		Map<String, String> form = RadioDirectoryServer.query(new String(_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		lastForm = form;
		int nVersion = Integer.parseInt(form.getOrDefault("vintern", "0"));
		String strBody;
		if (nVersion < minimum)
		{
			strBody = "RESULT=STOP\nTEXT=" + stopText;
		}
		else if (nVersion < latest)
		{
			strBody = "RESULT=WARNING\nTEXT=" + warningText;
		}
		else
		{
			strBody = "RESULT=OK";
		}
		byte[] baBody = strBody.getBytes(StandardCharsets.UTF_8);
		if (responseType != null)
		{
			_exchange.getResponseHeaders().set("Response-Type", responseType);
		}
		_exchange.sendResponseHeaders(200, baBody.length);
		try (OutputStream os = _exchange.getResponseBody())
		{
			os.write(baBody);
		}
	}
}
