/*
 * A level label with a selection flag that callers can toggle.
 */
package com.p.motion.ui.bean

class LevelListBean (val text: String, var isSelect: Boolean)
