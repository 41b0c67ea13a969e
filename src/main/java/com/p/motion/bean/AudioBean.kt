package com.p.motion.bean

/**
 * Equality and hashCode compare both Tag and content.
 */
data class AudioBean(var Tag: Int,
                     var content: String)
