package com.mirotra.customer.core.legal.models

/**
 * Outcome of a repository fetch.
 */
sealed class Result {
    class Success(val data: Any?) : Result()
    class Error(val exception: Throwable) : Result()
}
