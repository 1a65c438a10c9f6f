/*
 * Holds the process-wide Application, one shared OkHttpClient and the Retrofit clients used to
 * reach the SDK server and the bill server. onCreate must run first, because it stores the
 * Application that the URL lookups read. It also builds the OkHttpClient that both Retrofit
 * builders take, and Retrofit's builder rejects a null client. The SDK server URL is cached in
 * Constant, while the bill server Retrofit is cached here against the URL it was built from.
 */
package com.rentetor.sdk.application;

import android.app.Application;
import android.content.Context;

import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UniuApplication {

    public static Application app;
    private static OkHttpClient okHttpClient;
    private static Retrofit billRetrofit;
    private static String billRetrofitUrl;

    public static void onCreate(Context context){
        // The cast throws ClassCastException unless the caller passes the Application object
        // itself, not an Activity.
        app = (Application) context;
        FacebookSDK.init(app);
        OkHttpInstance();
    }

    public static void OkHttpInstance(){
        if(okHttpClient == null){
            // Built only once per process; connect, read and write each time out after 5 seconds.
            okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
                    .writeTimeout(5000, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    public static Retrofit SDKServerRetrofitInstance(){
        // Fills the shared URL only while it is empty, so the lookup runs again on a later call
        // only if it returned an empty value.
        if(Constant.ForeignSdkServerUrl.isEmpty()) {
            Constant.ForeignSdkServerUrl = SDKUtils.getMetaData(app, "uniusdkapi");
        }

        // A new Retrofit is built on every call, unlike the bill server one; Retrofit requires the
        // base URL to end in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.ForeignSdkServerUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient).build();
        UniuSDkLoger.e("SDKServerRetrofitInstance",Constant.ForeignSdkServerUrl);
        return retrofit;
    }

    /**
     * Returns null when no "AndroidBillServer" URL is stored, so callers must check. The Retrofit
     * is kept while the stored URL stays the one it was built for, and built again when it moves.
     */
    public static Retrofit BillServerRetrofitInstance(){
        String BillServerUrl = SharedPreferencesUtil.getValue(app,"AndroidBillServer","");
        if(BillServerUrl.isEmpty()){
            return null;
        }
        // On the first call billRetrofitUrl is null, so equals is false and a Retrofit is built.
        if(!BillServerUrl.equals(billRetrofitUrl)){
            billRetrofit = new Retrofit.Builder()
                    .baseUrl(BillServerUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient).build();
            billRetrofitUrl = BillServerUrl;
        }
        UniuSDkLoger.e("BillServerRetrofitInstance",BillServerUrl);
        return billRetrofit;
    }

}
