/*
 * Converts JSON text into one object, a list of objects of one class, or a list of string-keyed
 * maps, using a new Gson for each call. Every method catches any exception, so callers never see a
 * parse failure: fromJson returns null, listKeyMaps returns an empty list, and the two list
 * readers return whatever elements were converted before the failure.
 */
package com.p.motion.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

object GsonUtils {
    /**
     * The exception is logged and printed, and null is returned, so a null result can mean bad
     * input or a failed conversion.
     */
    fun <T> fromJson(jsonString: String?, cls: Class<T>?): T? {
        var t: T? = null
        try {
            val gson = Gson()
            t = gson.fromJson(jsonString, cls)
        } catch (e: Exception) {
            LogUtil.e("数据转换异常", e.toString())
            e.printStackTrace()
        }

        return t
    }

    fun <T> getPersons(jsonString: String?, cls: Class<T>?): List<T> {
        val list = ArrayList<T>()
        try {
            val parser = JsonParser()
            val gson = Gson()
            // The input must be a JSON array. An object or a primitive throws at asJsonArray and
            // ends in the catch. Elements converted before a failing one stay in the returned
            // list.
            val array = parser.parse(jsonString).asJsonArray
            for (elem in array) {
                list.add(gson.fromJson(elem, cls))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("数据转换异常", e.toString())
        }

        return list
    }

    /**
     * Follows the same steps as getPersons, with the same partial-list behaviour on failure.
     */
    fun <T> getPersons2(jsonString: String?, cls: Class<T>?): List<T> {
        val list = ArrayList<T>()
        try {
            val parser = JsonParser()
            val gson = Gson()
            val array = parser.parse(jsonString).asJsonArray
            for (elem in array) {
                list.add(gson.fromJson(elem, cls))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("数据转换异常", e.toString())
        }

        return list
    }

    fun listKeyMaps(jsonString: String?): List<Map<String, Any>> {
        var list: List<Map<String, Any>> = ArrayList()
        try {
            val gson = Gson()
            // The anonymous TypeToken keeps the generic element type for Gson. Numbers inside the
            // maps come back as Double, Gson's default for Any. A failure is swallowed silently
            // and leaves the empty list.
            list =
                gson.fromJson<List<Map<String, Any>>>(jsonString, object : TypeToken<List<Map<String, Any>>>() {

                }.type)
        } catch (ignored: Exception) {

        }

        return list
    }
}
