package com.lanravo.model;

/**
 * An error object as the server sends it in a response body, e.g. {"message":"Card declined"}.
 */
public class Error {

    /**
     * Text shown to the user.
     */
    public String message;
}
