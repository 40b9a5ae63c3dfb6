/*
 * Defines five integer cursor mode codes as constants shared through an interface.
 */
package com.calnenex.common.cursor;

public interface CursorCodes {
  int CURSOR_MODE_FIRST = 31;
  int CURSOR_MODE_SECOND = 32;
  int CURSOR_MODE_THIRD = 51;
  int CURSOR_MODE_FOURTH = 52;
  int CURSOR_MODE_FIFTH = 53;
}
