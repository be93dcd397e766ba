/*
 * Checks the XML helpers on one small library document that has two books, a namespaced attribute
 * and an escaped ampersand. The areas covered are DOM reading, XPath, saving and clearing, SAX and
 * StAX extraction, regex group capture, schema validation, and the SAX handler with nested tags
 * and dump files. The expected strings fix how each reader treats markup and entities, so any
 * change to the output format shows up here.
 */
package services.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.xml.validation.Schema;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import services.xml.saxparserutil.SAXParserUtil;
import services.xml.saxparserutil.exceptions.SAXParserUtilException;
import services.xml.saxparserutil.handlers.XMLHandler;

/**
 * Job 15: DOM, SAX and StAX reads, XPath, regex groups, schema validation and the SAX handler
 */
class XMLManagerTest {

    /**
     * The same document feeds the DOM, SAX and StAX tests. x:lang checks prefixed attribute names
     * and &amp; checks entity handling.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><library xmlns:x=\"urn:x\">"
            + "<book id=\"1\" x:lang=\"en\"><title>Java</title><author>Ann</author></book>"
            + "<book id=\"2\" x:lang=\"pt\"><title>XML &amp; you</title><author>Bo</author></book></library>";

    @TempDir
    File dir;

    @Test
    void domReadsWritesAndXPath() throws Exception {
        Document doc = XMLManager.initDOM(XML);
        // DOM text comes back with the entity decoded.
        assertArrayEquals(new String[]{"Java", "XML & you"}, XMLManager.getElementValues(doc, "title"));
        assertArrayEquals(new String[]{"1", "2"}, XMLManager.getAttributeValues(doc, "book", "id"));
        // Without an element name, every element is visited in document order (library, book,
        // title, author, book, title, author), with null where there is no id.
        assertArrayEquals(new String[]{null, "1", null, null, "2", null, null}, XMLManager.getAttributeValues(doc, "id"));
        // Given true, a fragment with three top-level elements is parsed, and the empty element
        // gives an empty string.
        assertArrayEquals(new String[]{"1", "", "2"}, XMLManager.getElementValues(XMLManager.initDOM("<a>1</a><a/><a>2</a>", true), "a"));
        assertEquals("Bo", new XMLManager().getXPathResult(doc, "/library/book[2]/author"));
        // A numeric XPath result comes back as the text 2.
        assertEquals("2", new XMLManager().getXPathResult(doc, "count(//book)"));

        String path = new File(dir, "saved.xml").getPath();
        assertTrue(XMLManager.saveDOMContent(doc, path));
        assertTrue(XMLManager.getXMLContent(path).contains("<title>Java</title>"));
        // clearNode removes every child of the root element.
        XMLManager.clearNode(doc.getDocumentElement());
        assertEquals(0, doc.getDocumentElement().getChildNodes().getLength());

        // The cast selects the InputSource overload, and null gives an empty document ready for
        // new nodes.
        Document empty = XMLManager.initDOM((InputSource) null);
        empty.appendChild(empty.createElement("root"));
        assertTrue(XMLManager.getDOMContent(empty).contains("<root/>"));
    }

    @Test
    void saxAndStaxReads() throws Exception {
        assertArrayEquals(new String[]{"1", "2"}, XMLManager.getSAXAttrValues("book", "id", XML, false));
        // SAX returns each element's markup with its tags and keeps the entity escaped, unlike
        // DOM.
        assertArrayEquals(new String[]{"<title>Java</title>", "<title>XML &amp; you</title>"}, XMLManager.getSAXElementValues("title", XML, false)[0]);
        // Semicolon-separated names give one array per name, in the order they are named.
        String[][] both = XMLManager.getSAXElementValues("title;author", XML, false);
        assertArrayEquals(new String[]{"<author>Ann</author>", "<author>Bo</author>"}, both[1]);
        assertArrayEquals(new String[]{"<a>1</a>", "<a>2</a>"}, XMLManager.getSAXElementValues("a", "<a>1</a><a>2</a>", true)[0]);
        assertArrayEquals(new String[]{"x"}, XMLManager.getSAXAttrValues("a", "k", "<a k=\"x\"/>", true));

        // Attributes are matched by their prefixed name.
        assertArrayEquals(new String[]{"en", "pt"}, XMLManager.getStAXAttrValues("book", "x:lang", XML, false));
        Map<String, Collection<String>> values = XMLManager.getStAXElementValues("book;title", XML, false);
        // StAX rebuilds start tags with a space before the closing bracket, and an element's value
        // is its inner content.
        assertEquals("<title >Java</title><author >Ann</author>", values.get("book").iterator().next());
        assertEquals(Arrays.asList("Java", "XML &amp; you"), values.get("title"));
        // The inner n closes first, so its value x is stored before the outer one.
        assertEquals(Arrays.asList("x", "<n >x</n>"), XMLManager.getStAXElementValues("n", "<n><n>x</n></n>", true).get("n"));
        // An empty element with attributes is written back as a pair of start and end tags.
        assertEquals(Arrays.asList("<p a=\"1\" b=\"2\" ></p>"), XMLManager.getStAXElementValues("o", "<o><p a=\"1\" b=\"2\"/></o>", true).get("o"));

        // Each of the three matches gives its digit group, not its letter, which yields 1, 22 and
        // 333.
        assertArrayEquals(new String[]{"1", "22", "333"}, XMLManager.getGroupMatches("a1b22c333", "([a-z])(\\d+)"));
    }

    @Test
    void schemaValidation() throws Exception {
        Schema schema = XMLManager.loadSchema(XMLManager.getInputSource("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:element name=\"n\" type=\"xs:int\"/></xs:schema>"));
        XMLManager.validateXml(schema, XMLManager.getInputSource("<n>5</n>"));
        // A type of xs:int rejects the text "five".
        assertThrows(SAXException.class, () -> XMLManager.validateXml(schema, XMLManager.getInputSource("<n>five</n>")));
    }

    @Test
    void saxHandlerNestingTagsAndDumpFiles() throws Exception {
        File file = new File(dir, "in.xml");
        Files.write(file.toPath(), "<r><n>a<n>b</n>c</n><n>d</n></r>".getBytes("UTF-8"));
        XMLHandler handler = new XMLHandler("n");
        SAXParserUtil.startSAXParseFromFile(file.getPath(), handler);
        // Nested elements of the same name give only the outer one, with the inner markup inside
        // it.
        assertArrayEquals(new String[]{"<n>a<n>b</n>c</n>", "<n>d</n>"}, handler.getElementValues().get("n"));
        // The false flag drops the element's own tags from each value.
        handler = new XMLHandler("n", false);
        XMLManager.startSAXParseFromContent("<r><n>a</n><n>d</n></r>", handler);
        assertArrayEquals(new String[]{"a", "d"}, handler.getElementValues().get("n"));
        handler = new XMLHandler("n", false);
        XMLManager.startSAXParseFromContent("<r><n>&lt;a<b>x</b>c</n></r>", handler);
        // Inside a value, entities stay escaped and child markup is kept.
        assertArrayEquals(new String[]{"&lt;a<b>x</b>c"}, handler.getElementValues().get("n"));
        handler = new XMLHandler("a;w");
        XMLManager.startSAXParseFromContent("<w><a k=\"&quot;1&amp;\"><a>x</a></a></w>", handler);
        // Attribute values are escaped again when the markup is rebuilt.
        assertArrayEquals(new String[]{"<w><a k=\"&quot;1&amp;\"><a>x</a></a></w>"}, handler.getElementValues().get("w"));

        String dump = new File(dir, "dump").getPath();
        // Given a path, the handler writes each match to its own file, the first at the path and
        // the next at the path with 1 appended. It keeps no values in memory.
        handler = new XMLHandler("title", dump);
        XMLManager.startSAXParse(XMLManager.getInputSource(XML), handler);
        assertEquals("<title>Java</title>", new String(Files.readAllBytes(new File(dump).toPath()), "UTF-8"));
        assertTrue(new String(Files.readAllBytes(new File(dump + "1").toPath()), "UTF-8").startsWith("<title>XML"));
        assertNull(handler.getElementValues().get("title"));

        // Malformed markup and a missing file both surface as SAXParserUtilException.
        assertThrows(SAXParserUtilException.class, () -> SAXParserUtil.startSAXParseFromContent("<a><b></a>", new XMLHandler("a")));
        assertThrows(SAXParserUtilException.class, () -> SAXParserUtil.startSAXParseFromFile(new File(dir, "missing").getPath(), new XMLHandler("a")));
    }
}
