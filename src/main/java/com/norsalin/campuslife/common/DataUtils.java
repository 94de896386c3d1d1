/*
 * Builds and sends every network request this client makes, one static method per server
 * operation. Each operation method reads the session values it needs (user id, username, phone,
 * acid) from Global's runtime cache and puts them in a Gson JsonObject. The "ordertype" string in
 * that object selects the operation, and the object is serialized with the shared Gson instance
 * and handed to sendRequest. Account operations go to Global.UserServerUrl, and the rest go to
 * Global.ManageServerUrl plus a service path such as "/PayService". Nothing is returned: results
 * reach the caller only through the handler it passes in. The two upload methods build plain form
 * posts of their own and skip sendRequest.
 */
package com.norsalin.campuslife.common;

import android.content.Context;

import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.ResponseHandler;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.ACIDCache;
import com.norsalin.campuslife.cache.IpCache;
import com.norsalin.campuslife.cache.PasswordCache;
import com.norsalin.campuslife.cache.PhoneCache;
import com.norsalin.campuslife.cache.UserIDCache;
import com.norsalin.campuslife.cache.UsernameCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.concurrent.TimeUnit;

/**
 * Holds no per-call state. Every method is static and void, and several calls may be in flight at
 * once because each builds its own Request and HttpClient.
 */
public class DataUtils {
    /**
     * A single Gson instance is shared by all methods and is only used to turn a finished
     * JsonObject into JSON text just before it is sent.
     */
    private static Gson gson = new Gson();

