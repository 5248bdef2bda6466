// Stand-in for the Crashlytics kit (Fabric is a server that can't be had here).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * This class has no members and records nothing, unlike the real Crashlytics kit, which reports
 * crashes.
 */
public class Crashlytics extends Kit {
}
