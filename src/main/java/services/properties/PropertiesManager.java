package services.properties;

import java.io.InputStream;
import java.util.Properties;

/**
 * reads properties from a properties file on the classpath. Besides the
 * instance bound to one file, a static function allows reading from any
 * properties file.
 */
public class PropertiesManager {

    /**
     * Null until the constructor runs; the instance lookups always use this name, and null is
     * never checked here.
     */
    private String propertiesFileName = null;

    public PropertiesManager(String fileName) {
	    this.propertiesFileName = fileName;
    }

    /**
     * to get a property value from a properties file
     *
     * @param propertyKey
     *            the key to look up
     * @param propertiesFileName
     *            the classpath resource name of the properties file
     * @return the value for this key in the specified properties file.
     */
    public static String getPropertyValue(String propertyKey, String propertiesFileName) {
	    String propertyValue = null;
	    InputStream propertiesInputStream = null;

	    try {
	        Properties prop = new Properties();

	        propertiesInputStream = PropertiesManager.class.getClassLoader().getResourceAsStream(propertiesFileName);
	        // A missing resource gives a null stream, which load rejects, so an absent file
	        // surfaces as a RuntimeException, not a null result.
	        prop.load(propertiesInputStream);
	        // Null here means the file was read but has no such key.
	        propertyValue = prop.getProperty(propertyKey);
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    } finally {
	        if (propertiesInputStream != null)
		        try {
		            propertiesInputStream.close();
		        } catch (Exception e) {
		            throw new RuntimeException(e);
		        }
	    }
	    return propertyValue;
    }

    public String getPropertyValue(String propertyKey) {
	    return getPropertyValue(propertyKey, this.propertiesFileName);
    }

}
