/*
 * Callback with no arguments and no return value, so a lambda can implement it.
 */
package com.zalvavo.pms.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
