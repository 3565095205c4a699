package standin;

import java.security.Permission;

/** Installed for one call, turns System.exit into an exception on the calling thread and records its status. */
public class ExitTrap extends SecurityManager {
    public volatile Integer status;

    /**
     * Every other permission is allowed, so installing the trap changes only System.exit.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkExit(int code) {
        // Recorded before throwing, so the status survives even if the caller catches the
        // exception.
        status = code;
        throw new SecurityException("exit " + code);
    }
}
