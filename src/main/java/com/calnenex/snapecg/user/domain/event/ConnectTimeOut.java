/*
 * Has no fields or methods, so an instance carries only its type.
 */
package com.calnenex.snapecg.user.domain.event;

public class ConnectTimeOut {
}
