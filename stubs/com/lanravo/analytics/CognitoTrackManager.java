/*
 * Stand-in for the AWS Cognito analytics tracker, which cannot be reached here. It sends nothing
 * over the network: each event goes to the Android log instead.
 */
package com.lanravo.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Records analytics events.
 */
public class CognitoTrackManager {

    /**
     * Writes the event's name, attributes and, when given, metrics to the Android log.
     */
    public void trackEvent(String eventName, Map<String, String> attributes, Map<String, Double> metrics) {
        Log.i("CognitoTrackManager", eventName + " " + attributes + (metrics != null ? " " + metrics : ""));
    }
}
