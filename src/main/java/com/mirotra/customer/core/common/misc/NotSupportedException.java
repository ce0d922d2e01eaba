/*
 * Unchecked exception whose message is always "Not supported".
 */
package com.mirotra.customer.core.common.misc;

public class NotSupportedException extends RuntimeException {
    public NotSupportedException() {
        super("Not supported");
    }
}
