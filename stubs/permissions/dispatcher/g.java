/*
 * Stand-in for PermissionsDispatcher's permission request (permissions.dispatcher, shortened name
 * g): a() goes on and asks for the permissions.
 */
package permissions.dispatcher;

public interface g {
    void a();
}
