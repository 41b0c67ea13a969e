/*
 * Groups a name, description, image, external_url and an Attribute list, all non-null, with
 * equality and copy generated by the data class.
 */
package com.p.motion.http.model

data class Metadata(
    val attributes: List<Attribute>,
    val description: String,
    val external_url: String,
    val image: String,
    val name: String
)
