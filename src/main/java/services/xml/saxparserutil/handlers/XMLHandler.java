package services.xml.saxparserutil.handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import services.xml.saxparserutil.exceptions.SAXParserUtilException;

/**
 * A Simple Handler for the SAX parsing process. 
 *
 */
public class XMLHandler extends DefaultHandler {

	/**
	 * Raw collection of attribute values in document order.
	 */
	private Collection attValues = new ArrayList();
	// att to extract
	private String attribute = null;

	private Map<String, String[]> elementValuesHashMap = new HashMap<String, String[]>();
	private Map<String, Element> elementTypesHashMap = new HashMap<String, Element>();

	/**
	 * Keyed by the element name exactly as split from elementNames; holds the base dump path for
	 * that element.
	 */
	private Map<String, File> elementDumpFilesHashMap = new HashMap<String, File>();
	
	// qName
	private String currentElementName = null;
	// default value = true
	private boolean includeGivenElementsInValue = true;

	/**
	 * Just receives different elements names <elementNames>, params are seperated by semicolons ';', 
	 * anything else will be added to the searched xml elements name.
	 * Register these elements to start collecting there values.
	 * By default elements  will not be dumped to files
	 * No attributes names should be specified.
	 * Default behavior is to include the xml elements in the collected values.
	 * @param elementNames - String representation of the xml elements separated by semicolons that should be collected.
	 */
	public XMLHandler(String elementNames) {
		this(elementNames, true, null, null);
	}
	
	/**
	 * Receives 2 params:
	 * 1) The different elements' names <elementNames>, params are seperated by semicolons ';', 
	 * anything else will be added to the searched xml elements name,
	 * the number of elements must match the number of dump files that will be specified.
	 * 2) A representation of the dumpfiles (of elements values that should be dumped into files).
	 * They are seperated by a semicolon ';' while the indexes of the files match
	 *  the indexes of the requested elements. 
	 * Default behavior is to include the xml elements in the collected values.
	 * @param elementNames - String representation of the xml elements separated by semicolons that should be collected.
	 * @param dumpFileNames - String representation of the file paths separated by semicolons that the xml elements should be dumped in.
	 */
	public XMLHandler(String elementNames, String dumpFileNames) {
		this(elementNames, true, dumpFileNames, null);
	}
	
	/**
	 * Receives 2 params:
	 * 1) The different elements' names <elementNames>, params are seperated by semicolons ';', 
	 * anything else will be added to the searched xml elements name.
	 * 2) A boolean - if true, the elements themselves will be included in the collected values, false otherwise
	 * By default elements  will not be dumped to files
	 * No attributes names should be specified.
	 * @param elementNames - String representation of the xml elements separated by semicolons that should be collected.
	 * @param includeGivenElementsInValue - boolean, true to include the given xml elements in the collected values, false otherwise.
	 */
	public XMLHandler(String elementNames, boolean includeGivenElementsInValue) {
		this(elementNames, includeGivenElementsInValue, null, null);
	}
	
	/**
	 * Receives 4 params (for advanced use):
	 * 1) The different elements' names <elementNames>, params are seperated by semicolons ';', 
	 * anything else will be added to the searched xml elements name.
	 * 2) A boolean - if true, the elements themselves will be included in the collected values, false otherwise.
	 * Can (optionally) receive a representation of the dumpfiles (of elements values that should be dumped into files).
	 * They are seperated by a semicolon ';' while the indexes of the files match
	 *  the indexes of the requested elements.
	 * Can (optionally) receive the name of an attribute that should be collected from the xml element as well;
	 * it is only used when a single element is requested.
	 * @param elementNames - String representation of the xml elements separated by semicolons that should be collected.
	 * @param includeGivenElementsInValue - boolean, true to include the given xml elements in the collected values, false otherwise.
	 * @param dumpFileNames - String representation of the file paths separated by semicolons that the xml elements should be dumped in.
	 * @param attribute - the name of an attribute that should be collected for the xml element, ignored when more than one
	 * element is requested.
	 */
	public XMLHandler(String elementNames, boolean includeGivenElementsInValue, String dumpFileNames, String attribute) {
		// Java's split drops trailing empty strings, so "a;b;" yields two names. Names are not
		// trimmed, so " b" only matches a qName with that leading space. Duplicate names collapse
		// into one map entry.
		String[] elements = elementNames.split(";");
		String[] dumpFiles = dumpFileNames != null ? dumpFileNames.split(";") : new String[0];
		for (int i = 0; i < elements.length; i++) {
			Element el = new Element(elements[i]);
			elementTypesHashMap.put(el.getName(), el);
		}
		
		// Dump paths are paired with element names by index; a blank entry, as in "x;;z", leaves
		// the element at that index undumped.
		for (int i = 0; i < dumpFiles.length; i++) {
			if (dumpFiles[i].trim().length() != 0) {
				File file = new File(dumpFiles[i]);
				
				if (elements[i] != null) {
					elementDumpFilesHashMap.put(elements[i], file);
					if (file.exists()) {
						// dumpInFile appends, so a leftover file is removed up front to keep
						// earlier output out of it.
						file.delete();
					}
				}
			}
		}
		
		// The attribute is kept only when exactly one distinct name is registered; "a;a" still
		// counts as one.
		if (elementTypesHashMap.size() > 1) {
			this.attribute = null;
		} else {
			this.attribute = attribute;
		}
		
		this.includeGivenElementsInValue = includeGivenElementsInValue;
	}

