/*
 * Checks permissions in an int bit mask: a bit position's value is 2 to that power.
 */
package services.authoriz;

public abstract class BasePermissionable implements IPermissionable {

    @Override
    public boolean hasPermission(int allowedPermsValue, PermissionType permType) {
        return hasPermission(allowedPermsValue, permType.getBitPos());
    }

    @Override
    public boolean hasPermission(int allowedPermsValue, int permBitPos) {
        int permValue = findPermisionValue(permBitPos);
        // True only when every bit of the permission is set. Example: allowed 5 (binary 101) and
        // position 2 give value 4, and 5 & 4 = 4, so true; position 1 gives 2, and 5 & 2 = 0, so
        // false.
        return new Integer(allowedPermsValue & permValue).equals(permValue);
    }

    @Override
    public int findPermisionValue(PermissionType permType) {
        return findPermisionValue(permType.getBitPos());
    }

    @Override
    public int findPermisionValue(int permBitPos) {
        return new Double(Math.pow(2, permBitPos)).intValue();
    }
}
