/*
 * Single-method callback that is handed a SwipeMenu to set up.
 */
package com.briverex.nhzwt.ui;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
