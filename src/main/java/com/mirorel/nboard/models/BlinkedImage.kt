/*
 * Pairs an image file with a match flag and a match score that starts at -1.
 */
package com.mirorel.nboard.models

import java.io.File

class BlinkedImage {
    var file: File? = null
    var isMatching = false
    var matchScore = -1f
}
