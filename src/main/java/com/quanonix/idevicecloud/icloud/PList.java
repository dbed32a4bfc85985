package com.quanonix.idevicecloud.icloud;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PList extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public PList() {
    }

    public PList(String xml) {
        super();
        Load(xml);
        for (Map.Entry entry : this.entrySet()) {
            Logger.d("PList", "Key =" + entry.getKey() + ", Value=" + entry.getValue().toString());
        }
    }

    public PList(File inFile) {
        super();
        LoadFile(inFile);
    }

    // Factory that does not resolve external entities or DTDs; features the parser lacks are skipped
    private static DocumentBuilderFactory newFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        String[] disabledFeatures = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"};
        for (String feature : disabledFeatures) {
            try {
                factory.setFeature(feature, false);
            } catch (Exception e) {
                // not supported by this parser
            }
        }
        factory.setExpandEntityReferences(false);
        return factory;
    }

    public final void Load(String strXml) {
        clear();
        DocumentBuilderFactory factory = newFactory();
        DocumentBuilder documentBuilder;
        try {
            documentBuilder = factory.newDocumentBuilder();
            InputSource oInputSource = new InputSource();
            oInputSource.setCharacterStream(new StringReader(strXml));
            Document documentDoc = documentBuilder.parse(oInputSource);
            NodeList rootNodes = documentDoc.getElementsByTagName("plist");

            NodeList dictNodes;
            if (rootNodes.getLength() > 0) {
                Element plistElement = (Element) rootNodes.item(0);
                dictNodes = plistElement.getElementsByTagName("dict");
                if (dictNodes.getLength() > 0) {
                    Element dictElement = (Element) dictNodes.item(0);
                    NodeList allNodes = dictElement.getElementsByTagName("*");
                    ArrayList<Node> itemNodes = new ArrayList<Node>();
                    for (int i = 0; i < allNodes.getLength(); i++) {
                        Node parentNode = allNodes.item(i).getParentNode();
                        if (parentNode.isSameNode(dictElement))
                            itemNodes.add(allNodes.item(i));
                    }
                    Parse(this, itemNodes);
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void LoadFile(File inFile) {
        clear();
        DocumentBuilderFactory factory = newFactory();
        DocumentBuilder documentBuilder;
        try {
            documentBuilder = factory.newDocumentBuilder();
            Document documentDoc = documentBuilder.parse(inFile);
            NodeList rootNodes = documentDoc.getElementsByTagName("plist");

            NodeList dictNodes;
            if (rootNodes.getLength() > 0) {
                Element plistElement = (Element) rootNodes.item(0);
                dictNodes = plistElement.getElementsByTagName("dict");
                if (dictNodes.getLength() > 0) {
                    Element dictElement = (Element) dictNodes.item(0);
                    NodeList allNodes = dictElement.getElementsByTagName("*");
                    ArrayList<Node> itemNodes = new ArrayList<Node>();
                    for (int i = 0; i < allNodes.getLength(); i++) {
                        Node parentNode = allNodes.item(i).getParentNode();
                        if (parentNode.isSameNode(dictElement))
                            itemNodes.add(allNodes.item(i));
                    }
                    Parse(this, itemNodes);
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void Parse(PList dict, ArrayList<Node> itemNodes) {
        int i = 0;
        while (i < itemNodes.size()) {
            Node current = itemNodes.get(i++);
            Node next = itemNodes.get(i++);
            dict.put(current.getTextContent(), ParseValue(next));
        }
    }

    private ArrayList<Object> ParseArray(NodeList value) {
        ArrayList<Object> array = new ArrayList<Object>();
        for (int j = 0; j < value.getLength(); j++)
            if (value.item(j).getNodeType() == Node.ELEMENT_NODE)
                array.add(ParseValue(value.item(j)));
        return array;
    }

    private Object ParseValue(Node value) {
        Object toReturn = null;
        String valueName = value.getNodeName();
        if (Utility.stringEquals(valueName, "string")) {
            toReturn = value.getTextContent();
        } else if (Utility.stringEquals(valueName, "integer")) {
            toReturn = Long.parseLong(value.getTextContent());
        } else if (Utility.stringEquals(valueName, "real")) {
            toReturn = Float.parseFloat(value.getTextContent());
        } else if (Utility.stringEquals(valueName, "true")) {
            toReturn = true;
        } else if (Utility.stringEquals(valueName, "false")) {
            toReturn = false;
        } else if (Utility.stringEquals(valueName, "dict")) {
            PList dict = new PList();
            Element dictElement = (Element) value;
            NodeList allNodes = dictElement.getElementsByTagName("*");
            ArrayList<Node> itemNodes = new ArrayList<Node>();
            for (int i = 0; i < allNodes.getLength(); i++) {
                Node parentNode = allNodes.item(i).getParentNode();
                if (parentNode.isSameNode(value))
                    itemNodes.add(allNodes.item(i));
            }
            Parse(dict, itemNodes);
            toReturn = dict;
        } else if (Utility.stringEquals(valueName, "array")) {
            Element arrayElement = (Element) value;
            toReturn = ParseArray(arrayElement.getChildNodes());
        } else
            throw new IllegalArgumentException("Unsupported");
        return toReturn;
    }
}
