package com.lorradex.logging;

/** A handler of the service layer's log records (passed to Logger.logHandler). */
public class LogHandler {
}
