package com.dallatec.public_library.basic.view.ecg_dialog;

import android.widget.EditText;

/**
 * EcgDialog 中的一行输入框：标签、输入框、单位
 */
public class EcgDialogET {
    final String label;
    final String value;
    final String hint;
    final String unit;
    /**
     * While this is null, getValue returns the initial value.
     */
    EditText editText;

    /**
     * @param label 标签，也是 EcgDialog.getEditLine() 中的键
     * @param value 初始内容
     * @param hint  输入提示
     * @param unit  输入框后面的单位文字
     */
    public EcgDialogET(String label, String value, String hint, String unit) {
        this.label = label;
        this.value = value;
        this.hint = hint;
        this.unit = unit;
    }

    /**
     * 输入框当前的内容（未显示时为初始内容）
     */
    public String getValue() {
        if (editText != null) {
            return editText.getText().toString();
        }
        // A null initial value reads as empty text, so getValue never returns null.
        return value == null ? "" : value;
    }
}