	/**
	 * Gets the name of the attribute
	 * the handler is currently searching for within the requested element.  
	 * @return - the name of the attribute that should be collected for the xml element, or null if none.
	 */
	public String getAttribute() {
		return attribute;
	}
	
	/**
	 * Gets all the collected values of a single attribute from all the requested elements (if an attribute was specified at the constructor of the handler).
	 * Important: The order in which the elements exist in the document is kept.
	 * @return the collected values of a single attribute from all the requested elements if an attribute was specified at the constructor of the handler.
	 */
	public Collection getAttValues() {
		return attValues;
	}
	
	/**
	 * Returns the elements values collected by the handler, all the indexes of the array indicate the appearance 
	 * of the value for an elementName in 
	 * <br/>
	 * ascending order from small to big.
	 * <br/>
	 * Important: The order in which the elements exist in the document is kept.  
	 * @return All the values of requested elements separated into indexes anchored by the elements names.
	 */
	public Map<String, String[]> getElementValues() {
		return elementValuesHashMap;
	}
	
	/**
	 * Gets the names requested for the handler to search for (in the current parsing). 
	 * @return the names requested for the handler to search for (in the current parsing) where params are seperated by semicolons ';'.
	 */
	public String getElementNames() {
		// Names come out in HashMap iteration order, which need not match the order given to the
		// constructor.
		StringBuilder name = new StringBuilder();
		Collection<Element> elements = elementTypesHashMap.values();

		for (Element element : elements) {
			name.append((name.length() == 0 ? element.getName() : (";" + element
					.getName())));
		}

		return name.toString();
	}

