/*
 * Transfer object contract exposing an untyped identifier and a text description.
 */
package integration.dto;

public interface ITransferObject {

  public Object getId();

  public String getDescription();

  public void setId(Object id);

  public void setDescription(String description);

}
