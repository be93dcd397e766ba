/*
 * The two transaction types a JPA persistence unit can declare.
 */
package integration.enums.jpa;

public enum TRANSACTION_TYPE {

  RESOURCE_LOCAL, JTA;
}
