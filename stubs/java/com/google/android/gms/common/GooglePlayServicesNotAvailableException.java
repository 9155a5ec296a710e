// Stand-in for Google Play services' exception for a device without Play services (Play services
// are not served).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
