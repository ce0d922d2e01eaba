package legalinfo

/**
 * Outcome of a repository fetch.
 */
sealed class Result {
    class Success(val data: Any?) : Result()
    class Error(val exception: Throwable) : Result()
}
