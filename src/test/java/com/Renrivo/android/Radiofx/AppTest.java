package com.Renrivo.android.Radiofx;

import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.ErrorDialog.ErrorDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import stubs.Host;
import stubs.HostRunner;
import stubs.Servers;

/** Tests that run the app on the host with the stand-in servers. */
@RunWith(HostRunner.class)
public abstract class AppTest
{
	protected Host host;

	@Before
	public void startServers() throws Exception
	{
		Servers.start();
	}

	@After
	public void close() throws Exception
	{
		// host stays null in a test that failed before launching the app.
		if (host != null) host.close();
	}

	protected String text(String _strId)
	{
		return ((TextView) host.view(_strId)).getText().toString();
	}

	protected String buttons()
	{
		// Joins the labels of the three channel buttons with commas, so one assertion can check
		// them all.
		return text("bttnChannel0") + ", " + text("bttnChannel1") + ", " + text("bttnChannel2");
	}

	/** The text of the list's footer row; empty while the list has no adapter yet. */
	protected String footer()
	{
		ListView list = (ListView) host.view("list");
		if (list.getAdapter() == null) return "";
		// The footer is the adapter's last row; getView with no view to reuse builds a fresh one,
		// whose count text is read.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) footer.findViewById(R.id.tvChannelRowCount)).getText().toString();
	}

	/** Starts the app and waits for the first download with its info dialog, then closes that. */
	protected void startAndCloseInfo() throws Exception
	{
		startAndCloseInfo(53.55, 10.0);
	}

	/** The same with the device at the given position. */
	protected void startAndCloseInfo(double _dLatitude, double _dLongitude) throws Exception
	{
		host = Host.launch(Radiofx.class, _dLatitude, _dLongitude);
		// Fails with the host log and the screen if the ErrorDialogActivity showing the info is
		// not on top within the wait.
		if (!host.runUntil(() -> host.top() instanceof ErrorDialogActivity, 10)) fail(host.log + host.screen());
		host.run(1.1);
		// The touch dismisses the dialog; the runs before and after it let the dialog finish
		// showing and closing.
		host.touch();
		host.run(0.5);
	}

	/** Opens the channel sets from the main screen: Extras, then Senderwahl. */
	protected void openChannelSets() throws InterruptedException
	{
		host.click("bttnExtrasOverlay");
		host.run(0.5);
		host.click("bttnChannelSelection");
		host.run(0.5);
	}
}
