/*
 * Carries an integer byte count plus four non-null strings: format, gateway, raw and thumbnail.
 */
package com.p.motion.http.model

data class Media(val bytes: Int, val format: String, val gateway: String, val raw: String, val thumbnail: String)
