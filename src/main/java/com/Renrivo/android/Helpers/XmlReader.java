/*
 * Walks and queries W3C DOM trees, returning each result in a return object built from a code, a
 * message and a value. getNextNode takes one document-order step: first child, else next sibling,
 * else an ancestor's next sibling. getNextNodeElement repeats that step until it reaches an
 * element, and getNextNodeByElementName repeats that until it reaches a named element or a stop
 * element. The remaining methods read attributes, first-child text or direct children, and
 * getXmlDocFromString builds the Document the others start from.
 */
package com.Renrivo.android.Helpers;

import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.RODoc;
import com.Renrivo.android.ReturnObjects.RONode;
import com.Renrivo.android.ReturnObjects.ROString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlReader
{
	/**
	 * Reaching the top of the tree with no sibling left yields code 0 and a null node, which the
	 * callers below treat as the end of the document.
	 */
	public RONode getNextNode(Node _domNode)
	{
		boolean fAscending = false;
		Node nextDomNode;
		
		// walk to the next sibling, climbing up through the parents when there is none
		while (fAscending || !_domNode.hasChildNodes())
		{
			try
			{
				nextDomNode = _domNode.getNextSibling();
			}
			catch(Exception ex)
			{
				return new RONode(0,"no parent", null);
			}
			if (nextDomNode != null)
			{
				return new RONode(nextDomNode);
			}
			nextDomNode = _domNode.getParentNode();
			if (nextDomNode == null)
			{ 
				return new RONode(0,"no parent", null);
			}	
			_domNode = nextDomNode;
			// Staying in the loop after climbing keeps the parent's children, already visited,
			// from being entered again.
			fAscending = true;
		}
		
		nextDomNode = _domNode.getFirstChild();
		return new RONode(nextDomNode);
		
	}

	/**
	 * Scans forward in document order from after _domNode, crossing subtree boundaries. Code 0
	 * with a null node means either the end of the document or that the stop element came first,
	 * and only the message tells these apart.
	 */
	public RONode getNextNodeByElementName(Node _domNode, String _strElementToFind, String _strStopElement)
	{
		RONode ro_nextElementNode;
		String strNodeName;

		while (_domNode != null)
		{
			ro_nextElementNode = getNextNodeElement(_domNode);
			if (ro_nextElementNode.getCode() != 0)
			{
				return ro_nextElementNode;
			}
			else if (ro_nextElementNode.getNode() == null)
			{
				return ro_nextElementNode;
			}
			strNodeName = ro_nextElementNode.getNode().getNodeName();
			// If both names are equal, a match with _strElementToFind wins.
			if (strNodeName.compareTo(_strElementToFind) == 0)
			{
				return ro_nextElementNode;
			}
			else if (strNodeName.compareTo(_strStopElement) == 0)
			{
				return  new RONode(0,"Hit stop element",null);
			}
			_domNode = ro_nextElementNode.getNode(); 
		}
		// Reached only when _domNode is null on entry, since each pass through the loop either
		// returns or advances to a non-null node.
		return new RONode(101001,"Parameter \"pDomNode\" was empty in \"" + this.getClass().getSimpleName() + "\" method!",null);
	}

	public ROString getAttributeValueByName(Node _domNode, String _strAttributeName)
	{
		Node attributeNode;
		NamedNodeMap nnmAttributeMap;
		
		// DOM returns a null attribute map for nodes other than elements, which gives code
		// -201001; a missing attribute gives -201002.
		nnmAttributeMap = _domNode.getAttributes();
		if (nnmAttributeMap == null)
		{
			return new ROString(-201001,"getAttributes failed for attribute \"" + _strAttributeName + "\"!","");	
		}
		
		attributeNode = nnmAttributeMap.getNamedItem(_strAttributeName);
		if (attributeNode == null)
		{
			return new ROString(-201002,"Attribute \"" + _strAttributeName + "\" should be present but was not!","");	
		}
		return new ROString(attributeNode.getNodeValue());
	}
	
	/**
	 * The text is taken from the first child. If the node has no children, or that child is not a
	 * text node, the result is "" with no error code.
	 */
	public ROString getNodeText(Node _domNode)
	{
		if (_domNode != null)
		{
			RONode ro_nextNode = new RONode(_domNode.getFirstChild());
				
			if (ro_nextNode.getCode() != 0)
			{
				return new ROString(ro_nextNode.getCode(),ro_nextNode.getMessage(),"");
			}
			else if (ro_nextNode.getNode() != null)
			{
				
				if (ro_nextNode.getNode().getNodeType() ==  Node.TEXT_NODE)	
				{
					return new ROString(ro_nextNode.getNode().getNodeValue());
				}
				else
				{
					return new ROString("");
				}
			}
			else
			{
				return new ROString(ro_nextNode.getCode(),ro_nextNode.getMessage(),"");
			}

		}
		else
		{
			// Only a null node produces an error code here.
			return new ROString(101002,"Supplied node was null","");
		}
	}
	
	/**
	 * Skips text, comment and other non-element nodes one step at a time. The loop ends because
	 * every step moves forward until getNextNode reports the end.
	 */
	public RONode getNextNodeElement(Node _domNode)
	{
		Node nextDomNode=null;
		
		nextDomNode = _domNode;
		while(true) {
			RONode ro_nextNode = getNextNode(nextDomNode);
			if (ro_nextNode.getCode() != 0)
			{
				return ro_nextNode;										
			}
			else if (ro_nextNode.getNode() != null)
			{
				if (ro_nextNode.getNode().getNodeType() == Node.ELEMENT_NODE)
				{
					return ro_nextNode;
				}
				else
				{
					nextDomNode = ro_nextNode.getNode();
				}
			}
			else
			{
				return ro_nextNode;
			}
		}			
	}
	
	/**
	 * Follows last children down to a leaf. Example: for <a><b/><c><d/></c></a>, starting at a
	 * returns d, and a leaf input is returned itself.
	 */
	public Node skipToLastChild(Node _domNode)
	{
		while (true)
		{
			Node nextDomNode =  _domNode.getLastChild();
			if (nextDomNode == null)
			{
				return _domNode;
			}
			else
			{
				_domNode = nextDomNode;
			}
		}
	}
	
	/**
	 * Only direct children are checked, by exact getNodeName match, so a text child matches only
	 * the name "#text". A miss returns code 0 with a null node.
	 */
	public RONode getSubNodeByName(Node _domNode, String _strNodeName)
	{
		Node domNode;
		NodeList domNodes = _domNode.getChildNodes();
		long  lListLength = domNodes.getLength();
		for (int i = 0; i < lListLength; i++)
		{
			domNode = domNodes.item(i);
			
			String strFoundNodeName = domNode.getNodeName();
			if (strFoundNodeName.compareTo(_strNodeName)==0)
			{
				return new RONode(domNode);
			}
		}
		return new RONode(0,"SubNode not found", null);
	}
	
	/**
	 * Collects direct element children in document order. A node with no children gives code 0 and
	 * an empty list, not null.
	 */
	public RO<List<Node>> getAllChildElementNodes(Node _domNode)
	{
		List<Node> nodeList = new ArrayList<Node>();
		
		boolean fHasChild = _domNode.hasChildNodes();
		if (fHasChild == false)
		{
			return new RO<List<Node>>(0,"No child nodes",nodeList);	
		}	
		
		Node nextDomNode = _domNode.getFirstChild();
		if (nextDomNode == null)
		{
			return new RO<List<Node>>(111002,"There are child nodes, but none could be retreived",null);	
		}	
		
		if (nextDomNode.getNodeType() == Node.ELEMENT_NODE)	nodeList.add(nextDomNode);
		
		while (true)
		{
			nextDomNode = nextDomNode.getNextSibling();
			if (nextDomNode == null) break;
			// 1 is the value of Node.ELEMENT_NODE, so this is the same test as for the first
			// child.
			if (nextDomNode.getNodeType() == 1)	nodeList.add(nextDomNode);
		}
		
		return new RO<List<Node>>(0,"",nodeList);
	}

	public RODoc getXmlDocFromString(String _strXmlString)
	{
		
	    DocumentBuilderFactory dbf;
	    DocumentBuilder db;
	    Document doc;
	    // The string is encoded with the platform default charset before the parser reads the
	    // bytes.
	    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(_strXmlString.getBytes());
	    
	    try {
	      dbf = DocumentBuilderFactory.newInstance();
	      // refuse DTDs so that external entities are never resolved
	      try
	      {
	    	  dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	      }
	      catch (Exception exFeature)
	      {
	    	  // If the parser rejects that feature, entity references are left unexpanded instead.
	    	  dbf.setExpandEntityReferences(false);
	      }
	      db = dbf.newDocumentBuilder();
	      doc = db.parse(byteArrayInputStream);
	    } 
	    catch (Exception ex) 
	    {
	    	// Any parse or configuration failure returns code 111003 with the exception's message
	    	// and a null document.
	    	return new RODoc(111003,ex.getMessage(),null);
	    }
	    
	    try
	    {
	    	byteArrayInputStream.close();
	    }
	    catch (IOException ex)
	    {
	    	return new RODoc(102005,ex.getMessage(),null);
	    }
	       
	    return new RODoc(doc);
	}

	/**
	 * Combines getSubNodeByName and getNodeText. When the child is not found, the result carries
	 * the lookup's code and message with an empty string.
	 */
	public ROString getSubNodeText(Node _parentNode, String _strSubNodeName)
	{
		RONode ro_node = getSubNodeByName(_parentNode,_strSubNodeName);
		if ((ro_node.ok) && (ro_node.getNode() != null))
		{
			return getNodeText(ro_node.getNode());
		}
		else 
		{
			return new ROString(ro_node.getCode(),ro_node.getMessage(),"");	
		}
	}

	
}
