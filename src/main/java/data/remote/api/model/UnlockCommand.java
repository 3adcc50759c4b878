package data.remote.api.model;

/** A request for a Noke unlock command, built from the lock's session (hex). */
public class UnlockCommand {

    private String lockId;
    private String session;
    private int commandCode;

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setCommandCode(int commandCode) {
        this.commandCode = commandCode;
    }
}
