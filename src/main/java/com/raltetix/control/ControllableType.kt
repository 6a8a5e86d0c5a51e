package com.raltetix.control

/**
 * Which path a Controllable injects through.
 */
enum class ControllableType {
    /** the privileged helper (com.raltetix.rsperm), which holds the system rights to inject */
    RSPERM
}
