/*
 * Configuration network request whose parseData takes the "data" string from the response JSON and
 * returns decodeData's result, which ConfigResponseListener casts to String.
 */
package app.config

import app.net.client.NemoRequest
import app.network.http.BodyRequest.RequestParams
import com.google.gson.JsonObject

class ConfigRequest(params: RequestParams<Any>) : NemoRequest<Any>(params) {
    override fun parseData(data: String): Any {
        val jsonObject: JsonObject = mJsonParser.parse(data).getAsJsonObject()
        var dataStr: String = jsonObject.get("data").getAsString()
        return decodeData(dataStr)
    }
}
