/*
 * Lists the controller method kinds that PersistenceMethodType annotations name.
 */
package integration.annotations;

public enum MethodType {

	FIND_ENTITY,

	FIND_ENTITIES,

	GET_ENTITIES_COUNT;

}
