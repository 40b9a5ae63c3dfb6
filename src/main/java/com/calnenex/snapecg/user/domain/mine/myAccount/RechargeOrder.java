/*
 * Carries only the user ID for a recharge order.
 */
package com.calnenex.snapecg.user.domain.mine.myAccount;

public class RechargeOrder {

    public String user_id;//用户ID

}
