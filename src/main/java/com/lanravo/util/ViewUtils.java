package com.lanravo.util;

import android.view.View;

/**
 * View lookup helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Returns the view with the given id inside view, or null if there is none.
     */
    public static View byId(View view, int id) {
        return view.findViewById(id);
    }
}
