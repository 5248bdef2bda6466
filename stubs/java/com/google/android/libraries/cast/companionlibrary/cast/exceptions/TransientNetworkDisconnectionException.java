// Stand-in for the cast companion library's TransientNetworkDisconnectionException (no cast device here).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
}
