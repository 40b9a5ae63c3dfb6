/*
 * Declares an empty package-private interface that has no methods.
 */
package com.calnenex.ecg.data;

interface Renderable {

}
