/*
 * Holds the account fields of a successful login and renders them as the JSON text that is sent on
 * as the login result.
 */
package com.rentetor.bridge.bean;

import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {
    private static final String TAG = "LoginResult";
    private String cuid;
    private String cuname;
    private String channelid;
    private String token;
    private String email;

    /**
     * The four-argument form stores an empty email.
     */
    public LoginResult(String cuid, String cuname, String channelid, String token) {
        this.cuid = cuid;
        this.cuname = cuname;
        this.channelid = channelid;
        this.token = token;
        this.email = "";
    }
    public LoginResult(String cuid, String cuname, String channelid, String token,String email) {
        this.cuid = cuid;
        this.cuname = cuname;
        this.channelid = channelid;
        this.token = token;
        this.email = email;
    }

    @Override
    public String toString() {
        // Always writes idfa as an empty string, and writes email as an empty string when it is
        // null or empty; for example, a null email gives "email":"". On a JSONException the empty
        // loginSuc is returned instead of partial JSON.
        String loginSuc = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("cuid", cuid);
            obj.put("cuname", cuname);
            obj.put("channelid", channelid);
            obj.put("token", token);
            obj.put("idfa", "");
            if(email!=null&&!"".equals(email)) {
                obj.put("email", email);
            }else{
                obj.put("email", "");
            }
            loginSuc = obj.toString();
            // The token is kept out of the log
            UniuSDkLoger.e(TAG, "LoginSucCallU3D"+ cuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginSuc;
    }
}
