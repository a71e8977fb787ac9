package com.ixlerel.appside.diagnostics;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Asynchronous message logger
 */
public final class Logger {
    /**
     * While this is null the writer thread still drains the queue, but every entry is discarded.
     */
    static File logDirectory = null;

    /**
     * Gates every enqueue call; while false, messages reach only the Android log.
     */
    private static boolean writeToFile = false;
    private static String defaultTag = "<No Tag>";
    /**
     * Only Error messages reach the Android log until setLogLevel lowers this threshold.
     */
    private static LogLevel logLevel = LogLevel.Error;
    /**
     * Read only by println; info and error ignore it and enqueue whenever logLevel lets the
     * message through.
     */
    private static LogLevel fileLogLevel = LogLevel.Error;

    /**
     * Local-time timestamps with millisecond precision, shared by every logging call.
     */
    private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /////////////////////////////////////////////////////////////////////
    // Queueing
    /////////////////////////////////////////////////////////////////////

    // The disk writer runs on a separate thread and keeps waiting upon this queue of strings
    // in a blocking call. When the queue is not empty the writer dequeues the oldest message
    // and saves it to disk.
    static final BlockingQueue<String> logQueue = new LinkedBlockingQueue<>();

    // Disk writer task: appends each queued entry to the log file until interrupted.
    private static Runnable writerTask = new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until an entry arrives; interrupting the thread here ends the loop
                    // and the thread.
                    final String entry = logQueue.take();
                    if (entry == null) {
                        return;
                    }

                    // The directory is checked, and created if needed, for every entry; if it
                    // cannot be created, the entry is lost.
                    if (logDirectory != null && (logDirectory.exists() || logDirectory.mkdirs())) {
                        final File logFile = new File(logDirectory, "debug.log");
                        Writer writer = null;
                        try {
                            // Opened in append mode and closed after each entry, so the file is
                            // never held open between messages.
                            writer = new FileWriter(logFile, true);
                            writer.write(entry);
                        } catch (Exception e) {
                            // Failed writes are dropped
                        } finally {
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (Exception e) {
                                    // Ignore close failures
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Interrupted: stop writing
            }
        }
    };

