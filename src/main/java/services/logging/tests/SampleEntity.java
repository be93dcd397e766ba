/*
 * Subclass whose logger LogFinder resolves through its superclass SampleEntityAncestor.
 */
package services.logging.tests;

public class SampleEntity extends SampleEntityAncestor {

}
