/* STAND-IN for the Android desugar runtime that the build tools add: prints a stack trace. */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