    // Logging thread. Starts once when the class is loaded.
    static {
        // A single writer thread, so entries reach the file in the order they were queued.
        new Thread(writerTask).start();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Queueing of messages for file writing
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create a queued message for writing to file and add it to the queue
     *
     * @param tag       The log tag
     * @param level     The log level
     * @param message   The log message
     * @param throwable Possible reference to a throwable
     */
    private static void enqueue(String tag, LogLevel level, String message, Throwable throwable) {
        // Prepend timestamp and level.
        String entry = timestampFormat.format(new Date()) + " " + level.toString() + "/" + tag + ": ";

        // Add message and, if present, the exception stack trace.
        entry += message + "\n";
        // An UnknownHostException anywhere in the cause chain yields "", so the entry ends with
        // just an extra newline.
        if (throwable != null) {
            entry += stackTraceToString(throwable) + "\n";
        }

        // The queue is unbounded, so offer always succeeds and callers never wait on disk I/O.
        logQueue.offer(entry);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Utility
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Retrieve information on the caller from the thread stack
     *
     * @return The information on the caller; null if it cannot be obtained
     */
    private static CallerInfo captureCaller() {
        CallerInfo callerInfo;

        try {
            // Skip the frames of the stack walk and of this logger to reach the caller
            final int CALLER_STACK_TRACE_ELEMENT_INDEX = 5;
            // Index 5 counts the frames of the stack walk, captureCaller, formatMessage and the
            // public logging method; adding another wrapper layer shifts it to the wrong frame.
            final StackTraceElement caller = Thread.currentThread().getStackTrace()
                    [CALLER_STACK_TRACE_ELEMENT_INDEX];

            callerInfo = new CallerInfo(caller);
        } catch (Exception e) {
            callerInfo = null;
        }

        return callerInfo;
    }

    /**
     * Convert a throwable's stack trace to a string
     *
     * @param t The throwable
     * @return The stack trace string
     */
    private static String stackTraceToString(Throwable t) {
        if (t != null) {
            // Work up the chain of parent throwables until we find one that contains
            // the UnknownHostException that represents Internet access failure.
            // Do not log such throwable to the disk.
            Throwable interrogatedThrowable = t;
            while (interrogatedThrowable != null) {
                if (interrogatedThrowable instanceof UnknownHostException) {
                    // Returns an empty string rather than null, so callers can concatenate it
                    // unchecked.
                    return "";
                }

                interrogatedThrowable = interrogatedThrowable.getCause();
            }

            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            return sw.toString();
        }

        return "";
    }

    /**
     * Format a message to be logged
     *
     * @param msg  The format string
     * @param args The format arguments
     * @return The formatted message
     */
    private static String formatMessage(String msg, Object... args) {
        // If formatting throws, msg keeps the raw format string and the arguments are dropped.
        try {
            // Format the message using the material format string and arguments
            msg = String.format(msg, args);
        } catch (final Exception e) {
            //A '%' in the string may cause an exception in the formatting
        }

        // Get information on the caller, e.g. the method and line number
        final CallerInfo callerInfo = captureCaller();
        // For example "MainActivity.onCreate@42: text", or "?:text" when the caller is unknown.
        return callerInfo != null
                ? callerInfo.className + "." + callerInfo.methodName + "@" + callerInfo.lineNumber + ": " + msg
                : "?:" + msg;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Configuration
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Set the logging level at or above which messages will be output
     *
     * @param level The logging level
     */
    public static void setLogLevel(final LogLevel level) {
        logLevel = level;
    }

    /**
     * Set the default tag to be used for logging when no custom tag is provided
     *
     * @param tag The default tag
     */
    public static void setDefaultTag(final String tag) {
        defaultTag = tag;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Writing to Android log and/or to diagnostics file
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Logs a formatted message at Information level to the current tag
     *
     * @param tag    The log tag
     * @param format The message format string
     * @param args   The format arguments
     */
    public static void info(final String tag, final String format, final Object... args) {
        // A lower threshold lets more through; with logLevel Warning (5), Information (4) is
        // suppressed.
        if (logLevel.numericLevel <= LogLevel.Information.numericLevel) {
            final String msg = formatMessage(format, args);
            Log.i(tag, msg);
            if (writeToFile) {
                enqueue(tag, LogLevel.Information, msg, null);
            }
        }
    }

    /**
     * Logs a formatted message at Error level to the given tag
     *
     * @param tag    The log tag
     * @param format The message format string
     * @param args   The format arguments
     */
    public static void error(final String tag, final String format, final Object... args) {
        if (logLevel.numericLevel <= LogLevel.Error.numericLevel) {
            final String msg = formatMessage(format, args);
            Log.e(tag, msg);
            if (writeToFile) {
                enqueue(tag, LogLevel.Error, msg, null);
            }
        }
    }

    /**
     * Logs a formatted message and a throwable at Error level to the default Android log tag
     *
     * @param tag       The log tag for the diagnostics file
     * @param format    The message format string
     * @param throwable The throwable to log
     * @param args      The format arguments
     */
    public static void error(String tag, String format, Throwable throwable, Object... args) {
        if (logLevel.numericLevel <= LogLevel.Error.numericLevel) {
            final String msg = formatMessage(format, args);
            // The Android log uses defaultTag here, while the file entry keeps the given tag.
            Log.e(defaultTag, msg, throwable);
            if (writeToFile) {
                enqueue(tag, LogLevel.Error, msg, throwable);
            }
        }
    }

    /**
     * Logs a formatted message at the given priority (Debug if out of range) to the current tag
     *
     * @param priority The numeric log Priority, from 2 (Verbose) to 6 (Error)
     * @param tag      The log tag
     * @param format   The message format string
     * @param args     The format arguments
     */
    public static void println(int priority, String tag, String format, Object... args) {
        LogLevel level;
        if (priority >= Log.VERBOSE && priority <= Log.ERROR) {
            // This relies on the enum declaration order matching priorities 2 to 6; for example, 5
            // gives index 3, which is Warning.
            level = LogLevel.values()[priority - Log.VERBOSE];
        } else {
            level = LogLevel.Debug;
        }

        // Cache formatted message for disk log, to avoid formatting again later if needed
        String msg = null;
        // The file and the Android log have separate thresholds, so a message may go to either
        // one, both or neither.
        if (writeToFile && fileLogLevel.numericLevel <= level.numericLevel) {
            msg = formatMessage(format, args);

            // Write to disk
            enqueue(tag, level, msg, null);
        }

        // Write to Android log
        if (logLevel.numericLevel <= level.numericLevel) {
            // The message is formatted at most once, even when it goes to both outputs.
            if (msg == null) {
                // Format message if not already formatted before
                msg = formatMessage(format, args);
            }

            // numericLevel equals the android.util.Log priority constants, from VERBOSE (2) to
            // ERROR (6).
            Log.println(level.numericLevel, tag, msg);
        }
    }
}
