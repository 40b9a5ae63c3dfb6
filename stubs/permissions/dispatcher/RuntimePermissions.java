/*
 * Stand-in for a PermissionsDispatcher annotation (permissions.dispatcher).
 * Marks a class whose permission methods are dispatched (RuntimePermissions).
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {}
