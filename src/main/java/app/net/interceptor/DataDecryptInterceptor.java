/*
 * Rewrites successful JSON responses by decrypting their "data" field in place and rebuilding the
 * body from the new text. Before decrypting, it tells the event listener whether the call
 * succeeded, judged by "status", which counts as 1 when missing. If anything fails after the body
 * was read, the text read so far is returned as the body instead of an error.
 */
package app.net.interceptor;

import android.text.TextUtils;

import app.log.file.LogHelper;
import app.session.contract.DataCrypto;
import app.crypto.Decryptor;
import app.network.http.OkHttpEventListener;

import java.io.IOException;

import org.json.JSONObject;
import org.json.JSONTokener;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DataDecryptInterceptor implements Interceptor {

    public DataCrypto dataCrypto;

    public OkHttpEventListener responseHandler;

    public DataDecryptInterceptor(DataCrypto dataCrypto,OkHttpEventListener handler){
        this.dataCrypto = dataCrypto;
        this.responseHandler = handler;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response=chain.proceed(chain.request());
        if(response==null || !response.isSuccessful() || dataCrypto==null){
            return response;
        }
        String realData=null;
        try {
            // Reading the body consumes it, so each path below must return a response with a new
            // body built from realData.
            realData=response.body().string();
            JSONObject json=new JSONObject(realData);
            boolean status=json.optInt("status",1)==1;
            responseHandler.onCallSuccess(chain.call(),status);

            String body=json.optString("data","");
            if(!TextUtils.isEmpty(body)){
                String raw=((Decryptor) dataCrypto).decrypt(body);
                // JSONTokener turns the decrypted text into an object, array, string or number; an
                // empty result stores "" under "data".
                Object obj=TextUtils.isEmpty(raw)?"":new JSONTokener(raw).nextValue();
                json.putOpt("data",obj);
            }

            realData=json.toString();
            LogHelper.logWithTag("INemoService", "receive raw data: %s",realData);
            //重新包装一下
            ResponseBody responseBody=ResponseBody.create(response.body().contentType(),realData);
            return response.newBuilder().body(responseBody).build();
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.logWithTag("INemoService", "phase raw data: failed: %s",e.getMessage());
            // Only a failure before the body was read has no text to rebuild from, so it is
            // rethrown as an IOException.
            if(realData==null){
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            //重新包装一下
            ResponseBody responseBody=ResponseBody.create(response.body().contentType(),realData);
            return response.newBuilder().body(responseBody).build();

        }
    }

}
