/*
 * Contract for a directory-service entry whose DN is built from a parent DN and a computed RDN. It
 * also carries object-class names, a set of keys kept unmodified, RDN key field names per entity
 * class, and its attributes as a map or as strings.
 */
package integration.ds;

import java.util.Collection;
import java.util.Map;

public interface IDirectoryServiceEntity {

  public void calculateRdn();

  public String getDn();

  public String getParentDn();

  public void setParentDn(String parentDn);

  public IDirectoryServiceEntity getParentEntity();

  public void setParentEntity(IDirectoryServiceEntity parentEntity);

  public String getRdn();

  public Collection<String> getObjectClasses();

  public void addObjectClass(String objectClassName);

  public boolean deleteObjectClass(String objectClassName);

  public Collection<String> getUnmodifiedKeys();

  public void addUnmodifiedKey(String... keys);

  public boolean deleteUnmodifiedKeys(String... keys);

  public Collection<String> getRdnKeyFieldNames(Class entityClass);

  public Collection<String> getAttributesAsStrings();

  public Map<String, Object> getAttributes();

}
