/*
 * Declares a final class that cannot be instantiated and has no other members.
 */
package com.raltetix.commons.capture.vd;

public final class VirtualDisplayUtils {

    private VirtualDisplayUtils() {}
}
