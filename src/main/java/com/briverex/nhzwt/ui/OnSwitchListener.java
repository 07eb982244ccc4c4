/*
 * Callback that receives a switch's new state, true meaning on.
 */
package com.briverex.nhzwt.ui;

public interface OnSwitchListener {
    public void onSwitched(boolean isSwitchOn);
}
