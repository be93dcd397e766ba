package services.xml;

import java.io.File;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import services.xml.saxparserutil.SAXParserUtil;
import services.xml.saxparserutil.exceptions.SAXParserUtilException;
import services.xml.saxparserutil.handlers.XMLHandler;

/**
 * Static helpers for reading, writing and querying XML through DOM, SAX and StAX. Chunk variants
 * wrap a fragment in _wrappertag_ so that it parses as a single document.
 */
public class XMLManager {

    /**
     * @param xmlDoc XML Document
     * @return value String Array
     * @throws Exception Exception
     */
    public static String[] getElementValues(Document xmlDoc,
                                            String elementName) throws Exception {

        String[] values = null;
        try {
            NodeList elements = xmlDoc.getElementsByTagName(elementName);
            values = new String[elements.getLength()];
            for (int i = 0; i < elements.getLength(); i++) {
                // Only the first child node is read. Mixed content such as <a>x<b>y</b></a> yields
                // "x", and an empty element yields "".
                values[i] = elements.item(i).getFirstChild() == null ? "" :
                        elements.item(i).getFirstChild().getTextContent().trim();
            }

            return values;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * @param xmlDoc XML Document
     * @param elementName String
     * @param attrName Attribute Name
     * @return values String Array
     * @throws Exception Exception
     */
    public static String[] getAttributeValues(Document xmlDoc,
                                              String elementName,
                                              String attrName) throws Exception {

        String[] values = null;
        try {
            // A null or "*" element name selects every element, including the root. With a chunk
            // wrapped by initDOM, index 0 is the wrapper element, whose slot is null unless it
            // carries the attribute.
            NodeList elements = elementName != null &&
                                !elementName.trim().equals("*") ?
                                xmlDoc.getElementsByTagName(elementName) :
                                xmlDoc.getElementsByTagName("*");
            // The array has one slot per matched element, in document order. Elements whose
            // attribute is missing or blank leave null at their index, so positions line up with
            // the element list.
            values = new String[elements.getLength()];
            for (int i = 0; i < elements.getLength(); i++) {

                String attrValue =
                    ((Element)elements.item(i)).getAttribute(attrName);
                if (attrValue != null && attrValue.trim().length() > 0) {
                    values[i] = attrValue;
                }
            }

            return values;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * @param xmlDoc XML Document
     * @param attrName Attribute Name
     * @return values String Array
     * @throws Exception Exception
     */
    public static String[] getAttributeValues(Document xmlDoc,
                                              String attrName) throws Exception {
        return getAttributeValues(xmlDoc, "*", attrName);
    }

    /**
     * @param doc Document
     * @return XML as String
     * @throws Exception Exception
     */
    public static String getDOMContent(Document doc) throws Exception {
        try {
            DOMSource ds = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult sr = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer trans = tf.newTransformer();
            // The XML declaration is kept and marked standalone="yes", with indented output.
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
            trans.transform(ds, sr);

            return writer.toString();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * @param doc Document
     * @param xmlPath XML Path
     * @return execution Status
     * @throws Exception Exception
     */
    public static boolean saveDOMContent(Document doc,
                                         String xmlPath) throws Exception {
        try {
            DOMSource ds = new DOMSource(doc);
            StreamResult sr = new StreamResult(new File(xmlPath));
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer trans = tf.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
            trans.transform(ds, sr);

            // Failures surface as exceptions, so this never returns false.
            return true;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * @return DOM Document
     * @throws Exception Exception
     */
    public static Document initDOM(InputSource inputSource) throws Exception {

        org.w3c.dom.Document xmlDOMReader = null;

        try {

            // DocumentBuilderFactory is not namespace aware by default, so getElementsByTagName
            // matches qualified names exactly as written, prefix included.
            final DocumentBuilderFactory dbf =
                DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            final DocumentBuilder db = dbf.newDocumentBuilder();
            if (inputSource != null) {
                xmlDOMReader = db.parse(inputSource);
            } else {
                // A null input source yields a new empty document instead of a parse.
                xmlDOMReader = db.newDocument();
            }

        } catch (Exception ex) {
            throw ex;
        }

        return xmlDOMReader;
    }

    public static org.w3c.dom.Document initDOM(String xmlContent) throws Exception {
        return initDOM(xmlContent, false);
    }

    /**
     * @param xmlContent XML in String format
     * @return DOM Document
     * @throws Exception Exception
     */
    public static org.w3c.dom.Document initDOM(String xmlContent, boolean isXMLChunk) throws Exception {

        StringBuilder sb = new StringBuilder(xmlContent);
        if (isXMLChunk) {
            // The wrapper gives a fragment with several top-level elements a single root and
            // declares the ws prefix for fragments that use it. The wrapper then becomes the
            // document element.
            sb.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><_wrappertag_ xmlns:ws='wrapper:wrapper'>");
            sb.append("</_wrappertag_>");
        }
        InputSource is =
            new InputSource(new java.io.CharArrayReader(sb.toString().toCharArray()));
        // The SAX InputSource ignores this encoding when a character stream is supplied. The text
        // is already decoded characters, so the declared UTF-8 does not affect reading.
        is.setEncoding("UTF-8");

        return initDOM(is);
    }

    /**
     * @param node Node
     */
    public static void clearNode(Node node) {
        while (node.getChildNodes().getLength() > 0) {
            // The child list is live and shrinks on each removal, so the first item is removed
            // repeatedly. Stepping an index forward would skip every other child.
            node.removeChild(node.getChildNodes().item(0));
        }
    }

    /**
     * @param xmlFileURL URL of the XML file
     * @return XML Content
     * @throws Exception Exception
     */
    public static String getXMLContent(String xmlFileURL) throws Exception {

        StringBuilder content = new StringBuilder();
        java.io.InputStreamReader isr = null;
        java.io.BufferedReader br = null;

        try {
            // The argument is opened as a file-system path and read as UTF-8.
            isr =
                    new java.io.InputStreamReader(new java.io.FileInputStream(new java.io.File(xmlFileURL)),
                                                  "UTF-8");
            br = new java.io.BufferedReader(isr);
            for (String line = br.readLine(); line != null; line =
                                br.readLine()) {
                // readLine strips line terminators, so lines are joined with no separator. For
                // example, "<a>\n<b/>" becomes "<a><b/>".
                content.append(line);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                    throw e;
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    throw e;
                }
            }
        }

        return content.toString();
    }

    /**
     * @param element - XML element name which is having the attribute value
     * @param attribute - XML attribute name
     * @param is - Input Source
     * @return - String Array
     * @throws Exception - Exception
     */
    public static String[] getSAXAttrValues(String element, String attribute,
                                            InputSource is) throws Exception {

        String[] attrs = null;

        try {
            XMLHandler handler =
                new XMLHandler(element, true, null, attribute);

            startSAXParse(is, handler);

            attrs = new String[handler.getAttValues().size()];

            for (int i = 0; i < handler.getAttValues().size(); i++) {
                attrs[i] = ((List) handler.getAttValues()).get(i).toString();
            }

        } catch (Exception e) {
            throw e;
        }

        return attrs;
    }

    /**
     * @param element - XML element name which is having the attribute value
     * @param attribute - XML attribute name
     * @param xmlContent - XML Content in String format
     * @return - String Array
     * @throws Exception - Exception
     */
    public static String[] getSAXAttrValues(String element, String attribute,
                                            String xmlContent, boolean isXMLChunk) throws Exception {

        InputSource is = null;
        StringBuilder sb = new StringBuilder(xmlContent);
        if (isXMLChunk) {
            // This wrapper declares no ws prefix, unlike the ones used by initDOM and the
            // element-value readers.
            sb.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><_wrappertag_>");
            sb.append("</_wrappertag_>");
        }

        is =
                new InputSource(new java.io.CharArrayReader(sb.toString().toCharArray()));
        is.setEncoding("UTF-8");


        return getSAXAttrValues(element, attribute, is);
    }

    /**
     * @param element - XML element name which is having the value
     * @param xmlContent - XML Content in String format
     * @return - String Array
     * @throws Exception - Exception
     */
    public static String[][] getSAXElementValues(String element,
                                                 String xmlContent, boolean isXMLChunk) throws Exception {

        InputSource is = null;
        StringBuilder sb = new StringBuilder(xmlContent);
        if (isXMLChunk) {
            sb.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><_wrappertag_ xmlns:ws='wrapper:wrapper'>");
            sb.append("</_wrappertag_>");
        }

        is =
                new InputSource(new java.io.CharArrayReader(sb.toString().toCharArray()));
        is.setEncoding("UTF-8");

        return getSAXElementValues(element, is);
    }

    /**
     * @param element - XML element name which is having the value
     * @param is - Input Source
     * @return - String[][]
     * @throws Exception - Exception
     */
    public static String[][] getSAXElementValues(String element,
                                                 InputSource is) throws Exception {
        
        String[][] elems = null;

        try {

            XMLHandler handler = new XMLHandler(element);
            startSAXParse(is, handler);
            // A ";"-separated list gives one row per name in list order. A single name gives a
            // one-row result.
            if (element.split(";").length > 1) {

                String[] elements = element.split(";");
                // The inner length of 1 has no effect, because each row is replaced by the
                // handler's array for that name.
                elems = new String[elements.length][1];
                for (int i = 0; i < elements.length; i++) {
                    elems[i] =
                            handler.getElementValues().get(elements[i]);

                }
            } else {

                elems =
                        new String[][] { handler.getElementValues().get(element) };
            }
            // Handler resources are released only when parsing succeeds.
            handler.releaseResources();
        } catch (Exception e) {
            throw e;
        }

        return elems;
    }

    public static XMLReader initSAX(ContentHandler handler) throws Exception {
        return SAXParserUtil.initSAX(handler);
    }

    /**
     * @param xmlContent - XML content in String format
     * @param handler - SAX Handler
     * @throws SAXParserUtilException - Exception
     */
    public static void startSAXParseFromContent(String xmlContent,
                                                         ContentHandler handler) throws SAXParserUtilException {
        SAXParserUtil.startSAXParseFromContent(xmlContent, handler);
    }

    /**
     * @param is - Input Source
     * @param handler - SAX Handler
     * @throws SAXParserUtilException - Exception
     */
    public static void startSAXParse(InputSource is,
                                              ContentHandler handler) throws SAXParserUtilException {
        SAXParserUtil.startSAXParse(is, handler);
    }

    /**
     * @param element Element name of the which the attribute value is being read from
     * @param attribute Attribute name of the element
     * @param is Input stream of the XML
     * @return String array which contains all the values of the mentioned attribute
     * @throws XMLStreamException XML stream reader exception
     */
    public static String[] getStAXAttrValues(String element, String attribute, java.io.InputStream is) throws XMLStreamException {

        javax.xml.stream.XMLInputFactory inputFactory = javax.xml.stream.XMLInputFactory.newInstance();
        // External entities are not resolved while streaming.
        inputFactory.setProperty(javax.xml.stream.XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // The stream is decoded as UTF-8 regardless of any declared encoding, matching the bytes
        // produced by getInputStream.
        javax.xml.stream.XMLStreamReader xmlStreamReader = inputFactory.createXMLStreamReader(is, "UTF-8");
        java.util.Collection<String> attributeValues = new java.util.ArrayList<String>();
        while(xmlStreamReader.hasNext()) {
            xmlStreamReader.next();
            // Elements are compared by local name only, and the first next() moves past the
            // START_DOCUMENT state before any check.
            if(xmlStreamReader.isStartElement() && xmlStreamReader.getLocalName().equals(element)) {
                String nameSpaceURIPrefix = null;
                if (!attribute.split(":")[0].equals(attribute)) {
                    nameSpaceURIPrefix = attribute.split(":")[0];
                    attribute = attribute.split(":")[1];
                }
                String attributeValue = xmlStreamReader.getAttributeValue(nameSpaceURIPrefix == null ? null : xmlStreamReader.getNamespaceURI(nameSpaceURIPrefix), attribute);
                // Elements lacking the attribute add nothing, so this result can be shorter than
                // the number of matching elements. The DOM variant instead keeps null gaps.
                if (attributeValue != null) {
                    attributeValues.add(attributeValue);
                }
            }
        }
        xmlStreamReader.close();
        return attributeValues.toArray(new String[0]);
    }

    /**
     * @param element Element name of the which the attribute value is being read from
     * @param attribute Attribute name of the element
     * @param xmlContent XML content in string form to be streamed through. 
     * @return String array which contains all the values of the mentioned attribute
     * @throws java.io.UnsupportedEncodingException Encoding exception of the input xml String's encoding of UTF-8 is not supported. 
     * @throws XMLStreamException XML stream reader exception
     */
    public static String[] getStAXAttrValues(String element, String attribute, String xmlContent, boolean isXMLChunk) throws java.io.UnsupportedEncodingException, XMLStreamException {
        
        java.io.InputStream is = null;
        StringBuilder sb = new StringBuilder(xmlContent);
        if (isXMLChunk) {
            sb.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><_wrappertag_>");
            sb.append("</_wrappertag_>");
        }

        is = getInputStream(sb.toString());
        return XMLManager.getStAXAttrValues(element, attribute, is);
    }

    /**
     * @param element Element name which is having the value
     * @param is Input Stream of the XML
     * @return Map contained the Element to collection of its values, 
     * @throws XMLStreamException XML stream reader exception
     */
    public static java.util.Map<String, java.util.Collection<String>> getStAXElementValues(String element, java.io.InputStream is) throws XMLStreamException {
        
        javax.xml.stream.XMLInputFactory inputFactory = javax.xml.stream.XMLInputFactory.newInstance();
        inputFactory.setProperty(javax.xml.stream.XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        javax.xml.stream.XMLStreamReader xmlStreamReader = inputFactory.createXMLStreamReader(is, "UTF-8");
        java.util.Map<String, java.util.Collection<String>> elementValues = new java.util.HashMap<String, java.util.Collection<String>>();
        // The element argument may list several names separated by ";". Every listed name gets a
        // map entry, so names with no match map to an empty collection rather than being absent.
        java.util.List<String> elementNames = java.util.Arrays.asList(element.split(";"));
        for (String elementName : elementNames) {
            elementValues.put(elementName, new java.util.ArrayList<String>());
        }
        // This is a stack of builders, one per matching element still open. Nested matches of
        // listed names each collect their own inner markup at once.
        java.util.List<StringBuilder> currentReaderElementBuilders = new java.util.ArrayList<StringBuilder>();

        while(xmlStreamReader.hasNext()) {

            xmlStreamReader.next();
            if(xmlStreamReader.isStartElement()) {
                // Start tags are appended before a builder is pushed for this element, so a
                // matched element's own start tag never appears in its value. Example: element "b"
                // over <a><b>x<c k="1"/></b></a> gives "x<c k=\"1\" ></c>".
                if (!currentReaderElementBuilders.isEmpty()) {
                    for (StringBuilder elementStringBuilder : currentReaderElementBuilders) {
                        elementStringBuilder.append("<");
                        String prefix = xmlStreamReader.getPrefix();
                        if (prefix != null && prefix.trim().length() > 0) {
                            elementStringBuilder.append(prefix).append(":");
                        }
                        // QName.toString() renders a namespaced name as "{uri}local", so the local
                        // name is used and the prefix written above stands in for the URI. Every
                        // rebuilt start tag ends with a space before ">".
                        elementStringBuilder.append(xmlStreamReader.getName().toString().contains("{") ? xmlStreamReader.getLocalName() : xmlStreamReader.getName()).append(" ");
                        int attributeCount = xmlStreamReader.getAttributeCount();
                        for (int i = 0; i < attributeCount; i++) {
                            String attributePrefix = xmlStreamReader.getAttributePrefix(i);
                            if (attributePrefix != null && attributePrefix.trim().length() > 0) {
                                elementStringBuilder.append(attributePrefix).append(":");
                            }
                            elementStringBuilder.append(xmlStreamReader.getAttributeName(i));
                            String attributeValue = xmlStreamReader.getAttributeValue(i);
                            if (attributeValue != null) {
                                elementStringBuilder.append("=\"").append(attributeValue.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append("\" ");
                            }
                        }
                        elementStringBuilder.append(">");
                    }
                }
                // Matching is by local name only, so elements from any namespace with that local
                // name are collected.
                if (elementNames.contains(xmlStreamReader.getLocalName())) {
                    currentReaderElementBuilders.add(new StringBuilder());
                }
            } else if(xmlStreamReader.isCharacters())  {
                if (!currentReaderElementBuilders.isEmpty()) {
                    for (StringBuilder elementStringBuilder : currentReaderElementBuilders) {
                        // Only & and < are re-escaped in text, while attribute values above also
                        // escape the double quote. The rebuilt markup stays parseable but may
                        // differ textually from the input.
                        elementStringBuilder.append(xmlStreamReader.getText().replace("&", "&amp;").replace("<", "&lt;"));
                    }
                }
            } else if (xmlStreamReader.isEndElement()) {
                if (elementNames.contains(xmlStreamReader.getLocalName())) {
                    java.util.Collection<String> values = elementValues.get(xmlStreamReader.getLocalName());
                    // The innermost open match is always the last builder, so its value is taken
                    // and popped before the closing tag is appended. Its own end tag is left out,
                    // while enclosing matches still receive it.
                    values.add(currentReaderElementBuilders.get(currentReaderElementBuilders.size() - 1).toString());
                    elementValues.put(xmlStreamReader.getLocalName(), values);
                    currentReaderElementBuilders.remove(currentReaderElementBuilders.size() - 1);
                }
                if (!currentReaderElementBuilders.isEmpty()) {
                    for (StringBuilder elementStringBuilder : currentReaderElementBuilders) {
                        elementStringBuilder.append("</");
                        String prefix = xmlStreamReader.getPrefix();
                        if (prefix != null && prefix.trim().length() > 0) {
                            elementStringBuilder.append(prefix).append(":");
                        }
                        elementStringBuilder.append(xmlStreamReader.getLocalName()).append(">");
                    }
                }
            }
        }
        xmlStreamReader.close();
        return elementValues;
    }

    /**
     * @param element Element name which is having the value
     * @param xmlContent XML content in string form to be streamed through. 
     * @return Map contained the Element to collection of its values, 
     * @throws java.io.UnsupportedEncodingException Encoding exception of the input xml String's encoding of UTF-8 is not supported. 
     * @throws XMLStreamException XML stream reader exception
     */
    public static java.util.Map<String, java.util.Collection<String>> getStAXElementValues(String element, String xmlContent, boolean isXMLChunk) throws java.io.UnsupportedEncodingException, XMLStreamException {

        java.io.InputStream is = null;
        StringBuilder sb = new StringBuilder(xmlContent);
        if (isXMLChunk) {
            sb.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><_wrappertag_ xmlns:ws='wrapper:wrapper'>");
            sb.append("</_wrappertag_>");
        }

        is = getInputStream(sb.toString());
        return XMLManager.getStAXElementValues(element, is);
    }
    
    public static java.io.InputStream getInputStream(String content) throws java.io.UnsupportedEncodingException {
        return new java.io.ByteArrayInputStream(content.getBytes("UTF-8"));
    }
    public static org.xml.sax.InputSource getInputSource(String content) {
        return SAXParserUtil.getInputSource(content);
    }
    public static String[] getGroupMatches(String target, String regex) {
        
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex);
        java.util.regex.Matcher matcher = pattern.matcher(target);
        java.util.Collection<String> groups = new java.util.ArrayList<String>();

        // Each match contributes only its last capturing group. Regex "(a)(b)" over "abab" gives
        // ["b", "b"], and a regex without groups gives whole matches because groupCount() is 0. A
        // last group that did not take part in a match adds null.
        while(matcher.find())
            groups.add(matcher.group(matcher.groupCount()));

        return groups.toArray(new String[0]);
    }
    public Object getXPathResult(Document doc, String xpathExpression) 
            throws Exception{
        XPathFactory xPathFactory = XPathFactory.newInstance();
        // Create XPath  
        XPath xPath = xPathFactory.newXPath();

        // Create XPathExpression object
        XPathExpression xPathExpression = xPath.compile(xpathExpression);
        // Evaluate expression result on XML document
        Object result = xPathExpression.evaluate(doc);      
           
        return result;
    }

    /**
     * @param schema Schema to validate against
     * @param xmlInputSource Input Source of the XML
     * @throws org.xml.sax.SAXException validation or parse error
     * @throws java.io.IOException read error
     */
    public static void validateXml(javax.xml.validation.Schema schema, InputSource xmlInputSource) throws org.xml.sax.SAXException, java.io.IOException {       

        // create a Validator instance, which can be used to validate an instance document
        javax.xml.validation.Validator validator = schema.newValidator();

        // validate the input source
        javax.xml.transform.sax.SAXSource source = new javax.xml.transform.sax.SAXSource(xmlInputSource);
        // With no error handler set, the first validation error is thrown as a SAXException.
        validator.validate(source);      

    }

   public static javax.xml.validation.Schema loadSchema(InputSource xsdInputSource) 
            throws Exception
   {
        // The schema is read as W3C XML Schema (XSD).
        String language = javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI;
        javax.xml.validation.SchemaFactory factory = 
                                javax.xml.validation.SchemaFactory.newInstance(language);
        
        // create schema by reading it from the XSD input source
        return factory.newSchema(new javax.xml.transform.sax.SAXSource(xsdInputSource));
   }

}
