/*
 * Stand-in for Baidu's OCR SDK access token (com.baidu.ocr.sdk.model).
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
