/*
 * Wraps one shared OkHttp client, with 10-second connect, read and write timeouts and a logging
 * interceptor, behind a lazily created singleton for blocking and queued GET and form POST
 * requests. Blocking calls return the response body as text; queued calls hand the caller's
 * Callback straight to OkHttp, which invokes it on its own worker thread. File download uses a
 * separate client with longer timeouts and reports size, progress and the buffered result through
 * DownLoadListener.
 */
package com.dornera.soilparamsdetection.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkUtils {
    /**
     * The instance is created when getInstance first touches OkHolder; JVM class initialization
     * builds it exactly once.
     */
    static class OkHolder{
        private static final OkUtils okUtils=new OkUtils();
    }
    public static OkUtils getInstance(){
        return OkHolder.okUtils;
    }

    private OkHttpClient okHttpClient;

    private OkUtils() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        OkHttpClient.Builder builder = new OkHttpClient.
                Builder().
                connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor);
        okHttpClient = builder.build();
    }

    /**
     * 同步Get请求
     */
    public String getSync(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = okHttpClient.newCall(request).execute();
        // Blocks the calling thread, so on Android it cannot run on the main thread; the body is
        // returned whatever the HTTP status, and string() reads it fully and closes it.
        return response.body().string();

    }

    /**
     * 同步Post请求
     */
    public String postSync(String url, String json, String params) throws IOException {
        // Sends a single form field named by the json argument with params as its value.
        FormBody formBody = new FormBody.Builder().add(json, params).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Response response = okHttpClient.newCall(request).execute();
        return response.body().string();
    }

    /**
     * 异步Get请求
     */
    public void getAsync(String url,String accessCode, Callback callback) {
        // accessCode is concatenated into the URL as given, without encoding.
        Request request = new Request.Builder().url(url+"?accessCode="+accessCode).get().build();
        okHttpClient.newCall(request).enqueue(callback);
    }
    /**
     * 异步Get请求
     */
    public void getAsync(String url,String organizationsParams,String organizations, Callback callback) {
        // Builds url?name=value from the two strings, also without encoding.
        Request request = new Request.Builder().url(url+"?"+organizationsParams+"="+organizations).get().build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 异步Post请求
     */
    public void postAsync(String url, Map<String, String> map, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one form field, and FormBody encodes its name and value.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        FormBody requestBody = builder.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();


        okHttpClient.newCall(request).enqueue(callback);
    }

    public void downFile(String url, DownLoadListener downLoadListener){
        // A new client per download, with a 30 s connect and 60 s read and write timeouts,
        // independent of the shared client.
        OkHttpClient mClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts arrive here; the message passed on may be null.
                downLoadListener.downFail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    InputStream is = null;
                    try {
                        is = response.body().byteStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        // contentLength() is -1 when the server sends no length, so setMax can
                        // receive -1.
                        long total = response.body().contentLength();
                        downLoadListener.setMax(total);

                        // sum is an int running total passed to downLoading after every chunk.
                        int sum = 0;
                        int len = 0;
                        if (is != null) {

                            byte[] buf = new byte[1024];
                            while ((len = is.read(buf)) != -1) {
                                //向输出流写入数据
                                baos.write(buf, 0, len);

                                sum += len;
                                downLoadListener.downLoading(sum);
                            }
                        }


                        // The whole body is held in memory and handed over only once the stream
                        // ends.
                        downLoadListener.downSuccess(baos);

                    }catch (Exception e){
                        // Any read error is reported here, and the finally block still closes the
                        // stream.
                        downLoadListener.downFail(e.getMessage());
                        Log.d("SettingPresenter", e.toString());
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                } else {
                    // Non-2xx responses are closed without reading the body and reported with the
                    // HTTP status message.
                    response.close();
                    downLoadListener.downFail(response.message());
                }
            }
        });


    }

    /**
     * Every callback runs on OkHttp's worker thread, not the caller's, so UI updates must be
     * posted elsewhere.
     */
    public interface DownLoadListener{
        void downFail(String errorMsg);
        void downSuccess(ByteArrayOutputStream baos);
        void setMax(long total);
        void downLoading(int sum);
    }
}
