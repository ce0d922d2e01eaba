/*
 * Unchecked exception that always carries the message "Store not found".
 */
package com.mirotra.customer.core.main.errors;

public class StoreNotFoundException extends RuntimeException {
    public StoreNotFoundException() {
        super("Store not found");
    }
}
