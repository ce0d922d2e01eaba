/*
 * Single-method callback that receives an integer position, so it can be implemented with a
 * lambda.
 */
package com.mirotra.customer.core.common.adapters;

public interface OnIndexChangedListener {

    void onIndexChanged(int position);

}
