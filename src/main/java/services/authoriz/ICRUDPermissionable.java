/*
 * Adds to IPermissionable one check for each CRUD operation and access to the allowed-permissions
 * mask that those checks read.
 */
package services.authoriz;

public interface ICRUDPermissionable extends IPermissionable {

    public boolean hasPermissionCreate();

    public boolean hasPermissionRead();

    public boolean hasPermissionUpdate();

    public boolean hasPermissionDelete();

    public int getAllowedPermsValue();

    public void setAllowedPermsValue(int allowedPermsValue);
}
