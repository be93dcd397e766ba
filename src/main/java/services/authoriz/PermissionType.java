/*
 * Gives each CRUD operation its own bit position, 0 to 3, in a permission mask.
 */
package services.authoriz;

public enum PermissionType {

    CREATE(0),
    READ(1),
    UPDATE(2),
    DELETE(3);

    private final int bitPos;

    PermissionType(int bitPos) {
        this.bitPos = bitPos;
    }

    public int getBitPos() {
        return bitPos;
    }
}
