/*
 * Declares an empty package-private interface without any methods.
 */
package com.calnenex.ecg.print;

interface EcgPrintable {

}
