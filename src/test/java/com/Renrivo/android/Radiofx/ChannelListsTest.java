/*
 * Drives the channel list screens through the Host. The tests cover choosing and unchoosing
 * channels in a set, the limit of 100 chosen channels, and dragging and sliding rows in the
 * playing list. chosenInOrder reads the chosen channels from the database in their stored order,
 * so the asserts check what was saved, not only what is shown.
 */
package com.Renrivo.android.Radiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;

/** The rules of the channel lists: ChosenChannelsSelection, and TouchListView in PlayingChannelSelection. */
public class ChannelListsTest extends AppTest
{
	private void openList(int _nSet) throws Exception
	{
		openChannelSets();
		host.row(_nSet);
		// The footer ends with Sender once the list has loaded and been counted.
		assertTrue(host.runUntil(() -> host.top() instanceof ChosenChannelsSelection && footer().endsWith("Sender"), 5));
	}

	/** Binds the visible rows anew, as scrolling them out and back does. */
	private void rebind()
	{
		ListView list = (ListView) host.view("list");
		for (int i = 0; i < list.getChildCount(); i++)
		{
			// Passing each visible child as the view to reuse makes the adapter bind it again with
			// the current data.
			list.getAdapter().getView(list.getFirstVisiblePosition() + i, list.getChildAt(i), list);
		}
	}

	private String chosenInOrder()
	{
		DBOperations db = new DBOperations(host.top());
		db.openDb();
		StringBuilder sb = new StringBuilder();
		for (ChannelInfosEX channel : db.getChannelInfosEXOnlyChosen(globals.eChannelsOrderTypes.ORDER, false, false))
		{
			sb.append(channel.sendername).append(", ");
		}
		db.closeDb();
		return sb.toString();
	}

	@Test
	public void noMoreThanAHundredChannelsCanBeChosen() throws Exception
	{
		startAndCloseInfo();
		DBOperations db = new DBOperations(host.top());
		db.openDb();
		// Adds 97 channels, ids 1000 to 1096, all chosen; with the three chosen at start that
		// makes 100, the maximum.
		for (int nId = 1000; nId < 1097; nId++)
		{
			ChannelInfosEX channel = new ChannelInfosEX();
			channel._id = nId;
			channel.sendername = "Zusatz " + nId;
			db.upsertChannelinfoEX(channel);
			db.setChosen(nId);
		}
		db.closeDb();
		openList(3);
		// 111 rows: the 97 added channels plus 14 from the directory.
		assertEquals("111 Sender", footer());
		host.row(0);
		assertEquals("Sie haben bereits die maximale\nAnzahl an Sendern ausgewählt!", ShadowToast.getTextOfLatestToast());
		// The refused row must not show the check mark, neither now nor after it is bound again.
		assertFalse(host.screen().contains("Alpenklang | Bayerischer Hörfunk | Schlager | [haken]"));
		rebind();
		assertFalse(host.screen().contains("Alpenklang | Bayerischer Hörfunk | Schlager | [haken]"));
	}

	@Test
	public void choosingAndUnchoosingAgainChangesNothing() throws Exception
	{
		startAndCloseInfo();
		openList(3);
		host.row(0);
		rebind();
		host.row(0);
		rebind();
		assertFalse(host.screen().contains("Alpenklang | Bayerischer Hörfunk | Schlager | [haken]"));
		Servers.directory.requests.clear();
		for (int i = 0; i < 3; i++)
		{
			host.key(KeyEvent.KEYCODE_BACK);
			host.run(0.5);
		}
		assertTrue(host.top() instanceof Radiofx);
		host.run(1);
		// Choosing and unchoosing the same row leaves the selection as it was, so going back asks
		// for no timestamps.
		assertFalse(Servers.directory.requests.toString().contains("timestamps.aspx"));
		assertEquals("Alsterradio Klassik, Elbe Info, Hansawelle, ", chosenInOrder());
	}

	@Test
	public void dragRenumbersAndSlideUnchooses() throws Exception
	{
		startAndCloseInfo();
		host.click("bttnExtrasOverlay");
		host.run(1);
		// Dragging row 0 to position 2 moves Alsterradio Klassik to the end, and the stored order
		// follows.
		host.drag(0, 2);
		host.run(0.5);
		assertEquals("Elbe Info, Hansawelle, Alsterradio Klassik, ", chosenInOrder());
		assertTrue(host.screen().contains("Elbe Info\n  row 1: [radiosender] | Hansawelle\n  row 2: [radiosender_blau] | Alsterradio Klassik\n"));
		// Sliding a row away unchooses its channel; after the drag, row 1 is Hansawelle.
		host.slide(1);
		host.run(0.5);
		assertEquals("Elbe Info, Alsterradio Klassik, ", chosenInOrder());
		// Row 0 is slid twice because after the first slide the remaining channel moves up into
		// row 0.
		host.slide(0);
		host.run(0.5);
		host.slide(0);
		host.run(0.5);
		assertEquals("", chosenInOrder());
		Servers.directory.requests.clear();
		host.key(KeyEvent.KEYCODE_BACK);
		// The reload finds no chosen channel and sets up the three nearby ones again.
		assertTrue(host.runUntil(() -> Servers.directory.requests.toString().contains("geochannels.aspx"), 5));
	}
}
