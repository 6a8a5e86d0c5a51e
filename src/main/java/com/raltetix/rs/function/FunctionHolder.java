package com.raltetix.rs.function;

/**
 * Holds no members and has no shown use.
 */
public final class FunctionHolder {
}
