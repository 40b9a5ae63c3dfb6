/*
 * Supplies the constant 0 through a package-private instance method.
 */
package com.calnenex.test;

public class ZeroProvider {

    int getZero(){
            return 0;
    }

}
