/* Stand-in for com.hjq.http (not served): how request parameters are sent. */
package com.hjq.http.model;

public enum BodyType {

    /** Parameters as form fields. */
    FORM
}
