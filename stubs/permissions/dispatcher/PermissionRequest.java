// Stand-in for PermissionsDispatcher 2.x permissions.dispatcher.PermissionRequest.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
