package integration.ds.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation in order to mark one or more fields from the attrs in the DS entry that will be calculated as keys resulting also in the RDN of the
 * entry. This is similar to @Id + @IdClass JPA annotation
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface RdnKey {
}
