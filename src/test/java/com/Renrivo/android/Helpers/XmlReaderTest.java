/*
 * Checks XmlReader's element search and sub-node text on one small document. The document is
 * parsed anew for every test, since JUnit makes a new instance per test method.
 */
package com.Renrivo.android.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.ReturnObjects.RONode;
import com.Renrivo.android.ReturnObjects.ROString;

import org.junit.Test;
import org.w3c.dom.Node;

public class XmlReaderTest
{
	private final XmlReader m_theXmlReader = new XmlReader();
	private final Node m_root = m_theXmlReader.getXmlDocFromString(
			"<r><a><x>1</x></a><genres><genre id='3' name='Pop'/></genres><channel><id>7</id><deleteflag/></channel></r>")
			.getDoc().getDocumentElement();

	@Test
	public void searchFollowsDocumentOrderIntoChildrenAndSiblings()
	{
		// The search passes a with its x child and the genres block, whose genre carries id only
		// as an attribute, so the first element named id is the one inside channel, with text 7.
		RONode ro_node = m_theXmlReader.getNextNodeByElementName(m_root, "id", "");
		assertEquals("7", m_theXmlReader.getNodeText(ro_node.getNode()).getString());
		assertEquals("genre", m_theXmlReader.getNextNodeByElementName(m_root, "genre", "").getNode().getNodeName());
	}

	@Test
	public void stopElementAndEndGiveCodeZeroWithoutNode()
	{
		// The stop element genres comes before channel's id, so the search ends ok with no node; a
		// name that does not occur runs to the end with the same result.
		RONode ro_node = m_theXmlReader.getNextNodeByElementName(m_root, "id", "genres");
		assertTrue(ro_node.ok);
		assertNull(ro_node.getNode());
		assertNull(m_theXmlReader.getNextNodeByElementName(m_root, "missing", "").getNode());
	}

	@Test
	public void subNodeTextOfChildren()
	{
		Node channel = m_theXmlReader.getNextNodeByElementName(m_root, "channel", "").getNode();
		assertEquals("7", m_theXmlReader.getSubNodeText(channel, "id").getString());
		ROString ro_empty = m_theXmlReader.getSubNodeText(channel, "deleteflag");
		assertTrue(ro_empty.ok);
		assertEquals("", ro_empty.getString());
		// A missing child gives ok and an empty string, the same result as the empty deleteflag
		// above.
		ROString ro_missing = m_theXmlReader.getSubNodeText(channel, "rating");
		assertTrue(ro_missing.ok);
		assertEquals("", ro_missing.getString());
		// An empty element followed by a sibling.
		Node formatted = m_theXmlReader.getXmlDocFromString("<channel><deleteflag/>\n<id>7</id></channel>").getDoc().getDocumentElement();
		// Neither the newline text node nor the sibling id's 7 may be taken as deleteflag's text.
		assertEquals("", m_theXmlReader.getSubNodeText(formatted, "deleteflag").getString());
	}
}
