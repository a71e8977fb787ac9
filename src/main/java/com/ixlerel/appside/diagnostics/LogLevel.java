/*
 * Log severities whose numeric values match Android's Log priority constants.
 */
package com.ixlerel.appside.diagnostics;

public enum LogLevel {
    Verbose(2), Debug(3), Information(4), Warning(5), Error(6);

    int numericLevel;

     LogLevel(final int value) {
        numericLevel = value;
    }
};
