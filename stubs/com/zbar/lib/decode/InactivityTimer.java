/*
 * Stand-in for the zbar-lib demo's InactivityTimer (com.zbar.lib.decode, not on Maven Central). CaptureActivity
 * only declares a field of this type and never creates one, so the class has no members.
 */
package com.zbar.lib.decode;

public final class InactivityTimer {
}
