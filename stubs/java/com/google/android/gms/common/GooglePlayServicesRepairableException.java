// Stand-in for Google Play services' exception for Play services that need repair (Play services
// are not served).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
