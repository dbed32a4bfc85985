/*
 * Loads one XML file from the app's assets into a DOM document when the object is built, then
 * answers lookups against it. The instance getters build an XPath expression from their arguments
 * and run it on the shared document with the single XPath instance. Each returns an attribute, the
 * text of the first match, or the texts of all matches, and gives null when nothing matches or the
 * expression fails. The two static helpers walk a slash-separated tag path by hand from any
 * element, without XPath. Every getter needs setDocument to have parsed the file; otherwise doc
 * stays null.
 */
package com.teltario.datatransfer.wireless.config;

import android.content.Context;

import com.quanonix.adtres.Logger;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLConfiguration {
	private Document doc = null;
	private XPath xpath = XPathFactory.newInstance().newXPath();
	private String xml;
	private String TAG = "XMLConfiguration";
	public XMLConfiguration(Context con,String file){
		this.xml=file;
		 setDocument(con);
	}
	
	/**
	 * Opens the asset named by xml, parses it and stores the result in doc. Any failure is logged
	 * and returns early, so doc keeps its null initial value and the later lookups have no
	 * document to read.
	 */
	private void setDocument(Context con) {
		Logger.d(TAG, "Enter method:setDocument()");
		InputStream in = null;
		try {
			
			in =  con.getResources().getAssets().open(xml);
			 DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
			 DocumentBuilder builder = dbFactory.newDocumentBuilder();
			 
			 doc = builder.parse(in);
			 in.close();
		} catch (Exception e) {
			 Logger.e(TAG , "ERROR. Cause:");
			 e.printStackTrace();
			 return;
		}
		Logger.d(TAG, "Enter method:setDocument()");
	}

	public String getParserPolicy(String type){
		String policy = null;
		Element el;
		try {
			// The type is pasted into the expression as it is, so a value holding a single quote
			// breaks the expression and leads to the XPathExpressionException path. With no
			// matching rs element, el is null and the method returns null.
			el = (Element) xpath.evaluate("/returnstrings/rs[@value='"+type+"']", doc,
					XPathConstants.NODE) ;
		
			if (el != null) policy = el.getAttribute("parsePolicy");
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return policy;
	}
	
	public String getType(String policy){
		String cls = null;
		Node el;
		try {
			// Selects an rs element by its value attribute and returns its text, not an attribute.
			// With no match, it returns null.
			el = (Node) xpath.evaluate("/returnstrings/rs[@value='"+policy+"']", doc,
					XPathConstants.NODE) ;
			if (el != null) cls = el.getTextContent() ;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	public String getCommClassName(String type,String name){
		String cls = null;
		Node el;
		try {
			// The path is /settings/<name>/<type>/communication/classname, so name "wifi" and type
			// "photo" give /settings/wifi/photo/communication/classname, and the text of the first
			// matching element is returned.
			el = (Node) xpath.evaluate("/settings/"+name+"/"+type+"/communication/classname", doc,
					XPathConstants.NODE) ;
			if (el != null) cls = el.getTextContent() ;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	public String getCommuPolicy(String type,String name){
		String policy = null;
		Node el;
		try {
			// Same path shape as getCommClassName, ending in communication/policy instead of
			// classname.
			el = (Node) xpath.evaluate("/settings/"+name+"/"+type+"/communication/policy", doc,
					XPathConstants.NODE) ;
			if (el != null) policy = el.getTextContent();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return policy;
	}
	
	public String[] getUUID(String type,String name){
		// The leading // matches a settings element at any depth, where the other getters use a
		// single slash for the root. All uuid elements found are collected in document order.
		String expression="//settings/"+name+"/"+type+"/communication/uuid";
		NodeList nl;
		try {
			nl = (NodeList) xpath.evaluate(expression, doc,
					XPathConstants.NODESET) ;
			// The array has one slot per matched node, so no match gives an empty array; null
			// comes back only when the expression fails to evaluate.
			String[] uuids = new String[nl.getLength()];
			for(int i = 0 ;i <nl.getLength();i++){
				uuids[i] =nl.item(i).getTextContent();
			}
			return uuids;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getParserClassName(String type,String name){
		String cls = null;
		Node el;
		try {
			// Same path shape as the communication getters, but under parser instead of
			// communication.
			el = (Node) xpath.evaluate("/settings/"+name+"/"+type+"/parser/classname", doc,
					XPathConstants.NODE) ;
			if (el != null) cls = el.getTextContent();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	/**
	 * Returns the first element that matches the whole slash-separated path below node, searching
	 * depth first and dropping one leading slash. Each step uses getElementsByTagName, which finds
	 * descendants at any depth, not only direct children. For "a/b" it tries each a under node in
	 * document order and returns the first b found under any of them, or null.
	 */
	public static Node getSingleChildByName(Node node, String path )
	{ 
		int searchStart = 0; 
	 
		// charAt(0) needs a non-empty path; an empty string throws
		// StringIndexOutOfBoundsException.
		if(path.charAt(searchStart) == '/') { 
			path = path.substring(searchStart + 1); 
		} 
	 
		int terminatePos = path.indexOf("/"); 
		if(terminatePos == -1) 
		{ //leaf node 
			// node must be an Element, or the cast throws ClassCastException.
			NodeList nl = ((Element) node).getElementsByTagName(path); 
			if(nl == null || nl.getLength() <= 0) 
			{ 
				return null; 
			} 
	 
			return nl.item(0); 
		} 
		else 
		{ 
			String currName = path.substring(0, terminatePos); 
			path =  path.substring(terminatePos + 1); 
			NodeList nl = ((Element) node).getElementsByTagName(currName); 
			if(nl == null || nl.getLength() <= 0) 
			{ 
				return null; 
			} 
			// Backtracks: when one candidate has no match for the rest of the path, the next
			// candidate with the same name is tried.
			for(int i = 0; i < nl.getLength(); i++) 
			{ 
				Node n = getSingleChildByName(nl.item(i), path); 
				if(n != null) 
				{ 
					return n; 
				} 
			} 
		} 
	 
		return null; 
	}
	/**
	 * Works like getSingleChildByName but returns every leaf match under the first intermediate
	 * element that has any. For "a/b" it returns the b list of the first a that holds b elements.
	 * If no a exists, it returns null.
	 */
	public static NodeList getChildsByName(Node node, String path) 
	{ 
		int searchStart = 0; 

		if (path.charAt(searchStart) == '/') {
			path = path.substring(searchStart + 1); 
		}

		int terminatePos = path.indexOf("/");
		if (terminatePos == -1) { // leaf node
			// At the leaf the list is returned even when it is empty, not turned into null.
			return ((Element) node).getElementsByTagName(path);
		} else {
			String currName = path.substring(0, terminatePos);
		
			NodeList nl = ((Element) node).getElementsByTagName(currName); 
			if (nl == null || nl.getLength() <= 0) {
				return null; 
			}
		
			NodeList nl1 = null;
			for (int i = 0; i < nl.getLength(); i++) {
				nl1 = getChildsByName(nl.item(i), path.substring(terminatePos + 1));
				if (nl1 != null && nl1.getLength() > 0) {
					return nl1;
				} else if (i == nl.getLength() - 1) {
					return nl1;
				}
			}
		} 
	 
		return null; 
	}
}
