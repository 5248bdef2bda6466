// Stand-in for the cast companion library's NoConnectionException (no cast device here).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
}
