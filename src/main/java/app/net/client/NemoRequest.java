/*
 * Wraps BodyRequest with a Gson-based parser that can decrypt named JSON fields before mapping the
 * result to T, and with optional network logging through NetLogHelper. sendRequest stamps
 * startCallTime, which later logging uses to compute elapsed time. A non-2xx response is logged in
 * onResponse, and a transport error in onFailure. A parsed body is logged after parseResponse has
 * mapped it to T. The JSON field "status" equal to 1 marks success, both in isSuccess and in the
 * log.
 */
package app.net.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.elvino.transfer.feature.network.publish.config.NetLogHelper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.contract.DataCrypto;
import app.crypto.Decryptor;
import app.network.NetworkManager;
import app.network.http.BodyRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * BaseNemoRequest
 */
@Deprecated
public class NemoRequest<T> extends BodyRequest<T> {
    public final static String TAG = "BaseNemoRequest";

    public final static int REQUEST_STATE_SUCCESS = 1;
    public String api;
    public BodyRequest.RequestParams<T> builder;
    public long startCallTime;

    public NemoRequest(RequestParams<T> builder) {
        super(builder);
        this.builder = builder;
        this.api = builder.path;
    }

    public static Map<String, String> getPublicParams(){
        return NetworkManager.getCommonParams();
    }

    /**
     * Returns true only when the body parses as a JSON object whose "status" is 1; a missing
     * status reads as 0 and malformed JSON is printed and treated as failure.
     */
    public static boolean isSuccess(String responseBody) {
        if(TextUtils.isEmpty(responseBody)){
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            int status = jsonObject.optInt("status");

            if (status == REQUEST_STATE_SUCCESS) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void logNet(String s) {
        if(!NetLogHelper.getInstance().isEnable()){
            return;
        }

        if (TextUtils.isEmpty(s))
            return;
        // Defaults to 1, so a body without "status", or one that fails to parse, is logged as a
        // success.
        int statusVal = 1;

        try {
            JsonElement jsonElement = mJsonParser.parse(s);
            if (jsonElement.getAsJsonObject().has("status")) {
                statusVal = jsonElement.getAsJsonObject().get("status").getAsInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetLogHelper.getInstance().logNet(api, statusVal == 1, false, System.currentTimeMillis() - startCallTime);
    }

    @Override
    public String buildRequestUrl(RequestParams<T> builder) {
        return super.buildRequestUrl(builder);
    }

    public boolean dataNeedDecode() {
        return NetworkManager.getConfig().isDecodeRespEnable();
    }

    public String decodeData(String value) {
        DataCrypto decryptor = NetworkManager.getConfig().getDataCrypto();
        if (decryptor != null) {
            // The configured DataCrypto is cast to Decryptor, so it must implement that type; with
            // no DataCrypto the value is returned unchanged.
            return ((Decryptor) decryptor).decrypt(value);
        }
        return value;
    }

    public String[] decodeKeys() {
        return defaultDecodeKey;
    }

    public static final String[] defaultDecodeKey = new String[]{"data", "opdata"};

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        if (NetLogHelper.getInstance().isEnable()) {
            NetLogHelper.getInstance().logNet(api, false, true, 0);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (NetLogHelper.getInstance().isEnable() && !response.isSuccessful()) {
            NetLogHelper.getInstance().logNet(api, false, false, System.currentTimeMillis() - startCallTime);
        }
        super.onResponse(call, response);
    }

    /**
     * When decoding is enabled, each key from decodeKeys whose field is present has its string
     * value decrypted and parsed as JSON, replacing the string; for example
     * {"status":1,"data":"<cipher>"} becomes {"status":1,"data":{...}} before Gson maps the whole
     * tree to T.
     */
    public T parseData(String result) {
        JsonElement jsonRoot = mJsonParser.parse(result);
        if (dataNeedDecode()) {
            for (String key : decodeKeys()) {
                if (!TextUtils.isEmpty(key) && jsonRoot.getAsJsonObject().has(key)) {
                    String data = decodeData(jsonRoot.getAsJsonObject().get(key).getAsString());
                    JsonElement thirdRoot = mJsonParser.parse(data);
                    jsonRoot.getAsJsonObject().add(key, thirdRoot);
                }
            }
        }
        return mGson.fromJson(jsonRoot, resovleClazzInfo());
    }

    @Override
    public final T parseResponse(Response response, @NonNull String dataString) {
        T value = parseData(dataString);
        // Logging runs after parsing, so an exception from parseData skips this success log.
        logNet(dataString);
        return value;
    }

    /**
     * Reads the first type argument of the runtime class's direct generic superclass, so T
     * resolves only for a direct subclass that names it, for example class FooReq extends
     * NemoRequest<Foo>.
     */
    public Type resovleClazzInfo() {
        Type type = getClass().getGenericSuperclass();
        ParameterizedType ptype = (ParameterizedType) type;
        Type clazzInfo = ptype.getActualTypeArguments()[0];
        return clazzInfo;
    }

    @Override
    public void sendRequest() {
        startCallTime = System.currentTimeMillis();
        super.sendRequest();
    }
}