    /**
     * Posts the order JSON, DES-encrypted, as the form field "order".
     */
    public static void sendRequest(String serverUrl, String orderJson, MyResponseHandler responseHandler) {
        // Any exception thrown in this block is caught below and only printed, including one from
        // DES.encryptDES or from building or configuring the client. The handler then receives no
        // callback at all, so callers that wait on it must allow for a request that never reports
        // back.
        try {

            // A fresh Request and HttpClient are created on every call and nothing is reused
            // between requests, so the settings below apply only to this one request.
            Request request = new Request(serverUrl);
            // The encrypted text is the only form field in the body. Every parameter of every
            // operation, including ordertype, must therefore be inside orderJson, because nothing
            // else is sent alongside it.
            RequestBody body = new FormEncodingBuilder()
                    .add("order", DES.encryptDES(orderJson))
                    .build();

            // Body, handler and header are all attached before send at the end of the block, so
            // changes to request setup belong above that call.
            request.post(body);
            request.setResponseHandler(responseHandler);
            // The header matches the form encoding that FormEncodingBuilder produces for the body.
            request.addHeader("Content-Type","application/x-www-form-urlencoded");

            // The client is configured per call: debug mode on, and 30-second limits for
            // connecting and for reading.
            HttpClient httpClient = new HttpClient();
            httpClient.setDebug(true);
            // With both limits at 30 seconds, an unreachable or stalled server can hold a request
            // for up to about 30 seconds in each phase before it fails.
            httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
            httpClient.setReadTimeout(30, TimeUnit.SECONDS);

            // Dispatches the request. From here the outcome is reported only through the handler
            // attached above.
            httpClient.send(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a "login" order from the arguments alone, with the password under the key "logpass".
     * It reads no cache, so it works before any session values have been stored.
     */
    public static void login(String phone, String password, MyResponseHandler responseHandler) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("ordertype", "login");
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("logpass", password);

        // The login-related orders (login, autologin, reg, resetpassword, password, edit,
        // bindnewphone, bind, unbind, ldinfo, acinfo, acbind, adver) all go to UserServerUrl
        // without a path suffix.
        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Repeats login using the phone and password stored in the runtime cache instead of arguments.
     * The order it builds is identical in shape to the one from login.
     */
    public static void autologin(MyResponseHandler responseHandler) {
        String phone = (String) Global.getRuntimeCache().getValue(PhoneCache.class);

        // The request is sent only when a phone is cached and not empty. The password is read
        // without its own check, so a cached phone with no cached password still produces a
        // request.
        if (phone != null && !phone.equals("")) {
            String password = (String) Global.getRuntimeCache().getValue(PasswordCache.class);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ordertype", "login");
            jsonObject.addProperty("phone", phone);
            jsonObject.addProperty("logpass", password);

            sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
        } else {
            // With no usable phone, no request is made and onException is called immediately on
            // the caller's thread with two null arguments, so the handler's onException must
            // accept nulls.
            responseHandler.onException(null,null);
        }
    }

    /**
     * A "register" order uses the same "logpass" key as login, plus the verificationcode the
     * caller supplies.
     */
    public static void reg(String phone, String password, String verificationcode, MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("ordertype", "register");
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("logpass", password);
        jsonObject.addProperty("verificationcode", verificationcode);

        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Unlike login and reg, this order carries the new password under the key "password" rather
     * than "logpass". Changing either key changes the JSON that is sent.
     */
    public static void resetpassword(String phone, String password,String verificationcode, MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("ordertype", "resetpassword");
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("verificationcode", verificationcode);

        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * The user is identified by the cached user id, not by phone. If nothing has stored a value in
     * UserIDCache yet, the order goes out without a usable userid. The cast to String throws
     * ClassCastException if the cache holds another type, and that throw happens outside
     * sendRequest's try block.
     */
    public static void password(String oldpass, String newpass, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "password");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("oldpass", oldpass);
        jsonObject.addProperty("newpass", newpass);

        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * sex is added as an int, so it appears in the JSON as a number (for example "sex":1), not as
     * the string "1".
     */
    public static void edit(String username,int sex, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "edit");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("sex", sex);

        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Both the old and new phone come from the caller rather than from PhoneCache, and this method
     * does not update PhoneCache itself.
     */
    public static void bindnewphone(String oldphone, String newphone, String password, String verificationcode, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("ordertype", "bindnewphone");
        jsonObject.addProperty("oldphone", oldphone);
        jsonObject.addProperty("newphone", newphone);
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("verificationcode", verificationcode);


        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Despite the method name, the ordertype sent is "active". acinfo is passed through as a
     * single string value.
     */
    public static void bind(String acinfo, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "active");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acinfo", acinfo);


        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Sends only the ordertype and the cached user id.
     */
    public static void unbind(MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "unbind");
        jsonObject.addProperty("userid", userid);


        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Like unbind, this carries only ordertype and userid; the two differ only in the ordertype
     * string.
     */
    public static void ldinfo(MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "ldinfo");
        jsonObject.addProperty("userid", userid);


        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * The room id comes from the caller, while the user id comes from the cache.
     */
    public static void acinfo(String roomid, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "acinfo");
        jsonObject.addProperty("roomid", roomid);
        jsonObject.addProperty("userid", userid);


        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * acid here is an argument, not the value in ACIDCache, and this method does not store it
     * there.
     */
    public static void acbind(String acid, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "acbind");
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("userid", userid);


        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * The only order besides login and reg that reads no session value; it carries nothing but its
     * ordertype.
     */
    public static void adver(MyResponseHandler responseHandler) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "adver");
        sendRequest(Global.UserServerUrl, gson.toJson(jsonObject), responseHandler);
    }

    /**
     * This is the first order sent to ManageServerUrl. It tags the request with origin "cloud", as
     * every ManageServerUrl order in this class does.
     */
    public static void accountinfo(MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        // A missing or empty cached acid is replaced by "0". For example, null becomes "0", ""
        // becomes "0", and "12" stays "12", so the acid key is always present with a non-empty
        // value. The same fallback is repeated in every method that sends acid from the cache.
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "accountinfo");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");

        // The service path is appended directly, so ManageServerUrl must not end in "/". For
        // example, "…/" + "/UserService" would produce a double slash.
        sendRequest(Global.ManageServerUrl + "/UserService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Sends ordertype "overview", the same string used by overPayService and overviewElecService.
     * The "/WaterService" path is what tells these requests apart, so the path and the ordertype
     * must be changed together.
     */
    public static void wateroverview(String year, String month, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "overview");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        // year and month are passed through as the caller's strings, with no format or range check
        // here.
        jsonObject.addProperty("year", year);
        jsonObject.addProperty("month", month);

        sendRequest(Global.ManageServerUrl + "/WaterService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Targets one device by hdid and sends no acid. wmeterctrltype is sent as a JSON number.
     */
    public static void hdcontrolWaterService(String hdid, int wmeterctrltype, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "hdcontrol");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("hdid", hdid);
        jsonObject.addProperty("wmeterctrltype", wmeterctrltype);

        sendRequest(Global.ManageServerUrl + "/WaterService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Takes only a device id and no date, so it is the per-device counterpart of the dated view
     * and detail requests below.
     */
    public static void waterminuterecordWaterService(String hdid, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "waterminuterecord");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("hdid", hdid);

        sendRequest(Global.ManageServerUrl + "/WaterService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Yearly view for one device. Its month-level counterpart, wateruseddetailWaterService, adds
     * only a month field.
     */
    public static void waterusedviewWaterService(String hdid, String year, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "waterusedview");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("hdid", hdid);
        jsonObject.addProperty("year", year);

        sendRequest(Global.ManageServerUrl + "/WaterService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Same fields as waterusedviewWaterService plus month, sent to the same "/WaterService" path.
     */
    public static void wateruseddetailWaterService(String hdid, String year, String month, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "wateruseddetail");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("hdid", hdid);
        jsonObject.addProperty("year", year);
        jsonObject.addProperty("month", month);

        sendRequest(Global.ManageServerUrl + "/WaterService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Sends ordertype "overview" to "/PayService" with no year or month, unlike the water and
     * electricity overviews, which both carry a date.
     */
    public static void overPayService(MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "overview");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Yearly usage view for the account identified by the cached acid, with the same "0" fallback.
     */
    public static void usedviewPayService(String year, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "usedview");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("year", year);

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Month-level companion of usedviewPayService; the only extra field is month.
     */
    public static void useddetailPayService(String year, String month, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "useddetail");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("year", year);
        jsonObject.addProperty("month", month);

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Adds filtertype as a JSON number to the same fields that useddetailPayService sends.
     */
    public static void usedfilterPayService(String year, String month, int filtertype, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "usedfilter");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("year", year);
        jsonObject.addProperty("month", month);
        jsonObject.addProperty("filtertype", filtertype);

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Recharge counterpart of usedviewPayService, with identical fields and only the ordertype
     * changed.
     */
    public static void rechargeviewPayService(String year, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "rechargeview");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("year", year);

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Month-level recharge detail, the same shape as useddetailPayService.
     */
    public static void rechargedetailPayService(String year, String month, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "rechargedetail");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("year", year);
        jsonObject.addProperty("month", month);

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Unlike usedfilterPayService, whose filter is an int, the filter here is a string called
     * filtername, so it is sent as a JSON string.
     */
    public static void rechargefilterPayService(String year, String month, String filtername, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "rechargefilter");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("year", year);
        jsonObject.addProperty("month", month);
        jsonObject.addProperty("filtername", filtername);

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Carries exactly the fields of wateroverview and differs only in the "/ElecService" path.
     */
    public static void overviewElecService(String year, String month, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "overview");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("year", year);
        jsonObject.addProperty("month", month);

        sendRequest(Global.ManageServerUrl + "/ElecService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * The control value travels under the key "meterctrltype", whereas the water version uses
     * "wmeterctrltype", so the two keys are not interchangeable.
     */
    public static void hdcontrolElecService(String hdid, int meterctrltype, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "hdcontrol");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("hdid", hdid);
        jsonObject.addProperty("meterctrltype", meterctrltype);

        sendRequest(Global.ManageServerUrl + "/ElecService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Electricity counterpart of waterminuterecordWaterService: same fields, different ordertype
     * and path.
     */
    public static void elecminuterecordElecService(String hdid, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "elecminuterecord");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("hdid", hdid);

        sendRequest(Global.ManageServerUrl + "/ElecService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Yearly electricity view for one device, keyed by hdid.
     */
    public static void elecusedviewElecService(String hdid, String year, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "elecusedview");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("hdid", hdid);
        jsonObject.addProperty("year", year);

        sendRequest(Global.ManageServerUrl + "/ElecService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Adds month to the fields of elecusedviewElecService.
     */
    public static void elecuseddetailElecService(String hdid, String year, String month, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "elecuseddetail");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("hdid", hdid);
        jsonObject.addProperty("year", year);
        jsonObject.addProperty("month", month);

        sendRequest(Global.ManageServerUrl + "/ElecService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Air-conditioner devices are addressed by "aiid" rather than "hdid". The control type is a
     * String here, so it is sent as a JSON string, not as a number like the meter control types.
     */
    public static void aircctrlAircService(String aiid, String aircctrltype, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "aircctrl");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("aiid", aiid);
        jsonObject.addProperty("aircctrltype", aircctrltype);

        sendRequest(Global.ManageServerUrl + "/AircService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * The only air-conditioner request that uses the account acid (with the "0" fallback) instead
     * of a device aiid.
     */
    public static void airclistAircService(MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "airclist");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("acid", acid);

        sendRequest(Global.ManageServerUrl + "/AircService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Per-device record request that mirrors the water and electricity minute-record methods,
     * keyed by aiid.
     */
    public static void aircminuterecordAircService(String aiid, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "aircminuterecord");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("aiid", aiid);

        sendRequest(Global.ManageServerUrl + "/AircService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Yearly air-conditioner view for one aiid.
     */
    public static void aircusedviewAircService(String aiid, String year, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "aircusedview");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("aiid", aiid);
        jsonObject.addProperty("year", year);

        sendRequest(Global.ManageServerUrl + "/AircService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Month-level air-conditioner detail: aircusedviewAircService plus month.
     */
    public static void aircuseddetailAircService(String aiid, String year, String month, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "aircuseddetail");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("aiid", aiid);
        jsonObject.addProperty("year", year);
        jsonObject.addProperty("month", month);

        sendRequest(Global.ManageServerUrl + "/AircService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Reads all four cached session values, including phone, which most Manage orders omit. It is
     * sent to "/UserService".
     */
    public static void getmessage(MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String phone = (String) Global.getRuntimeCache().getValue(PhoneCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "getmessage");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("phone", phone);

        sendRequest(Global.ManageServerUrl + "/UserService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * The same fields as getmessage plus maxmsgid, which is passed through as the caller's string.
     */
    public static void setmaxmsgid(String maxmsgid, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String phone = (String) Global.getRuntimeCache().getValue(PhoneCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "setmaxmsgid");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("maxmsgid", maxmsgid);

        sendRequest(Global.ManageServerUrl + "/UserService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * optype is sent as a JSON number. No acid is included, unlike most other "/PayService"
     * orders.
     */
    public static void mybillPayService(String year, String month, int optype, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "mybill");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("year", year);
        jsonObject.addProperty("month", month);
        jsonObject.addProperty("optype", optype);

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * paymoney is an int here and is sent as a whole number, whereas dopayChargeService takes a
     * float amount.
     */
    public static void simulatepayPayService(int paytype, int paymoney, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "simulatepay");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("paytype", paytype);
        jsonObject.addProperty("paymoney", paymoney);

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Sends only identity fields. The list it asks for is chosen by the cached userid and
     * username.
     */
    public static void myrepairRepairService(MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "myrepair");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);

        sendRequest(Global.ManageServerUrl + "/RepairService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * The parameter names differ from the JSON keys: type goes under "repairtype", desc under
     * "describe", image under "imagespath" and room under "roomname". Renaming a parameter does
     * not change the JSON, but changing a key does.
     */
    public static void saveRepairService(int type, String desc, String image,String room, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        if (acid == null || acid.equals("")) acid = "0";
        String phone = (String) Global.getRuntimeCache().getValue(PhoneCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "save");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("acid", acid);
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("repairtype", type);
        jsonObject.addProperty("describe", desc);
        jsonObject.addProperty("imagespath", image);
        jsonObject.addProperty("roomname", room);

        sendRequest(Global.ManageServerUrl + "/RepairService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * id is the caller's string. The same key "id" is used by addcontentRepairService and
     * updatestatusRepairService.
     */
    public static void repairdetailRepairService(String id,MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "repairdetail");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("id", id);

        sendRequest(Global.ManageServerUrl + "/RepairService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Appends text to the repair entry identified by id.
     */
    public static void addcontentRepairService(String id, String content, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "addcontent");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("content", content);

        sendRequest(Global.ManageServerUrl + "/RepairService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * status is sent as a JSON number.
     */
    public static void updatestatusRepairService(String id, int status, MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "updatestatus");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("status", status);

        sendRequest(Global.ManageServerUrl + "/RepairService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * This and the following charge orders carry origin "cloud". Only getlist and getsublist omit
     * the user id.
     */
    public static void jacountChargeService(MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "jacount");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/ChargeService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Same fields as jacountChargeService; only the ordertype differs.
     */
    public static void chargestatusChargeService(MyResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "chargestatus");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/ChargeService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Sends no user data at all, only the ordertype and origin.
     */
    public static void getlistChargeService(MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "getlist");
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/ChargeService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Like getlistChargeService, it carries no user id. rid is the only parameter.
     */
    public static void getsublistChargeService(String rid, MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ordertype", "getsublist");
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("rid", rid);

        sendRequest(Global.ManageServerUrl + "/ChargeService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * The user id is read after the JsonObject is created. The order of these two steps does not
     * matter, because nothing is added to the object until the user id has been read.
     */
    public static void priceinfoChargeService(MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        jsonObject.addProperty("ordertype", "priceinfo");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/ChargeService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Year and month go under the keys "yy" and "mm" here, not the "year" and "month" keys used by
     * every other dated order.
     */
    public static void chargerecordsChargeService(String year,String month, MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        jsonObject.addProperty("ordertype", "chargerecords");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");
        jsonObject.addProperty("yy", year);
        jsonObject.addProperty("mm", month);

        sendRequest(Global.ManageServerUrl + "/ChargeService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Passes the caller's qrcode through unchanged as a string field.
     */
    public static void dochargeChargeService(String qrcode, MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        jsonObject.addProperty("ordertype", "docharge");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("qrcode", qrcode);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/ChargeService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * paymoney is a float, so Gson writes it as its decimal text; for example, 12.5f appears as
     * 12.5. paytype is an int.
     */
    public static void dopayChargeService(String qrcode,float paymoney,int paytype, MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        jsonObject.addProperty("ordertype", "dopay");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("qrcode", qrcode);
        jsonObject.addProperty("paymoney", paymoney);
        jsonObject.addProperty("paytype", paytype);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/ChargeService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Sends only the user id and origin to "/PayService".
     */
    public static void paylistPayService(MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        jsonObject.addProperty("ordertype", "paylist");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Same field set as paylistPayService, with only the ordertype changed.
     */
    public static void refundlistPayService(MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        jsonObject.addProperty("ordertype", "refundlist");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Same field set again, distinguished only by ordertype "refundmoney".
     */
    public static void refundmoneyPayService(MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        jsonObject.addProperty("ordertype", "refundmoney");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * refundmoney is a float written as a decimal number, refundtype an int number, and the
     * account name and number are strings from the caller.
     */
    public static void refundapplyPayService(int refundtype,float refundmoney,String useracname,String useracno, MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        jsonObject.addProperty("ordertype", "refundapply");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("refundtype", refundtype);
        jsonObject.addProperty("refundmoney", refundmoney);
        jsonObject.addProperty("useracname", useracname);
        jsonObject.addProperty("useracno", useracno);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/PayService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Sends only the user id and origin to "/BusService".
     */
    public static void shuttletimetableurlBusService( MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        jsonObject.addProperty("ordertype", "shuttletimetableurl");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/BusService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * type only picks the ordertype, and id is sent under the key "siteid".
     */
    public static void getsiteinfoBusService(int type,int id, MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        // Only 0 selects "getsiteinfo2"; any other value, for example 1 or -1, selects
        // "getsiteinfo".
        jsonObject.addProperty("ordertype", type==0 ? "getsiteinfo2" : "getsiteinfo");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("siteid", id);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/BusService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Same shape as shuttletimetableurlBusService, with only the ordertype changed.
     */
    public static void getbusinfoBusService( MyResponseHandler responseHandler) {

        JsonObject jsonObject = new JsonObject();
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        jsonObject.addProperty("ordertype", "getbusinfo");
        jsonObject.addProperty("userid", userid);
        jsonObject.addProperty("origin", "cloud");

        sendRequest(Global.ManageServerUrl + "/BusService", gson.toJson(jsonObject), responseHandler);
    }

    /**
     * Unlike the order methods, this upload does not go through sendRequest. It sends plain form
     * fields with no DES step to a host taken from the cache, and it accepts a general
     * ResponseHandler rather than MyResponseHandler.
     */
    public static void UploadAvatar(Context context, String avatar, ResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        String ip = (String) Global.getRuntimeCache().getValue(IpCache.class);
        // A missing or empty cached IP falls back to the default_ip string resource. That is the
        // only use of context, so context may be null only when IpCache already holds a non-empty
        // value.
        if(ip == null || ip.equals("")) {
            ip = context.getResources().getString(R.string.default_ip);
        }

        try {

            // The ip value is inserted as the host part of an http URL, so it can include a port,
            // and it must not contain a scheme or a path of its own.
            Request request = new Request(String.format("http://%s/campuslife/webservice.asmx/UploadAvatar",ip));
            // extension is always "png", whatever the avatar string holds. userid comes from the
            // cache, the same as in the order methods.
            RequestBody body = new FormEncodingBuilder().add("userid", userid)
                    .add("extension", "png")
                    .add("avatar", avatar)
                    .build();

            request.post(body);
            request.setResponseHandler(responseHandler);
            request.addHeader("Content-Type","application/x-www-form-urlencoded");

            HttpClient httpClient = new HttpClient();
            httpClient.setDebug(true);
            httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
            httpClient.setReadTimeout(30, TimeUnit.SECONDS);

            httpClient.send(request);

        } catch (Exception e) {
            // As in sendRequest, a failure here is only printed, and the handler receives no
            // callback.
            e.printStackTrace();
        }
    }

    /**
     * Posts to ManageServerUrl plus "/UploadAttachment" rather than to the cached IP, with no
     * Context fallback. The form fields are sent without the DES step.
     */
    public static void UploadAttachment(String attachment, ResponseHandler responseHandler) {
        String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

        try {

            Request request = new Request(Global.ManageServerUrl + "/UploadAttachment");
            // The field layout matches UploadAvatar except that the payload key is "attachment".
            // The extension is fixed at "png" here as well.
            RequestBody body = new FormEncodingBuilder().add("userid", userid)
                    .add("extension", "png")
                    .add("attachment", attachment)
                    .build();

            request.post(body);
            request.setResponseHandler(responseHandler);
            request.addHeader("Content-Type","application/x-www-form-urlencoded");

            HttpClient httpClient = new HttpClient();
            httpClient.setDebug(true);
            httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
            httpClient.setReadTimeout(30, TimeUnit.SECONDS);

            httpClient.send(request);

        } catch (Exception e) {
            // Exceptions end here, the same way as in the other two senders: printed, with no call
            // to the handler.
            e.printStackTrace();
        }
    }
}
