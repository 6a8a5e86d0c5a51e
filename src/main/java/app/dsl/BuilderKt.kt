package app.dsl

import com.raltetix.commons.capture.vd.EventListener

// The builder block is accepted but not invoked.
private inline fun configure(builder: EventListener.() -> Unit) {
}
