/*
 * Empty class with no properties, so Gson fills nothing from JSON.
 */
package com.p.motion.http.model

class BaseBean
