/*
 * Callback taking the parent AdapterView, clicked view, position and row id.
 */
package com.zalvavo.pms.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
