/*
 * Sends HTTP POST requests with Basic authentication through Fuel and reads each response as JSON.
 * On success the parsed object, array or text goes into a public field, and then the caller's
 * success callback runs. Callers should read json, jsonArray or str only inside or after that
 * callback. A failure runs only the failure callback and leaves the fields as they were. Every
 * call replaces the single stored request handle, so cancelling reaches just the latest request.
 */
package torrotro.tanaka.fortune.gazer.model

import com.github.kittinunf.fuel.core.extensions.authentication
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import org.json.JSONArray
import org.json.JSONObject

class ApiConnectManager {

    /**
     * Replaced only when getApiResponse succeeds, so after a failure it still holds the previous
     * response.
     */
    var json = JSONObject()
    var jsonArray = JSONArray()
    var str = ""

    /**
     * Only the newest request is kept; starting another call drops the handle to the earlier one.
     */
    private var request: CancellableRequest? = null


    /**
     * Posts with no body parameters, unlike the overload below, and stores the result in json.
     */
    fun getApiResponse(
        url: String,
        authId: String,
        authPassword: String,
        successAction: () -> Unit,
        failureAction: () -> Unit,
    ) {

        this.request = url
            .httpPost()
            .authentication().basic(authId, authPassword)
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        this.json = result.value.obj()
                        successAction.invoke()
                    }
                    is Result.Failure -> {
                        failureAction.invoke()
                    }
                }
            }
    }

    /**
     * Same flow, but params go to httpPost; null sends no parameters.
     */
    fun getApiResponse(
        url: String,
        params: List<Pair<String, String>>?,
        authId: String,
        authPassword: String,
        successAction: () -> Unit,
        failureAction: () -> Unit
    ) {
        this.request = url
            .httpPost(params)
            .authentication().basic(authId, authPassword)
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        this.json = result.value.obj()
                        successAction.invoke()
                    }

                    is Result.Failure -> {
                        failureAction.invoke()
                    }
                }
            }
    }


    fun getApiResponseToJsonArray(
        url: String,
        params: List<Pair<String, String>>?,
        authId: String,
        authPassword: String,
        successAction: () -> Unit,
        failureAction: () -> Unit,
    ) {
        // Stores the result in jsonArray; json and str are left untouched.
        this.request = url
            .httpPost(params)
            .authentication().basic(authId, authPassword)
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        this.jsonArray = result.value.array()
                        successAction.invoke()
                    }
                    is Result.Failure -> {
                        failureAction.invoke()
                    }
                }
            }
    }

    fun getApiResponseToString(
        url: String,
        params: List<Pair<String, String>>?,
        authId: String,
        authPassword: String,
        successAction: () -> Unit,
        failureAction: () -> Unit,
    ) {
        // Stores the whole response as text in str, for callers that need no parsing.
        this.request = url
            .httpPost(params)
            .authentication().basic(authId, authPassword)
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        this.str = result.value.toString()
                        successAction.invoke()
                    }
                    is Result.Failure -> {
                        failureAction.invoke()
                    }
                }
            }
    }

    fun resume() {
        this.request?.cancel()
    }

    /**
     * Cancels only the request from the most recent call.
     */
    fun cancel() {
        this.request?.cancel()
    }
}
