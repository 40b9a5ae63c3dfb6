/*
 * Names the two buttons an EcgDialog can report.
 */
package com.dallatec.public_library.basic.view.ecg_dialog;

/**
 * EcgDialog 的按钮
 */
public enum EcgDialogAction {
    POSITIVE,
    NEGATIVE
}
