/*
 * Declares an ElementList subtype with no members of its own, usable wherever an ElementList is
 * expected.
 */
package com.calnenex.ecg.data;

import com.calnenex.paper.ElementList;

public class PaperGraphic extends ElementList {

}
