/*
 * Declares bit-mask permission checks, each addressed by PermissionType or by a raw bit position,
 * plus a maximum mask value.
 */
package services.authoriz;

public interface IPermissionable {

    public boolean hasPermission(int allowedPermsValue, PermissionType permType);

    public boolean hasPermission(int allowedPermsValue, int permBitPos);

    public int getMaxPermsValue();

    public int findPermisionValue(PermissionType permType);

    public int findPermisionValue(int permBitPos);

}
