/*
 * Calls VersionCheckService through the interface its binder gives, after starting the servers.
 * The registered callback's report is recorded as "STATUS message", where STATUS is the
 * eVersionCheckStati name for the reported number.
 */
package com.Renrivo.android.Radiofx;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.HostRunner;
import stubs.Servers;

/** The answers of VersionCheckService.Check, through its binder. */
@RunWith(HostRunner.class)
public class VersionCheckServiceTest
{
	private String m_strResult;

	@Before
	public void startServers() throws Exception
	{
		Servers.start();
	}

	private String check() throws Exception
	{
		IVersionCheckService service = IVersionCheckService.Stub.asInterface(Robolectric.buildService(VersionCheckService.class).create().get().onBind(null));
		service.registerCallback(new IVersionCheckServiceCallback.Stub()
		{
			public void statusChanged(int _nStatus, String _strMessage)
			{
				m_strResult = globals.eVersionCheckStati.values()[_nStatus] + " " + _strMessage;
			}
		});
		service.Check();
		// The result is set only if the callback ran before Check returned; otherwise the field
		// keeps its earlier value.
		return m_strResult;
	}

	@Test
	public void currentVersionIsOk() throws Exception
	{
		// OK comes with an empty message, hence the trailing space.
		assertEquals("OK ", check());
		assertEquals(RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.toString(), Servers.versionCheck.lastForm.get("lang"));
	}

	@Test
	public void answerWithoutOrWithAnotherResponseTypeIsNoVersionCheck() throws Exception
	{
		try
		{
			// Without the response type header the check ends in ERROR, and another type yields a
			// WARNING about the connection.
			Servers.versionCheck.responseType = null;
			assertEquals("ERROR theResponse.getFirstHeader failed", check());
			Servers.versionCheck.responseType = "Portal";
			assertEquals("WARNING Es konnte keine Verbindung zum Internet hergestellt werden. Prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.\n", check());
		}
		finally
		{
			Servers.versionCheck.responseType = "Versioncheck";
		}
	}
}
