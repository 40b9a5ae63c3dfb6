/*
 * Stand-in for a PermissionsDispatcher annotation (permissions.dispatcher).
 * Called when the user chose never to be asked again (OnNeverAskAgain).
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    String[] value();
}
