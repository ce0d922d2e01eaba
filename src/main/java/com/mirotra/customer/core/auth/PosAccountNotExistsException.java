/*
 * Exception thrown by PosAccount's user-data accessors when no account exists; it carries string
 * resources for a title and details.
 */
package com.mirotra.customer.core.auth;

import com.mirotra.customer.core.base.errors.PosException;
import com.yumasoft.ypos.sushismile.customer.R;

public class PosAccountNotExistsException extends PosException {
    public PosAccountNotExistsException() {
        super(R.string.local_account_not_exist_title, R.string.local_account_not_exist_details);
    }
}
