package com.raltetix.display

import com.raltetix.commons.capture.vd.CaptureInput

/**
 * @param needsUpdate the next frame re-reads the input's size and stretch rate (see applyStretch)
 */
data class ProjectionState(val input: CaptureInput, val needsUpdate: Boolean)
