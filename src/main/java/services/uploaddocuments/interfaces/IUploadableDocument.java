package services.uploaddocuments.interfaces;

/**
 * This interface will provide methods to be implemented by a final bean
 * to be set with uploadable documents.
 *
 * The implementing bean will be set with uploadable document parameters.
 **/
public interface IUploadableDocument {

    /**
     * Setter for documentName property of the Uploadable Document.
     *
     * @param as_documentName String
     */
    public void setDocumentName(String as_documentName);

    /**
     * Getter for documentName property of the Uploadable Document.
     *
     * @return String
     */
    public String getDocumentName();

    /**
     * Setter for documentPath property of the Uploadable Document.
     *
     * @param as_documentPath String
     */
    public void setDocumentPath(String as_documentPath);

    /**
     * Getter for documentPath property of the Uploadable Document.
     *
     * @return String
     */
    public String getDocumentPath();
}
