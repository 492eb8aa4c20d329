/*
 * Closes streams without throwing and logs any IOException instead. Also holds per-thread scratch
 * storage: a byte output stream that shrinks after growing large, plus 8192-element byte and char
 * arrays. Each thread gets its own instances, created on first get.
 */
package com.weltalor.nautilus.firmware;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    private static final String TAG = "IoUtils";

    public IoUtils() {
    }

    /**
     * Null is ignored, and a failing close is logged under the class tag rather than rethrown, so
     * callers cannot tell it failed.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not close stream: " + e);
            }
        }
    }

    // per-thread output stream whose buffer is dropped back to 8 KB once it has grown to 1 MB
    private static final ThreadLocal<ByteArrayOutputStream> bytes = new ThreadLocal<ByteArrayOutputStream>() {
        @Override protected ByteArrayOutputStream initialValue() {
            return new ByteArrayOutputStream(8192) {
                private void trimIfLarge() {
                    // Example: a 1,048,576-byte buffer is swapped for a new 8,192-byte one and the
                    // count is zeroed, discarding its contents; a 1,048,575-byte buffer is kept.
                    if (this.buf.length >= (1024 * 1024)) {
                        this.buf = new byte[8192];
                        this.count = 0;
                    }
                }

                @Override
                public final void close() throws IOException {
                    trimIfLarge();
                    super.close();
                }

                @Override
                public final synchronized void reset() {
                    trimIfLarge();
                    super.reset();
                }
            };
        }

    };

    private static final ThreadLocal<byte[]> buffers = new ThreadLocal<byte[]>() {
        @Override protected byte[] initialValue() {
            return new byte[8192];
        }
    };

    private static final ThreadLocal<char[]> chars = new ThreadLocal<char[]>() {
        @Override protected char[] initialValue() {
            return new char[8192];
        }
    };
}