	/**
	 * Allows the XMLHandler to clean up resources for reuse.
	 */
	public void releaseResources() {
		// The dump files and the include flag are kept. Element types are emptied, so a later
		// parse with this handler matches no element.
		this.attValues = new ArrayList();
		this.attribute = null;
		this.elementValuesHashMap = new HashMap<String, String[]>();
		elementTypesHashMap.clear();
		this.elementTypesHashMap = new HashMap<String, Element>();
		this.currentElementName = null;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// uri - Namespace
		// localName - local name (if applicable)
		// qName - qualified name (if namespaces are applied/ qualified XNAMES - prefixed)

		try {

		this.currentElementName = qName;

		Collection<Element> elements = elementTypesHashMap.values();

		// Every registered element is checked, so overlapping elements each build their own copy
		// of the same markup.
		for (Element element : elements) {
			// set whether a name element family was read
			// allows us to manage the inner XML elements values that also were
			// searched for
			if (qName.equals(element.getName())) {
				if (this.attribute != null) {
					// Recorded for every start of the element, nested ones included; SAX returns
					// null for an absent attribute, so a null entry is added then.
					attValues.add(atts.getValue(this.attribute));
				}

				// A start with the same name while this element is already open is a nested copy;
				// the counter lets endElement find the matching outer close.
				if (element.isRead()) {
					// is a inner XML element
					element.setInnerCounter(element.getInnerCounter() + 1);
				}

				element.setRead(true);
			}

			// Once an element is open, every descendant start tag is rebuilt into its value, not
			// just the element's own tag.
			if (element.isRead()) {
				// means the current xml element is one that we need to read
				// => therefore we need to add it to our String representation
				element.getValue().append("<").append(qName);
				// we also add the attributes that come with this element for
				// reconstruction pleasure XD
				for (int i = 0; i < atts.getLength(); i++) {
					// Attribute values are re-escaped so the rebuilt markup stays parseable; '>'
					// is left as is.
					element.getValue().append(" ").append(atts.getQName(i))
							.append("=\"").append(atts.getValue(i).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append("\"");
				}
				element.getValue().append(">");

			}
		}
		} catch (Exception e) {
			if (e instanceof SAXParseException) {
				throw (SAXParseException) e;
			} else {
				// SAXException is the only checked type these callbacks may throw, so I/O and dump
				// failures are wrapped here with no message or locator.
				throw new SAXParseException(null, null, e);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		try {
		// uri - Namespace
		// localName - local name (if applicable)
		// qName - qualified name (if namespaces are applied/ qualified XNAMES - prefixed)
		currentElementName = qName;

		Collection<Element> elements = elementTypesHashMap.values();

		for (Element element : elements) {
			if (element.isRead()) {

				// The closing tag goes into the value before the name check, so descendant and
				// nested closes are kept.
				element.getValue().append("</").append(qName).append(">");

				if (qName.equals(element.getName())) {
					// if this issnt the last inner one -> othe index will remain 0
					// so its safe to check the inner index
					if (element.getInnerCounter() > 0) {
						// we're seeking an ending of inner xml element - we'll
						// wait until this inner counter is back 0
						// that way we ONLY treat the beginning and ending of
						// xml elements we're interested about (the actual
						// element + potential nested versions of itself )
						// so ignore til we have a counter ready
						element.setInnerCounter(element.getInnerCounter() - 1);
						continue;
					}

					// Reached only for the outermost close; the element stops collecting until its
					// next start.
					element.setRead(false);
					// dump the collected value into the element's file
					if (elementDumpFilesHashMap.containsKey(element.getName())) {
						
						// The first occurrence goes to the given path and later ones to the path
						// with the count appended: "out.xml", then "out.xml1", then "out.xml2".
						if (element.getFileCounter() == 0) {
							
							dumpInFile(elementDumpFilesHashMap.get(element.getName()), element.getValue());
						} else {
							dumpInFile(new File(elementDumpFilesHashMap.get(element.getName()).getPath() + element.getFileCounter()),
									element.getValue());
						}
						
						element.setFileCounter(element.getFileCounter() + 1);
						// The next numbered file is cleared ahead of time for the same reason:
						// writes always append.
						File tempNextFile = new File(elementDumpFilesHashMap.get(element.getName()).getPath()+ element.getFileCounter());
						
						// if this file exists for some reason, delete she!
						if (tempNextFile.exists()) {
							tempNextFile.delete();
						}
						
						element.getValue().delete(0, element.getValue().length());
						// Dumped occurrences are never added to the element values map.
						continue;
					}
					
					// returns TOP xml rep only if needed
					if (!includeGivenElementsInValue) {

						// Strips the outer tags by cutting from the first '>' to the last '<'; for
						// <a x="1"><b>t</b></a> this leaves <b>t</b>.
						String valueToAdd = element.getValue().substring(
								element.getValue().indexOf(">") + 1,
								element.getValue().lastIndexOf("<"));
						addToValues(element.getName(), valueToAdd);

					} else {
						addToValues(element.getName(), element.getValue()
								.toString());
					}
					
					
					// Cleared so the next occurrence starts empty instead of carrying this one's
					// markup.
					element.getValue().delete(0, element.getValue().length());
					
				}
			}
		}
		
		} catch (Exception e) {
			if (e instanceof SAXParseException) { 
				throw (SAXParseException) e;
			} else {
				throw new SAXParseException(null, null, e);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		try {
		// The parser may split one text node across several calls; each chunk is appended in turn.
		super.characters(ch, start, length);
 
		Collection<Element> elements = elementTypesHashMap.values();

		for (Element element : elements) {

			if (element.isRead()) {

					// encode the characters that are special in xml syntax
					String s = new StringBuilder().append(ch, start, length).toString();
					for (int i = 0; i < s.length(); i++) {
						char c = s.charAt(i);
						// Escaping keeps the collected value well-formed when read back as XML,
						// for example a&b becomes a&amp;b.
						switch (c) {
							case '<':
								element.getValue().append("&lt;");
								break;
							case '>':
								element.getValue().append("&gt;");
								break;
							case '&':
								element.getValue().append("&amp;");
								break;
							case '"':
								element.getValue().append("&quot;");
								break;
							default:
								element.getValue().append(c);
						}
					}

					// For dumped elements the buffer, including any pending start tags, is written
					// out on every chunk and then cleared, so only a small part of the element
					// stays in memory.
					if (elementDumpFilesHashMap.containsKey(element.getName())) {
						if (element.getFileCounter() == 0) {
							dumpInFile(elementDumpFilesHashMap.get(element.getName()),element.getValue());
						} else {
							dumpInFile(new File(elementDumpFilesHashMap.get(element.getName()).getPath() + element.getFileCounter()),
									element.getValue());
						}

						element.getValue().delete(0, element.getValue().length());
					}
			}
		}
		} catch (Exception e) {
			if (e instanceof SAXParseException) {
				throw (SAXParseException) e;
			} else {
				throw new SAXParseException(null, null, e);
			}
		}
	}

	/**
	 * Adds values to the collection for the name
	 * @param name - name of the element to add the value to
	 * @param valueToAdd - the value to add.
	 */
	private void addToValues(String name, String valueToAdd) {
		if (elementValuesHashMap.get(name) == null) {
			elementValuesHashMap.put(name, new String[] { valueToAdd });
		} else {
			// ok there already are values...
			String[] oldValues = elementValuesHashMap.get(name);
			// Each add copies the whole array into one a slot longer, keeping document order with
			// the newest value last.
			String[] newValues = new String[oldValues.length + 1];

			System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
			newValues[newValues.length - 1] = valueToAdd;

			elementValuesHashMap.put(name, newValues);// replace old value
		}
	}

	/**
	 * Dumps a given value to a given file.
	 * @param dumpFile - the file to dump the value to.
	 * @param value - the value to dump.
	 */
	private void dumpInFile(File dumpFile, StringBuilder value) throws SAXParserUtilException {
		
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		
	    try {
	    	
	    	// Opened in append mode: every call adds to the file, which is why dump files are
	    	// deleted before first use.
	    	fos = new FileOutputStream(dumpFile, true);
	    	osw = new OutputStreamWriter(fos, "UTF-8");
	        osw.append(value);
	        osw.flush();
	        
	    } catch (Exception e) {
	    	throw new SAXParserUtilException(e); 
	    } finally {
	    	if (osw != null) {
	    		try {
	    			osw.close();
	    		} catch (Exception e) {
	    			throw new SAXParserUtilException(e); 
	    		}
	    	}
	    	
	    	if (fos != null) {
	    		try {
	    			fos.close();
	    		} catch (Exception e) {
	    			throw new SAXParserUtilException(e); 
	    		}
	    	}
	    }
	}
	
	/**
	 * A structure that describes an Element in the document. 
	 *
	 */
	protected class Element {

		// Fields
		private boolean read;
		/**
		 * Counts open nested copies inside the outermost one; 0 means only the outer element is
		 * open.
		 */
		private int innerElementCounter;
		/**
		 * Number of occurrences dumped so far; also the numeric suffix for the next dump file.
		 */
		private int fileCounter;
		/**
		 * Holds markup not yet dumped or stored; cleared after each dump or completed occurrence.
		 */
		private StringBuilder value;
		private String name;

		/**
		 * Constructor
		 * Receives a name for the Element and creates it.
		 * @param name - the name for the Element.
		 */
		public Element(String name) {
			read = false;
			innerElementCounter = 0;
			fileCounter = 0;
			value = new StringBuilder();
			this.name = name;
		}

		/**
		 * Gets the counter for the number of times this element was found inside another element of the same type.
		 * @return the counter for the number of times this element was found inside another element of the same type.
		 */
		public int getInnerCounter() {
			return innerElementCounter;
		}

		/**
		 * Updates the counter for the number of times this element was found inside another element of the same type.
		 * @param innerCounter - updated counter for the number of times this element was found inside another element of the same type.
		 */
		public void setInnerCounter(int innerCounter) {
			innerElementCounter = innerCounter;
		}

		/**
		 * Gets the counter for the number of files this element wrote its values to.
		 * @return the counter for the number of files this element wrote its values to.
		 */
		public int getFileCounter() {
			return fileCounter;
		}

		/**
		 * Updates the counter for the number of files this element wrote its values to.
		 * @param fileCounter - the updated counter for the number of files this element wrote its values to.
		 */
		public void setFileCounter(int fileCounter) {
			this.fileCounter = fileCounter;
		}

		/**
		 * Gets a boolean indicating whether this element is currently read by the parser.
		 * @return a boolean indicating whether this element is currently read by the parser.
		 */
		public boolean isRead() {
			return read;
		}

		/**
		 * Updates the indicator whether this element is currently read by the parser.
		 * @param isRead - the indicator whether this element is currently read by the parser.
		 */
		public void setRead(boolean isRead) {
			read = isRead;
		}

		/**
		 * Gets the value for this element.
		 * @return the value for this element.
		 */
		public StringBuilder getValue() {
			return value;
		}

		/**
		 * Gets the name of this element.
		 * @return the name of this element.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Updates the name of this element.
		 * @param name - the updated name.
		 */
		public void setName(String name) {
			this.name = name;
		}
	}

}
