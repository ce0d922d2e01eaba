/*
 * Turns the RxJava 1 Single from Retrofit into a suspend function. fetch subscribes to the request
 * for this repository's document type and resumes with Success holding the text, or Error holding
 * the failure. A null body becomes an empty string. Cancelling the coroutine unsubscribes from the
 * request.
 */
package com.mirotra.customer.core.legal.models

import com.mirotra.customer.core.base.network.PosBaseResponse
import com.mirotra.customer.core.common.application.Application
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.http.GET
import retrofit2.http.Path
import rx.Single
import kotlin.coroutines.resume

/**
 * Loads the text (HTML) of one legal document from the server.
 */
class LegalInfoRepository(private val type: LegalDocType) {

    interface LegalApi {
        /**
         * The type's path fills the segment, so TERMS requests legal/terms.
         */
        @GET("legal/{type}")
        fun getDocument(@Path("type") type: String): Single<PosBaseResponse<String>>
    }

    /** Success with the text, or Error with the failure. */
    suspend fun fetch(): Result = suspendCancellableCoroutine { continuation ->
        val subscription = Application.getInstance().createApi(LegalApi::class.java)
            .getDocument(type.path)
            .subscribe(
                { response -> continuation.resume(Result.Success(response.result ?: "")) },
                { e -> continuation.resume(Result.Error(e)) }
            )
        // Without this, a cancelled coroutine would leave the request subscribed and its callback
        // would still fire.
        continuation.invokeOnCancellation { subscription.unsubscribe() }
    }
}
