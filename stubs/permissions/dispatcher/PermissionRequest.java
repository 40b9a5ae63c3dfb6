/*
 * Stand-in for PermissionsDispatcher's permission request (permissions.dispatcher): proceed()
 * goes on and asks for the permissions.
 */
package permissions.dispatcher;

public interface PermissionRequest {
    /**
     * Unlike PermissionsDispatcher's interface, this one has no cancel().
     */
    void proceed();
}
