package integration.ds.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to set more than one key in DS. On the RdnKey element this will be the N number of keys if objectClass RDN similar to
 * {@link javax.persistence.IdClass}
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface AttributeKeys {

  // Each element names one directory attribute keyed from the annotated field.
  AttributeKey[] value();

}
