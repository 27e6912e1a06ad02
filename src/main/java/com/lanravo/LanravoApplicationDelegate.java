package com.lanravo;

import com.lanravo.analytics.CognitoTrackManager;

/**
 * Holds the application-wide services of the library.
 */
public final class LanravoApplicationDelegate {

    private static CognitoTrackManager sCognitoTrackManager;

    private LanravoApplicationDelegate() {
    }

    /**
     * Returns the one track manager, created on first use.
     */
    public static synchronized CognitoTrackManager getCognitoTrackManager() {
        if (sCognitoTrackManager == null) {
            sCognitoTrackManager = new CognitoTrackManager();
        }
        return sCognitoTrackManager;
    }
}
