package app.dsl

// The builder block is accepted but not invoked.
private inline fun configure(builder: EventListener.() -> Unit) {
}
