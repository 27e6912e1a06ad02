package com.lanravo;

import com.google.gson.Gson;

/**
 * Shared objects of the library.
 */
public final class Lanravo {

    /**
     * The Gson instance that reads the server's JSON bodies.
     */
    public static final Gson GSON = new Gson();

    private Lanravo() {
    }
}
