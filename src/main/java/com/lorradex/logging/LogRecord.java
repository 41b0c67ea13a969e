package com.lorradex.logging;

/** One log record of the service layer (passed to Logger.logRecord). */
public class LogRecord {
}
