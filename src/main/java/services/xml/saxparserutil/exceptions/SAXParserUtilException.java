package services.xml.saxparserutil.exceptions;

/**
 * An Exception for the standard possible exceptions a SAX parser can generate.
 */
public class SAXParserUtilException extends Exception {

	/**
	 * Default constructor with no message.
	 */
	public SAXParserUtilException() {
	}

	/**
	 * Constructor with a message
	 * @param msg - the message
	 */
	public SAXParserUtilException(String msg) {

		super(msg);
	}
	
	/**
	 * Constructor that wraps another exception
	 * @param t - the Throwable that is being wrapped.
	 */
	public SAXParserUtilException(Throwable t) {
		
		// Keeps the wrapped exception as the cause; the message is taken from the cause's
		// toString.
		super(t);
	}
	
}
