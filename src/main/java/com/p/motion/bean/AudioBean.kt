package com.p.motion.bean

/**
 * Equality and hashCode compare both tag and content.
 */
data class AudioBean(var tag: Int,
                     var content: String)
