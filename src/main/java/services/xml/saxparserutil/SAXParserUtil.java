package services.xml.saxparserutil;

import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import services.xml.saxparserutil.exceptions.SAXParserUtilException;

public class SAXParserUtil {

	/**
	 * Gets a handler and returns it's XMLReader
	 * @param handler - the handler to parse with.
	 * @return the XMLReader.
	 */
	public static XMLReader initSAX(ContentHandler handler)
			throws SAXParserUtilException {

		XMLReader xmlSAXReader = null;

		try {
			// A new factory and reader are built on every call, so each parse gets its own reader
			// bound to the given handler.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Both external general and parameter entities are switched off; a parser that does
			// not support either feature makes setFeature throw, and that is wrapped below.
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xmlSAXReader = spf.newSAXParser().getXMLReader();
			xmlSAXReader.setContentHandler(handler);

			return xmlSAXReader;

		} catch (Exception ex) {
			throw new SAXParserUtilException(ex);
		}
	}

	/**
	 * Runs a standard SAX parsing from a well formed xml document.
	 * @param xmlContent - a String that represents an xml document. 
	 * @param handler - the handler to use on the parser.
	 * @throws SAXParserUtilException
	 */
	public static void startSAXParseFromContent(String xmlContent,
			ContentHandler handler) throws SAXParserUtilException {

		// A character stream is passed, so any encoding named in the XML declaration is not used
		// for decoding. A null xmlContent throws NullPointerException unwrapped, since this call
		// sits outside any try.
		startSAXParse(new InputSource(new CharArrayReader(xmlContent
				.toCharArray())), handler);
	}

	/**
	 * Runs the SAX parsing from a well formed xml file.
	 * @param xmlFilePath - a String that represents a file path that contains a well formed xml document. 
	 * @param handler - the handler to use on the parser.
	 * @throws SAXParserUtilException
	 */
	public static void startSAXParseFromFile(String xmlFilePath,
			ContentHandler handler) throws SAXParserUtilException {

		FileInputStream fis = null;
		try {

			fis = new FileInputStream(new File(xmlFilePath));

			startSAXParse(new InputSource(fis), handler);

		} catch (Exception e) {
			// Failures from startSAXParse arrive already wrapped, so they get wrapped a second
			// time here.
			throw new SAXParserUtilException(e);
		} finally {

			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					throw new SAXParserUtilException(e);
				}
			}
		}
	}

	/**
	 * Runs the SAX parsing on a given InputSource.
	 * @param is - the InputSource.
	 * @param handler - the handler to use on the parser.
	 * @throws SAXParserUtilException
	 */
	public static void startSAXParse(InputSource is, ContentHandler handler)
			throws SAXParserUtilException {
		
		try {
			initSAX(handler).parse(is);
		} catch (Exception ex) {
			throw new SAXParserUtilException(ex);
		}
	}

	/**
	 * Converts a String representation of an xml document to an InputSource. 
	 * @param content - the String representation.
	 * @return the InputSource.
	 */
	public static InputSource getInputSource(String content) {

		return new InputSource(new CharArrayReader(content.toCharArray()));
	}

}
