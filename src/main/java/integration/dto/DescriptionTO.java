package integration.dto;

/**
 * Transfer object holding an id and its description, used in lists of values
 */
public class DescriptionTO implements ITransferObject {

  private Object id;
  private String description;

  public DescriptionTO(Object id, String description) {
    this.id = id;
    this.description = description;
  }

  public Object getId() {
    return id;
  }

  public String getDescription() {
    return description;
  }

  public void setId(Object id) {
    this.id = id;
  }

  public void setDescription(String description) {
    this.description = description;
  }

}
