package integration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Type definition of the methods to be implemented in the {@link IPersistenceController} for the annotated class.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PersistenceMethodType {

	/**
	 * Controller method type
	 * 
	 * @return
	 */
	MethodType value();

}
