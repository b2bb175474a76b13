/*
 * A bound service that asks a remote server whether this app version may keep running and passes
 * the answer to registered clients. Clients bind, register callbacks through the binder, then call
 * Check. Check posts app and device details, reads the reply and maps it to OK, WARNING, STOP or
 * ERROR. Each outcome goes through broadcastStatus, which stores it as the last status and sends
 * its ordinal plus a message to every registered callback.
 */
package com.Renrivo.android.Radiofx;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;

import com.Renrivo.android.Helpers.InternetConnector;
import com.Renrivo.android.ReturnObjects.RO;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VersionCheckService extends Service {

	private final static String TAG = "--- VersionCheckService ---";
	
    /**
     * This is a list of callbacks that have been registered with the
     * service.
     */
    private final RemoteCallbackList<IVersionCheckServiceCallback> m_Callbacks = new RemoteCallbackList<IVersionCheckServiceCallback>();
	
    /**
     * Last broadcast status; OK until the first check, and written only by broadcastStatus.
     */
    private globals.eVersionCheckStati m_eVersionCheckStatus = globals.eVersionCheckStati.OK;

	@Override
	public void onDestroy() {
		// kill unregisters all callbacks and stops new registrations.
		m_Callbacks.kill();
	}
	
    @Override
    public IBinder onBind(Intent _intent) {
        return mBinder;
    }
    
	private final IVersionCheckService.Stub mBinder = new IVersionCheckService.Stub() {

		@Override
		public void registerCallback(IVersionCheckServiceCallback _callback) throws RemoteException {
			if (_callback != null) {
				m_Callbacks.register(_callback);
			}
		}

		@Override
		public void unregisterCallback(IVersionCheckServiceCallback _callback) throws RemoteException {
			if (_callback != null) {
				m_Callbacks.unregister(_callback);
			}
		}
		
		private void broadcastStatus(globals.eVersionCheckStati _eStatus, String _strMessage) {
			// keep new status internally
			m_eVersionCheckStatus = _eStatus;
			// broadcast status
	        final int nCount = m_Callbacks.beginBroadcast();
	        for (int i = 0; i < nCount; i++) {
	            try {
	                // The status is sent as its ordinal, so clients depend on the enum's order.
	                m_Callbacks.getBroadcastItem(i).statusChanged(
	                		m_eVersionCheckStatus.ordinal(),
	                		_strMessage);
	            } catch (RemoteException e) {
	                // The RemoteCallbackList will take care of removing
	                // the dead object for us.
	            }
	        }
	        m_Callbacks.finishBroadcast();
		}
		
		@Override
		public void Check() throws RemoteException {
			
			String strReturnedText = "";

			// get app-version
			int nVersionCode = 0;
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				nVersionCode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, version code 0 is sent.
				nVersionCode = 0;
			}
			
			// get device-id 
			String strDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			
			// more parameters
			Configuration config = getResources().getConfiguration();
			String strLocale =  "";
			if (config.locale != null) {
				strLocale = config.locale.toString();
			}
			
			// creating data-object for post data-transfer
	        List <NameValuePair> PostNameValuePairs = new ArrayList <NameValuePair>(4);
	        PostNameValuePairs.add(new BasicNameValuePair("appname", getString(R.string.app_name)));
	        PostNameValuePairs.add(new BasicNameValuePair("vintern", String.valueOf(nVersionCode)));
	        PostNameValuePairs.add(new BasicNameValuePair("id", ((strDeviceID != null) ? strDeviceID : "not_from_market")));
	        PostNameValuePairs.add(new BasicNameValuePair("lang", strLocale));
	        PostNameValuePairs.add(new BasicNameValuePair("sysver", Build.VERSION.RELEASE));
	        PostNameValuePairs.add(new BasicNameValuePair("sysname", "Android"));
	        PostNameValuePairs.add(new BasicNameValuePair("model", Build.MODEL));
	        PostNameValuePairs.add(new BasicNameValuePair("device", "unknown"));
	        PostNameValuePairs.add(new BasicNameValuePair("appenv", "distribution"));
	        
	        InternetConnector theInternetConnector = new InternetConnector(nVersionCode);
	        RO<HttpResponse> ro_theResponse = theInternetConnector.postData("https://versioncheck.example/iphoneRep/versioncheck.asp", PostNameValuePairs);

	        // check result
	        if (!ro_theResponse.ok) { // an error occurred
	        	broadcastStatus(globals.eVersionCheckStati.ERROR, "postData failed");
				return;
	        }
	        
	        // everything seems to be ok
	        HttpResponse theResponse = ro_theResponse.getObject();
	        
	        // The reply must carry a Response-Type header: a missing header is an ERROR, and any
	        // value other than exactly "Versioncheck" is a WARNING with the connection message.
	        Header theHeader = theResponse.getFirstHeader("Response-Type");
	        
	        if (theHeader == null) {
	        	broadcastStatus(globals.eVersionCheckStati.ERROR, "theResponse.getFirstHeader failed");
				return;
	        }
	        
	        String strResponseType = theHeader.getValue();
	        
	        if (strResponseType.compareTo("Versioncheck") != 0) {
	        	broadcastStatus(globals.eVersionCheckStati.WARNING, "Es konnte keine Verbindung zum Internet hergestellt werden. Prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n");
	        	return;
	        }
	        
	        HttpEntity theEntity = theResponse.getEntity();
	        
	        // creating reader to evaluate result data-object
	        InputStreamReader isr = null; 
	        try {
	        	isr = new InputStreamReader(theEntity.getContent());
	        } catch (Exception ex) {
	        	broadcastStatus(globals.eVersionCheckStati.ERROR, "InputStreamReader failed");
	        	return;
	        }
	        
	        // reading result data-object
	        int BUFFER_SIZE = 2000;
	        char[] inputBuffer = new char[BUFFER_SIZE];
	        // Reads chunks of up to 2000 chars until read returns -1 or 0, joining them into one
	        // string; the reader uses the platform's default charset.
	        while (true) {
	        	int charRead = 0;
	        	try {
	        		charRead = isr.read(inputBuffer);
	        	} catch (IOException ex) {
	        		broadcastStatus(globals.eVersionCheckStati.ERROR, "IOException");
	        		return;
	        	}
	        	if (charRead <= 0) {
	        		// end of stream
	        		break;
	        	}
	        	String readString = 	String.copyValueOf(inputBuffer, 0, charRead);
	        	strReturnedText += readString;
	        	inputBuffer = new char[BUFFER_SIZE];
	        }
	        
	        // RESULT=OK anywhere in the body wins over everything else.
	        if (strReturnedText.contains("RESULT=OK")) {
	        	// everything seems to be ok
	        	broadcastStatus(globals.eVersionCheckStati.OK, "");
	        	return; 
	        }
	        
	        // The STOP flag is noted before the body is cut down to its text part.
	        boolean fStopApp = strReturnedText.contains("RESULT=STOP");
	        
	        if (strReturnedText.length() <= 0 || !strReturnedText.contains("TEXT=")) {
	        	broadcastStatus(globals.eVersionCheckStati.WARNING,
	        			"Es konnte keine Verbindung zum Internet hergestellt werden. Prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n");
	        	return;
	        }
	        
	        // get text part
	        strReturnedText = strReturnedText.substring(strReturnedText.indexOf("TEXT=") + 5);
	        
	        strReturnedText = ReplaceHTMLCharacters(strReturnedText);
	        
	        if (strReturnedText.length() == 0) {
	        	broadcastStatus(globals.eVersionCheckStati.WARNING,
	        			"Es konnte keine Verbindung zum Internet hergestellt werden. Prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n");
	        	return;
	        }
	        
	        // STOP passes the server text to clients; any other reply with text is a WARNING.
	        if (fStopApp) {
	        	broadcastStatus(globals.eVersionCheckStati.STOP, strReturnedText);
	        	return;
	        }
	        
	        broadcastStatus(globals.eVersionCheckStati.WARNING, strReturnedText);
			
		}
		
	    // Replaces only seven named entities; replaceAll treats each as a regex, but none holds
	    // metacharacters.
	    private String ReplaceHTMLCharacters(String _strWithHtml) {
	    	String strReturn = _strWithHtml;
	    	
	        strReturn = strReturn.replaceAll("&auml;", "ä");
	        strReturn = strReturn.replaceAll("&Auml;", "Ä");
	        strReturn = strReturn.replaceAll("&ouml;", "ö");
	        strReturn = strReturn.replaceAll("&Ouml;", "Ö");
	        strReturn = strReturn.replaceAll("&uuml;", "ü");
	        strReturn = strReturn.replaceAll("&Uuml;", "Ü");
	        strReturn = strReturn.replaceAll("&szlig;", "ß");
	                
	    	return strReturn;
	    }
		

	};

}
