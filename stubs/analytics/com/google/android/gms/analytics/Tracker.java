/*
 * Stand-in for the Google Analytics tracker of Google Play services, which no registry here
 * serves. The app only holds a reference to it.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
