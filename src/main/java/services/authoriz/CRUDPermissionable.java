/*
 * Holds one allowed-permissions mask and answers each CRUD check by testing the matching
 * PermissionType bit against it.
 */
package services.authoriz;

public class CRUDPermissionable extends BasePermissionable implements ICRUDPermissionable {

    /**
     * Starts at getMaxPermsValue(), which is 15, so a new instance grants all four CRUD
     * permissions until a smaller value is set.
     */
    private int allowedPermsValue = getMaxPermsValue();

    @Override
    public boolean hasPermissionCreate() {
        return hasPermission(allowedPermsValue, PermissionType.CREATE);
    }

    @Override
    public boolean hasPermissionRead() {
        return hasPermission(allowedPermsValue, PermissionType.READ);
    }

    @Override
    public boolean hasPermissionUpdate() {
        return hasPermission(allowedPermsValue, PermissionType.UPDATE);
    }

    @Override
    public boolean hasPermissionDelete() {
        return hasPermission(allowedPermsValue, PermissionType.DELETE);
    }

    @Override
    public int getMaxPermsValue() {
        // 2^4 - 1 = 15, binary 1111, which sets one bit for each PermissionType position from 0 to
        // 3.
        return new Double(Math.pow(2, 4)).intValue() - 1;
    }

    @Override
    public int getAllowedPermsValue() {
        return allowedPermsValue;
    }

    @Override
    public void setAllowedPermsValue(int allowedPermsValue) {
        // Values above 15 are clamped to 15, so 20 is stored as 15. Values of 15 or less,
        // negatives included, are stored unchanged.
        this.allowedPermsValue = new Integer(allowedPermsValue).compareTo(getMaxPermsValue()) <= 0 ? allowedPermsValue : getMaxPermsValue();
    }

}
