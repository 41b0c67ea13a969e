/* Stand-in for com.hjq.gson.factory (not served): told when a JSON value does not fit its field. */
package com.hjq.gson.factory;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

public interface ParseExceptionCallback {

    void onParseObjectException(TypeToken<?> typeToken, String fieldName, JsonToken jsonToken);

    void onParseListException(TypeToken<?> typeToken, String fieldName, JsonToken listItemJsonToken);

    void onParseMapException(TypeToken<?> typeToken, String fieldName, String mapItemKey, JsonToken mapItemJsonToken);
}
