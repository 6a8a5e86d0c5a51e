package com.raltetix.rs.sysinfo;

/**
 * Declares no members.
 */
public final class SysInfoUtils {
}
