/*
 * Checks DBOperations on the Robolectric application's database, which is opened afresh before
 * each test and closed after it. The channel helper stores a channel with a logo name built from
 * its id, and fails at once if the upsert reports no success. chosenInOrder renders the chosen
 * channels in ORDER sort as "id:ordernumber" pairs, so one string comparison checks both the set
 * and the sequence.
 */
package com.Renrivo.android.Radiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(stubs.HostRunner.class)
public class DBOperationsTest
{
	private DBOperations m_db;

	@Before
	public void openDb()
	{
		m_db = new DBOperations(RuntimeEnvironment.getApplication());
		assertTrue(m_db.openDb().ok);
	}

	@After
	public void closeDb()
	{
		m_db.closeDb();
	}

	private ChannelInfosEX channel(int _nId, String _strName, int _nOrder)
	{
		ChannelInfosEX ci = new ChannelInfosEX();
		ci._id = _nId;
		ci.sendername = _strName;
		ci.ordernumber = _nOrder;
		ci.senderlogo = "logo" + _nId;
		assertTrue(m_db.upsertChannelinfoEX(ci).ok);
		return ci;
	}

	private String chosenInOrder()
	{
		StringBuilder sb = new StringBuilder();
		for (ChannelInfosEX ci : m_db.getChannelInfosEXOnlyChosen(globals.eChannelsOrderTypes.ORDER, false, false))
		{
			// Channels 1, 3 and 2 with order numbers 0, 1 and 3 give "1:0 3:1 2:3"; trim drops the
			// last space.
			sb.append(ci._id).append(':').append(ci.ordernumber).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void upsertKeepsOrderAndChosenAndClearsLogoDataOnNewLogo()
	{
		ChannelInfosEX ci = channel(5, "Eins", 3);
		m_db.setChosen(5);
		// logodata is written by plain SQL, so the upserts below show what they keep of it.
		m_db.execSQLStatement("UPDATE ChannelInfosEX SET logodata=? WHERE ID=5", new Object[] { new byte[] { 1 } });
		ci.sendername = "Eins neu";
		ci.ordernumber = 9;
		assertTrue(m_db.upsertChannelinfoEX(ci).ok);
		ChannelInfosEX stored = m_db.getRadioFXChannel(5).getObject();
		assertEquals("Eins neu", stored.sendername);
		// The upsert took the new name but kept the stored order number and the chosen flag.
		assertEquals(3, stored.ordernumber);
		assertEquals(1, stored.chosen);
		assertEquals(1, stored.logodata.length);
		ci.senderlogo = "other";
		assertTrue(m_db.upsertChannelinfoEX(ci).ok);
		// A changed senderlogo clears the logo bytes, which the upsert above kept because "logo5"
		// was unchanged.
		assertNull(m_db.getRadioFXChannel(5).getObject().logodata);
	}

	@Test
	public void chosenChannelsAreRenumberedOnlyWhenNumbersAreTooHighOrRepeat()
	{
		channel(1, "A", 0);
		channel(2, "B", 3);
		channel(3, "C", 1);
		for (int i = 1; i <= 3; i++) m_db.setChosen(i);
		assertEquals("1:0 3:1 2:3", chosenInOrder());
		m_db.setOrderNum(4, 2);
		assertEquals("1:0 3:1 2:2", chosenInOrder());
		m_db.setOrderNum(1, 2);
		// Stripping each one-digit "id:" prefix compares only the order numbers. Once the repeated
		// 2 is resolved, they must run 0, 1, 2 again, whichever channel holds which.
		assertEquals("0 1 2", chosenInOrder().replaceAll("\\d:", "").trim());
	}

	@Test
	public void anOpenedDatabaseIsEmptiedAndAnOlderOneRecreated()
	{
		channel(1, "A", 0);
		m_db.closeDb();
		assertTrue(m_db.openDb().ok);
		assertTrue(m_db.deleteAllTables().ok);
		assertEquals(0, (int) m_db.getTotalNumberOfChannels().getInt());
		channel(2, "B", 0);
		m_db.closeDb();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("radiofx.db").getPath(), null, 0);
		// Another user version makes the next openDb take the file as an older database and
		// recreate it empty.
		db.setVersion(1077);
		db.close();
		assertTrue(m_db.openDb().ok);
		assertTrue(m_db.getResult().ok);
		assertEquals(0, (int) m_db.getTotalNumberOfChannels().getInt());
	}

	@Test
	public void setChosenAndUpdateOrderAppendsAndClosesTheGap()
	{
		for (int i = 1; i <= 4; i++)
		{
			channel(i, "C" + i, 0);
		}
		for (int i = 1; i <= 3; i++)
		{
			assertTrue(m_db.setChosenAndUpdateOrder(true, i).ok);
		}
		assertEquals("1:0 2:1 3:2", chosenInOrder());
		// Unchoosing channel 2 moves channel 3 down from 2 to 1.
		assertTrue(m_db.setChosenAndUpdateOrder(false, 2).ok);
		assertEquals("1:0 3:1", chosenInOrder());
		assertTrue(m_db.setChosenAndUpdateOrder(true, 4).ok);
		assertEquals("1:0 3:1 4:2", chosenInOrder());
	}
}
