/*
 * ArrayList that keeps at most maxSize elements by dropping the one at index 0 after each
 * single-element add. Other insert methods are not capped.
 */
package com.p.motion.utils

class MaxSizeList<T>(private val maxSize: Int) : ArrayList<T>() {

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    override fun add(element: T): Boolean {
        val ret = super.add(element)
        if (size > maxSize) {
            removeAt(0)
        }
        return ret
    }
}
