/*
 * Holds one permission on a lock: the lock, a start date, an end date and a type. All of them are
 * kept as received, with no parsing or checks.
 */
package data.remote.api.model;

/** A permission on a lock for a period (ISO-8601 dates or "indefinite") and its type ("Owner", ...). */
public class PermissionModel {

    private LockInfo lockInfo;
    private String startDate;
    /**
     * The dates stay strings, and a non-date value such as "indefinite" makes an ISO parser like
     * TimeUtils.format throw, so check for it first.
     */
    private String endDate;
    private String permissionType;

    public LockInfo getLockInfo() {
        return lockInfo;
    }

    public void setLockInfo(LockInfo lockInfo) {
        this.lockInfo = lockInfo;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }
}
