// Stand-in for Google Cast's ApplicationMetadata (Play services, not available here).
package com.google.android.gms.cast;

public final class ApplicationMetadata {
}
