package data.lock.list.item;

/** One row of the "My Access" list: a lock row plus the permission's time window. */
public class AccessViewModel extends FoundLockViewModel {

    private String permissionInfo;

    public String getPermissionInfo() {
        return permissionInfo;
    }

    public void setPermissionInfo(String permissionInfo) {
        this.permissionInfo = permissionInfo;
    }
}
