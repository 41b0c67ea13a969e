package com.lorradex.action;

import java.util.Map;

/** Sends an event of a type, with its data, to a target of the template. */
public interface EventSender {
    void send(String target, String type, Map<String, Object> data);
}
