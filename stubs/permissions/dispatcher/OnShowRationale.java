/*
 * Stand-in for a PermissionsDispatcher annotation (permissions.dispatcher).
 * Called to explain the permissions before asking (OnShowRationale).
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
    String[] value();
}
