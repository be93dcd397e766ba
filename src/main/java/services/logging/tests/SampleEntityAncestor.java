package services.logging.tests;

/**
 * in the absence of a mapping for this class, sample entities are mapped to the System Logger key. Once it is registered, the
 * parent-child relationship lets the ancestor's mapping key be found for its descendants.
 */
public class SampleEntityAncestor {

}
