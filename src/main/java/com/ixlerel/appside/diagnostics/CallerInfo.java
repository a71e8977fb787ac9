package com.ixlerel.appside.diagnostics;

/**
 * Object containing information on the caller
 */
final class CallerInfo {
    String className;
    String methodName;
    int lineNumber;

    CallerInfo(final StackTraceElement stackTraceElement) {
        String fullClassName = stackTraceElement.getClassName();
        String className = fullClassName;
        // For example, "com.example.Foo" becomes "Foo"; a name without dots is kept whole.
        int lastDotPos = className.lastIndexOf(".");
        if (lastDotPos != -1) {
            className = className.substring(lastDotPos + 1);
        }

        // We currently return only the unqualified (just the class name) class name
        this.className = className;

        methodName = stackTraceElement.getMethodName();
        // This is negative when the stack frame carries no line information.
        lineNumber = stackTraceElement.getLineNumber();
    }
}
