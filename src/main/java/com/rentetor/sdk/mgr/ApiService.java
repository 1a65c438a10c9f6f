package com.rentetor.sdk.mgr;

import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.bean.SdkApiModel;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.constants.Constant;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The game's servers: the user server (login, account removal), the pay configuration and the
 * bill server.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST(Constant.UNIU_GUEST)
    Observable<UserInfoModel> guestLogin(@Field("deviceid") String deviceId);

    @FormUrlEncoded
    @POST(Constant.UNIU_REMOVE)
    Observable<PayModel> removeUser(@Field("uid") String uid, @Field("token") String token);

    @GET
    Observable<SdkApiModel> getSDKApi(@Url String url);

    @FormUrlEncoded
    @POST("googlepay")
    Observable<PayModel> googlePay(@FieldMap Map<String, String> fields);
}
