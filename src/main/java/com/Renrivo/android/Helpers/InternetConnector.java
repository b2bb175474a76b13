/*
 * Fetches resources over HTTP and mostly wraps each outcome in an RO result that carries either
 * the payload or a numeric code and message. Every public method except postData first appends the
 * query string built in the constructor when the URL contains "asp", joining with "&" or "?"
 * depending on whether a query already exists. getDomDocFromUrl, DownloadImage and DownloadText
 * share OpenHttpConnection for a GET through HttpURLConnection and close the returned stream
 * themselves. DownloadByteArray and postData use the Apache DefaultHttpClient instead. Most
 * failures come back as codes rather than exceptions.
 */
package com.Renrivo.android.Helpers;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBitmap;
import com.Renrivo.android.ReturnObjects.ROByteArray;
import com.Renrivo.android.ReturnObjects.RODoc;
import com.Renrivo.android.ReturnObjects.ROInputStream;
import com.Renrivo.android.ReturnObjects.ROString;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class InternetConnector {

	@SuppressWarnings("unused")
	private static final String TAG = "--- InternetConnector ---";

	private String m_strParameters = "";

	/**
	 * Leaves m_strParameters empty, so an "asp" URL then gains only a trailing "?" or "&".
	 */
	@SuppressWarnings("unused")
	protected InternetConnector() {
	}

	/**
	 * Builds the query string appended to every URL containing "asp". "lang" is the device's locale,
	 * and stays empty when the Configuration has none.
	 */
	public InternetConnector(int nVersionCode) {
		// Resources.getSystem() reads the system-wide configuration, so no Context is needed.
		Configuration config = Resources.getSystem().getConfiguration();
		String strLocale = "";
		if (config.locale != null)
			strLocale = config.locale.toString();
		// With version code 12 and locale en_US the string begins
		// "appname=Radio.fx&vintern=12&lang=en_US&sysver=", followed by the OS release and the
		// fixed sysname, device and appenv pairs.
		m_strParameters = new StringBuilder(m_strParameters).append("appname=Radio.fx").toString();
		m_strParameters = new StringBuilder(m_strParameters).append("&vintern=").append(String.valueOf(nVersionCode)).toString();
		m_strParameters = new StringBuilder(m_strParameters).append("&lang=").append(strLocale).toString();
		m_strParameters = new StringBuilder(m_strParameters).append("&sysver=").append(android.os.Build.VERSION.RELEASE).toString();
		m_strParameters = new StringBuilder(m_strParameters).append("&sysname=Android").toString();
		m_strParameters = new StringBuilder(m_strParameters).append("&device=unknown").toString();
		m_strParameters = new StringBuilder(m_strParameters).append("&appenv=distribution").toString();
	}

	public RODoc getDomDocFromUrl(String _strUrl){
		Document doc;
		RODoc ro_doc;
		if ( _strUrl.contains("asp") ) {
			if ( _strUrl.contains("?") )
				_strUrl = new StringBuilder(_strUrl).append("&").toString();
			else
				_strUrl = new StringBuilder(_strUrl).append("?").toString();
			_strUrl = new StringBuilder(_strUrl).append(m_strParameters).toString();
		}

		ROInputStream ro_in = OpenHttpConnection(_strUrl);
		// A 404 or a connection failure passes its code through; a status other than 200 reaches
		// this test as a null stream.
		if ( ro_in.ok == false || ro_in.getInputStream() == null ){
			return new RODoc(ro_in.getCode(),ro_in.getMessage(), null);
		}

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities of the downloaded document
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(ro_in.getInputStream());
			ro_doc = new RODoc(doc);
		} catch (Exception e) {
			// Any parse or builder failure, including malformed XML, becomes code 111001 with a
			// null document.
			ro_doc = new RODoc(111001,e.getMessage(), null);
		}
		// The stream is closed on both the success and failure paths, and a failing close is
		// ignored, so the result stands.
		try {
			ro_in.getInputStream().close();
		} catch (IOException e) {
		}
		return ro_doc;
	}

	public ROBitmap DownloadImage(String _strUrl){
		if ( _strUrl.contains("asp") ) {
			if ( _strUrl.contains("?") )
				_strUrl = new StringBuilder(_strUrl).append("&").toString();
			else
				_strUrl = new StringBuilder(_strUrl).append("?").toString();
			_strUrl = new StringBuilder(_strUrl).append(m_strParameters).toString();
		}

		ROInputStream ro_in = OpenHttpConnection(_strUrl);		
		// A response other than 200 or 404 comes back ok but with a null stream, as in
		// getDomDocFromUrl.
		if ( ro_in.ok == false || ro_in.getInputStream() == null ) {
			return new ROBitmap(ro_in.getCode(),ro_in.getMessage(), null);
		}

		// decodeStream returns null for data it cannot decode, and that null is passed to ROBitmap
		// unchanged.
		Bitmap bitmap = BitmapFactory.decodeStream(ro_in.getInputStream());
		// Unlike getDomDocFromUrl, here a failing close discards the decoded bitmap and reports
		// 102001.
		try {
			ro_in.getInputStream().close();
		} catch (IOException e) {
			return new ROBitmap(102001,e.getMessage(), null);
		}
		return new ROBitmap(bitmap);
	}

	public ROByteArray DownloadByteArray(String _strUrl) {
		if ( _strUrl.contains("asp") ) {
			if ( _strUrl.contains("?") )
				_strUrl = new StringBuilder(_strUrl).append("&").toString();
			else
				_strUrl = new StringBuilder(_strUrl).append("?").toString();
			_strUrl = new StringBuilder(_strUrl).append(m_strParameters).toString();
		}

		// A fresh client is made for each call, and every return below shuts its connection
		// manager down.
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpGet mHttpGet = new HttpGet(_strUrl);
		HttpResponse mHttpResponse;
		try {
			mHttpResponse = mHttpClient.execute(mHttpGet);
		} catch (Exception e) {
			e.printStackTrace();
			mHttpClient.getConnectionManager().shutdown();
			return new ROByteArray(108001,e.getMessage(), null);
		} 
		byte[] theByteArray = null;
		// Only status 200 reads the body; any other status, or a 200 with no entity, returns a
		// result holding a null array.
		if (mHttpResponse.getStatusLine().getStatusCode()==200) {
			HttpEntity entity = mHttpResponse.getEntity();
			if (entity != null) {
				try {
					theByteArray = EntityUtils.toByteArray(entity);
				} catch (IOException e) {
					e.printStackTrace();
					mHttpClient.getConnectionManager().shutdown();
					return new ROByteArray(102002,e.getMessage(), null);
				}
			}
		}
		// Also releases a connection whose entity was not read.
		mHttpClient.getConnectionManager().shutdown();
		return new ROByteArray(theByteArray);
	}

	/**
	 * Opens a GET with redirects followed and no user interaction. A malformed URL or an open
	 * failure gives 106001, and a non-HTTP scheme such as file: gives 107001, while https passes
	 * because its connection subclasses HttpURLConnection. A 404 gives 109001 and an exception
	 * while connecting gives 108002. Status 200 returns the body stream, and any other status
	 * reaches the final return with a null stream.
	 */
	private ROInputStream OpenHttpConnection(String _strUrl){
		if ( _strUrl.contains("asp") ) {
		}
		
		InputStream in = null;

		int response = -1;

		URLConnection conn;
		try {
			URL url = new URL(  _strUrl );
			conn = url.openConnection();
		} catch (Exception e)
		{
			return new ROInputStream(106001,e.getMessage(),null);
		}
		if (!(conn instanceof HttpURLConnection)) {
			return new ROInputStream(107001,"Not an HTTP connection",null);
		} else {
			try{
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				response = httpConn.getResponseCode();                 
				if (response == HttpURLConnection.HTTP_OK) {
					in = httpConn.getInputStream();
				}
				else if (response == HttpURLConnection.HTTP_NOT_FOUND) { 					
					return new ROInputStream(109001,"404 File or directory not found",null);
				}
			}
			catch (Exception e1) {
				return new ROInputStream(108002,e1.getMessage(),null);
			}
			return new ROInputStream(in);
		}
	}

	public ROString DownloadText(String _strUrl) {
		if ( _strUrl.contains("asp") ) {
			if ( _strUrl.contains("?") )
				_strUrl = new StringBuilder(_strUrl).append("&").toString();
			else
				_strUrl = new StringBuilder(_strUrl).append("?").toString();
			_strUrl = new StringBuilder(_strUrl).append(m_strParameters).toString();
		}

		int BUFFER_SIZE = 2000;         
		ROInputStream ro_in = OpenHttpConnection(_strUrl);
		if ( ro_in.ok == false || ro_in.getInputStream() == null ){
			// Failures return an empty string rather than null, alongside the error code.
			return new ROString(ro_in.getCode(),ro_in.getMessage(),"");
		}
		// Without a charset argument, InputStreamReader decodes with the platform default.
		InputStreamReader isr = new InputStreamReader(ro_in.getInputStream());
		int charRead;
		String str = "";
		char[] inputBuffer = new char[BUFFER_SIZE];

		try {
			// read returns -1 at end of stream, which ends the loop. Only the first charRead chars
			// of each pass are copied, so each chunk holds up to 2000 chars and nothing stale from
			// an earlier read is appended.
			while ((charRead = isr.read(inputBuffer)) > 0) {
				//---convert the chars to a String---
				String readString =
						String.copyValueOf(inputBuffer, 0, charRead);                    
				str += readString;
				inputBuffer = new char[BUFFER_SIZE];
			}
			ro_in.getInputStream().close();
		} catch (IOException e) {
			// On a read error the stream is still closed, and any text read so far is dropped in
			// favour of code 102003 and an empty string.
			try {
				ro_in.getInputStream().close();
			} catch (IOException e2) {
			}
			return new ROString(102003,e.getMessage(),"");
		}  
		return new ROString(str);
	}

	/**
	 * Reports true as soon as a connection opens, whatever the HTTP status would be; any
	 * exception, including an unknown host or a malformed URL, yields false.
	 */
	public boolean isInternetAvailable(String _strUrl) {
		if ( _strUrl.contains("asp") ) {
			if ( _strUrl.contains("?") )
				_strUrl = new StringBuilder(_strUrl).append("&").toString();
			else
				_strUrl = new StringBuilder(_strUrl).append("?").toString();
			_strUrl = new StringBuilder(_strUrl).append(m_strParameters).toString();
		}
		boolean bAvailable=false;
		try {
			URL url = new URL(_strUrl);
			URLConnection urlconnection = url.openConnection();
			urlconnection.connect();
			bAvailable = true;
			if (urlconnection instanceof HttpURLConnection)
				((HttpURLConnection) urlconnection).disconnect();
		} catch (Exception e) {

		}
		return bAvailable;
	}

	public RO<HttpResponse> postData(String _strUrl,List<NameValuePair> _postNameValuePairs) {
		if ( _strUrl.contains("asp") ) {
		}
		// The validation codes 104001 and 104002 are returned before any network work.
		if ( _strUrl.length() <= 0 ) {
			return new RO<HttpResponse>(104001, "Uebergebene URL ist leer", null);
		}
		if ( _postNameValuePairs == null ) {
			return new RO<HttpResponse>(104002, "Uebergebene Name/Value-Pair Liste null", null);
		}
		
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(_strUrl);

		// Add the data and execute the HTTP Post Request
		HttpResponse response;
		try {
			// UrlEncodedFormEntity encodes the pairs as a form-urlencoded body, and an encoding
			// failure surfaces as an IOException mapped to 102004. ClientProtocolException is
			// caught first because it extends IOException, so swapping the catches would not
			// compile.
			httppost.setEntity(new UrlEncodedFormEntity(_postNameValuePairs));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
			return new RO<HttpResponse>(110001, e.getMessage(), null);
		} catch (IOException e) {
			return new RO<HttpResponse>(102004, e.getMessage(), null);
		}
		
		// The response is returned with its entity not yet read.
		return new RO<HttpResponse>(response);
	}

}
