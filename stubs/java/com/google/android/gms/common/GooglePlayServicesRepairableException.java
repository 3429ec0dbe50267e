// Stand-in for Google Play services' GooglePlayServicesRepairableException (outside SDK, not served here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
