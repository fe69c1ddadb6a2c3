/*
 * Builds and sends the SDK's HTTP requests, and holds the per-environment endpoint URLs they
 * target. Loading the class creates the single instance, and its constructor swaps the resolver
 * inside InetAddress for a reflective proxy, so host lookups first consult HttpDnsHelper.
 * configure must run with DEBUG_URL, REALASE_URL or ADVANCE_URL before the endpoint getters return
 * anything but null. Each send method builds a cthttp request, attaches the user or common headers
 * and cookies kept in RequestGlobalData, and queues it on RequestManager asynchronously. Results
 * reach the caller's listener through a JsonListener, and helper predicates map server status
 * codes to verification-code and token-expiry cases.
 */
package com.dallalia.sdk.core;

import android.util.Base64;
import android.util.Log;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.utils.StringUtils;
import com.dallalia.sdk.utils.UrlEncodingRequest;
import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.request.JsonArrayRequest;
import com.cymevo.m.cthttp.request.JsonRequest;
import com.cymevo.m.cthttp.response.BaseResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestHelper {

    /**
     * Server status codes for the login verification-code cases. isNeedVerifyCode treats these
     * three and the three register codes below as needing a code.
     */
    public static final int LOGIN_NEED_VERIFYCODE = 20120;
    public static final int LOGIN_VERIFYCODE_EXPIRED = 20121;
    public static final int LOGIN_VERIFYCODE_ERROR = 20122;

    public static final int REGISTER_NEED_VERIFYCODE = 20234;
    public static final int REGISTER_VERIFYCODE_EXPIRED = 20235;
    public static final int REGISTER_VERIFYCODE_ERROR = 20236;

    /**
     * Created eagerly when the class initializes, so the DNS hook in the constructor runs once,
     * the first time RequestHelper is touched. dnsLog also sends through this instance.
     */
    private static RequestHelper only = new RequestHelper();

    public static RequestHelper getInstance() {
        return only;
    }

    private RequestHelper() {
        // Installing the resolver proxy here ties it to singleton creation. A failure inside hook
        // is only printed, and normal resolution stays in place.
        RequestHelper.hook();
    }

    /**
     * Endpoint URLs filled in by configure. Each stays null until configure runs with one of the
     * three environment tags.
     */
    private String oauthHost;
    private String registerHost;
    private String updateHeadHost;
    private String getThirdUserInfoHost;
    private String updateThirdUserInfoHost;
    private String paymentBaseUrl;
    private String payBankBaseUrl;
    private String updateDeviceTokenHost;
    private String addFacebookFriendHost;
    private String getVerifyCodeHost;
    private String getPayConfigHost;
    private String updateNickNameHost;
    private String IsCanUpdateNickNameHost;
    private String bindThirdUserHost;
    private String sendLoginSmsCodeHost;
    private String sendBindSmsCodeHost;
    private String bindMobileHost;
    private String getThirdBoundInfoHost;
    private String postReferrerHost;


    /**
     * Base hosts per environment; configure appends a fixed path to the one matching its tag. For
     * the message, friend, pay and promotion services, the ADVANCE and PROD values are the same
     * host.
     */
    private final String USERSDK_URL_DEV = "http://usersdk.sdk-dev.example:1505/";
    private final String USERSDK_URL_ADVANCE = "https://usersdk.sdk-prod.example:2506/";
    private final String USERSDK_URL_PROD = "https://usersdk.sdk-prod.example/";

    private final String PAYMENT_BASE_URL_DEV = "http://payproxy.sdk-dev.example:1505/";
    private final String PAYMENT_BASE_URL_ADVANCE = "https://payproxy.sdk-prod.example:2506/";
    private final String PAYMENT_BASE_URL_PROD = "https://payproxy.sdk-prod.example/";

    private final String PAYBANK_BASE_URL_DEV = "http://bankpayproxy.sdk-dev.example:1505/";
    private final String PAYBANK_BASE_URL_ADVANCE = "https://bankpayproxy.sdk-prod.example:2506/";
    private final String PAYBANK_BASE_URL_PROD = "https://bankpayproxy.sdk-prod.example/";

    private final String MESSAGEAPI_URL_DEV = "http://messageapi.sdk-dev.example:1505/";
    private final String MESSAGEAPI_URL_ADVANCE = "https://messageapi.sdk-prod.example/";
    private final String MESSAGEAPI_URL_PROD = "https://messageapi.sdk-prod.example/";

    private final String FRIENDAPI_URL_DEV = "http://friendapi.sdk-dev.example:1505/";
    private final String FRIENDAPI_URL_ADVANCE = "https://friendapi.sdk-prod.example/";
    private final String FRIENDAPI_URL_PROD = "https://friendapi.sdk-prod.example/";

    private final String PAYAPI_URL_DEV = "http://syspay.sdk-dev.example:1505/";
    private final String PAYAPI_URL_ADVANCE = "https://syspay.sdk-prod.example/";
    private final String PAYAPI_URL_PROD = "https://syspay.sdk-prod.example/";

    private final String PROMOAPI_URL_DEV = "http://promotionapi.sdk-dev.example:1505/";
    private final String PROMOAPI_URL_ADVANCE = "https://promotionapi.sdk-prod.example/";
    private final String PROMOAPI_URL_PROD = "https://promotionapi.sdk-prod.example/";

    /**
     * Log tag shared by the DNS hook logging in dnsLog and by the third-party POST callbacks.
     */
    private static final String TAG = "test_hook_dns";
    /**
     * Environment tags accepted by configure. dnsLog compares the configurator's environment
     * against DEBUG_URL alone.
     */
    public static final int DEBUG_URL = 1;
    public static final int REALASE_URL = 0;
    public static final int ADVANCE_URL = 2;

    /**
     * Status codes that isUserTokenInvalid and isThirdTokenInvalid compare against.
     */
    public static final int USER_TOKEN_INVALID = 20124;
    public static final int THIRD_TOKEN_INVALID = 20126;

    /***
     * hook java dns
     ***/

    public static void hook(){
        // Reads the static impl field of InetAddress, which holds the resolver object, and
        // replaces it with a dynamic proxy. The proxy implements InetAddressImpl and forwards to
        // the original through DnsInvocationHandler. Any reflection failure lands in the catch,
        // and the original resolver is kept.
        try {
            Class netClass = Class.forName("java.net.InetAddress");

            Field field = netClass.getDeclaredField("impl");
            field.setAccessible(true);
            // The target is null because impl is a static field. Its current value becomes the
            // delegate that every proxied call ends on.
            Object defaultValue = field.get(null);
            InvocationHandler invokeHandler = new DnsInvocationHandler(defaultValue);
            Class clazz = Class.forName("java.net.InetAddressImpl");
            Object proxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                    new Class[] { clazz }, invokeHandler);
            // From here on, every lookup that InetAddress routes through impl passes through the
            // handler before reaching the original resolver.
            field.set(null, proxy);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Forwards every resolver call to the saved original and rewrites only the argument of
     * lookupAllHostAddr.
     */
    public static class DnsInvocationHandler implements InvocationHandler{

        /**
         * Original resolver captured before the swap. All calls end on it, so the proxy never
         * resolves anything itself.
         */
        private Object implValue;

        /**
         * 构造函数
         * @param value 原始的 InetAddressImpl 实例
         */
        private  DnsInvocationHandler(Object value){
            implValue = value;
        }

        /**
         * 代理方法
         * @param proxy 代理实例
         * @param method 方法
         * @param args 方法参数
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Only the all-addresses lookup is intercepted; every other resolver method goes
                // straight to the original in the else branch.
                if(method.getName().equals("lookupAllHostAddr")){
                    String hostName = (String)args[0];
                    // Asks HttpDnsHelper for an address for the host. A non-empty answer replaces
                    // the host argument, so the original resolver looks up that value instead. If
                    // the helper returns null, isEmpty throws and the generic catch resolves the
                    // unchanged name.
                    String vipInfo = HttpDnsHelper.getInstance().getIpByHost((String)args[0]);
                    if(!vipInfo.isEmpty()){
                        args[0] = vipInfo;
                    }
                    Object realReturn = method.invoke(implValue, args);

                    // If the helper handed back the host name itself, the real lookup result is
                    // cached using its first address. If it handed back anything else,
                    // HttpDnsHelper is asked to refresh its entry for the host. Example: for host
                    // a.example, a reply of a.example and a result of two addresses stores only
                    // the first address.
                    if(!vipInfo.isEmpty()) {
                        if(vipInfo.equals(hostName))
                        {
                            InetAddress[] ips = (InetAddress[])realReturn;
                            if(ips != null && ips.length > 0) {
                                HttpDnsHelper.getInstance().addDnsCache(hostName, ips[0].getHostAddress());
                            }
                        }
                        else {
                            HttpDnsHelper.getInstance().refreshDnsInfo(hostName);
                        }
                    }

                    return realReturn;
                }
                else
                {
                    return method.invoke(implValue, args);
                }
            }
            catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so callers see the resolver's own exception, such
                // as UnknownHostException, exactly as they would without the proxy.
                throw  e.getCause();
            }
            catch (Exception e){
                // Any other failure retries on the original with the same args array. If args[0]
                // was already swapped, the retry looks up the swapped value.
                return method.invoke(implValue, args);
            }
        }
    }

    /**
     * Reports a DNS timing text to the data-center client-log endpoint. It uses the dev host only
     * when the configured environment is DEBUG_URL, and the production host for release and
     * advance alike.
     */
    public static void dnsLog(String dnsLogContent) {
        String url;
        if(DallaliaSDKManager.getInstance().getConfigurator().getEnvironment() == DEBUG_URL) {
            url = "http://datacenterapi.sdk-dev.example:1505/api/report/clientlog";
        }
        else {
            url = "https://datacenterapi.sdk-prod.example/api/report/clientlog";
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("LogName","DNSTime");
            // Content is the Base64 of the text's bytes in the platform default charset. Sign is
            // StringUtils.MD5 over the raw text joined to the log name by a pipe; for example, the
            // text 12ms is signed as 12ms|DNSTime.
            obj.put("Content", Base64.encodeToString(dnsLogContent.getBytes(),Base64.DEFAULT));
            String md5 = StringUtils.MD5(dnsLogContent + "|" + "DNSTime");
            obj.put("Sign", md5);
        } catch (Exception e) {
            // A failure while filling the object is only printed, so a partly filled object can
            // still be sent.
            e.printStackTrace();
        }
        Log.i(TAG, dnsLogContent);
        Log.i(TAG, url);
        Log.i(TAG, obj.toString());
        // Goes out with the user headers and cookies through sendPriorityPostJsonRequest. Both
        // callbacks only log, so the caller learns nothing of the outcome.
        only.sendPriorityPostJsonRequest(obj, url, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                Log.i(TAG, "dnsLog Success");
            }

            @Override
            public void onError(int stateCode, Exception e, BaseResponse response) {
                Log.i(TAG, "dnsLog Error");
                Log.i(TAG, "" + stateCode);
            }
        });
    }

    /**
     * Fills every endpoint field from the chosen environment's base host plus a fixed path. Tags
     * other than the three constants match no branch and leave the fields as they were. Calling it
     * again switches all endpoints together.
     */
    public void configure(int tag) {
        //dev
        if (tag == DEBUG_URL) {
            // Payment and bank-pay bases are stored without a path, unlike the other fields.
            paymentBaseUrl = PAYMENT_BASE_URL_DEV;
            payBankBaseUrl = PAYBANK_BASE_URL_DEV;

            oauthHost = USERSDK_URL_DEV + "login/authorize";
            registerHost = USERSDK_URL_DEV + "Register/Register";
            updateHeadHost = USERSDK_URL_DEV + "User/UpdateHeadUrl";
            getThirdUserInfoHost = USERSDK_URL_DEV + "thirduser/get";
            updateThirdUserInfoHost = USERSDK_URL_DEV + "thirduser/update";

            updateDeviceTokenHost = MESSAGEAPI_URL_DEV + "api/decive/token";
            addFacebookFriendHost = FRIENDAPI_URL_DEV + "api/Friend/AddByFB";
            getVerifyCodeHost = USERSDK_URL_DEV + "User/VaildCode";

            getPayConfigHost = PAYAPI_URL_DEV + "api/googleid/getlist";
            updateNickNameHost = USERSDK_URL_DEV + "User/UpdateNickName";
            IsCanUpdateNickNameHost = USERSDK_URL_DEV + "User/IsCanUpdateNickName";
            bindThirdUserHost = USERSDK_URL_DEV + "thirduser/bind";
            sendLoginSmsCodeHost = USERSDK_URL_DEV + "User/SendLoginOrRegisterSmsCode";
            sendBindSmsCodeHost = USERSDK_URL_DEV + "User/SendSmsCode";
            bindMobileHost = USERSDK_URL_DEV + "User/BindMobile";
            getThirdBoundInfoHost = USERSDK_URL_DEV + "ThirdUser/BoundInfo";

            postReferrerHost = PROMOAPI_URL_DEV + "api/referrer/post";

        }
        //线上
        if (tag == REALASE_URL) {
            paymentBaseUrl = PAYMENT_BASE_URL_PROD;
            payBankBaseUrl = PAYBANK_BASE_URL_PROD;

            oauthHost = USERSDK_URL_PROD + "login/authorize";
            registerHost = USERSDK_URL_PROD + "Register/Register";
            updateHeadHost = USERSDK_URL_PROD + "User/UpdateHeadUrl";
            getThirdUserInfoHost = USERSDK_URL_PROD + "thirduser/get";
            updateThirdUserInfoHost = USERSDK_URL_PROD + "thirduser/update";

            updateDeviceTokenHost = MESSAGEAPI_URL_PROD + "api/decive/token";
            addFacebookFriendHost = FRIENDAPI_URL_PROD + "api/Friend/AddByFB";
            getVerifyCodeHost = USERSDK_URL_PROD + "User/VaildCode";

            getPayConfigHost = PAYAPI_URL_PROD + "api/googleid/getlist";
            updateNickNameHost = USERSDK_URL_PROD + "User/UpdateNickName";
            IsCanUpdateNickNameHost = USERSDK_URL_PROD + "User/IsCanUpdateNickName";
            bindThirdUserHost = USERSDK_URL_PROD + "thirduser/bind";
            sendLoginSmsCodeHost = USERSDK_URL_PROD + "User/SendLoginOrRegisterSmsCode";
            sendBindSmsCodeHost = USERSDK_URL_PROD + "User/SendSmsCode";
            bindMobileHost = USERSDK_URL_PROD + "User/BindMobile";
            getThirdBoundInfoHost = USERSDK_URL_PROD + "ThirdUser/BoundInfo";

            postReferrerHost = PROMOAPI_URL_PROD + "api/referrer/post";

        }
        //预发
        if (tag == ADVANCE_URL) {
            paymentBaseUrl = PAYMENT_BASE_URL_ADVANCE;
            payBankBaseUrl = PAYBANK_BASE_URL_ADVANCE;

            oauthHost = USERSDK_URL_ADVANCE + "login/authorize";
            registerHost = USERSDK_URL_ADVANCE + "Register/Register";
            updateHeadHost = USERSDK_URL_ADVANCE + "User/UpdateHeadUrl";
            getThirdUserInfoHost = USERSDK_URL_ADVANCE + "thirduser/get";
            updateThirdUserInfoHost = USERSDK_URL_ADVANCE + "thirduser/update";

            updateDeviceTokenHost = MESSAGEAPI_URL_ADVANCE + "api/decive/token";
            addFacebookFriendHost = FRIENDAPI_URL_ADVANCE + "api/Friend/AddByFB";
            getVerifyCodeHost = USERSDK_URL_ADVANCE + "User/VaildCode";

            getPayConfigHost = PAYAPI_URL_ADVANCE + "api/googleid/getlist";
            updateNickNameHost = USERSDK_URL_ADVANCE + "User/UpdateNickName";
            IsCanUpdateNickNameHost = USERSDK_URL_ADVANCE + "User/IsCanUpdateNickName";
            bindThirdUserHost = USERSDK_URL_ADVANCE + "thirduser/bind";
            sendLoginSmsCodeHost = USERSDK_URL_ADVANCE + "User/SendLoginOrRegisterSmsCode";
            sendBindSmsCodeHost = USERSDK_URL_ADVANCE + "User/SendSmsCode";
            bindMobileHost = USERSDK_URL_ADVANCE + "User/BindMobile";
            getThirdBoundInfoHost = USERSDK_URL_ADVANCE + "ThirdUser/BoundInfo";
            postReferrerHost = PROMOAPI_URL_ADVANCE + "api/referrer/post";

        }
    }


    /**
     * User-scoped JSON POST with a 30 s timeout and priority 3. It sends the user headers, and the
     * user cookies only when RequestGlobalData has a list.
     */
    public void sendUserPostJsonRequest(JSONObject json, String url, final BaseListener.Listener<JSONObject> listener) {
        try {
            // getIpUrl returns its argument unchanged, so the URL goes out as given. The try
            // exists because getIpUrl declares Exception.
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // JsonListener wraps the caller's listener, and its callbacks run when RequestManager
        // finishes the request.
        JsonRequest<JSONObject> userPostRequest = new JsonRequest<>(url, new JsonListener(listener));
        userPostRequest.setRequestData(json);
        userPostRequest.setRequestMethod("POST");
        userPostRequest.setPriority(3);
        userPostRequest.setTimeoutMiles(30000);
        userPostRequest.setRequestHeaders(RequestGlobalData.getInstance().getUserHeadersMap());
        if(RequestGlobalData.getInstance().getUserCookiesList() != null) {
            userPostRequest.setCookiesList(RequestGlobalData.getInstance().getUserCookiesList());
        }
        RequestManager.getInstance().sendAsyncRequest(userPostRequest);
    }

    /**
     * Same settings as sendUserPostJsonRequest, but with a JSON array body sent through
     * JsonArrayRequest.
     */
    public void sendUserPostJsonArrayRequest(JSONArray jsonArray, String url, final BaseListener.Listener<JSONObject> listener) {
        try {
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonArrayRequest<JSONObject> userPostRequest = new JsonArrayRequest<>(url, new JsonListener(listener));
        userPostRequest.setRequestData(jsonArray);
        userPostRequest.setRequestMethod("POST");
        userPostRequest.setPriority(3);
        userPostRequest.setTimeoutMiles(30000);
        userPostRequest.setRequestHeaders(RequestGlobalData.getInstance().getUserHeadersMap());
        if(RequestGlobalData.getInstance().getUserCookiesList() != null) {
            userPostRequest.setCookiesList(RequestGlobalData.getInstance().getUserCookiesList());
        }
        RequestManager.getInstance().sendAsyncRequest(userPostRequest);
    }

    /**
     * User-scoped GET with no request data and otherwise the same settings as the user POST.
     */
    public void sendUserGetJsonRequest(String url, final BaseListener.Listener<JSONObject> listener) {
        try {
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonRequest<JSONObject> userGetRequest = new JsonRequest<>(url, new JsonListener(listener));
        userGetRequest.setRequestMethod("GET");
        userGetRequest.setPriority(3);
        userGetRequest.setTimeoutMiles(30000);
        userGetRequest.setRequestHeaders(RequestGlobalData.getInstance().getUserHeadersMap());
        if(RequestGlobalData.getInstance().getUserCookiesList() != null) {
            userGetRequest.setCookiesList(RequestGlobalData.getInstance().getUserCookiesList());
        }
        RequestManager.getInstance().sendAsyncRequest(userGetRequest);
    }

    /**
     * Common-scoped POST with the same settings as the user POST, but it takes headers and cookies
     * from the common set in RequestGlobalData.
     */
    public void sendCommonPostJsonRequest(JSONObject json, String url, final BaseListener.Listener<JSONObject> listener) {
        try {
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonRequest<JSONObject> commonPostRequest = new JsonRequest<>(url, new JsonListener(listener));
        commonPostRequest.setRequestData(json);
        commonPostRequest.setRequestMethod("POST");
        commonPostRequest.setPriority(3);
        commonPostRequest.setTimeoutMiles(30000);
        commonPostRequest.setRequestHeaders(RequestGlobalData.getInstance().getCommonHeadersMap());
        if(RequestGlobalData.getInstance().getCommonCookiesList() != null) {
            commonPostRequest.setCookiesList(RequestGlobalData.getInstance().getCommonCookiesList());
        }
        RequestManager.getInstance().sendAsyncRequest(commonPostRequest);
    }

    /**
     * GET that still passes json as request data; how a GET carries it depends on JsonRequest.
     * Common headers and cookies apply.
     */
    public void sendCommonGetJsonRequest(JSONObject json,String url, final BaseListener.Listener<JSONObject> listener) {
        try {
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonRequest<JSONObject> commonPostRequest = new JsonRequest<>(url, new JsonListener(listener));
        commonPostRequest.setRequestData(json);
        commonPostRequest.setRequestMethod("GET");
        commonPostRequest.setPriority(3);
        commonPostRequest.setTimeoutMiles(30000);
        commonPostRequest.setRequestHeaders(RequestGlobalData.getInstance().getCommonHeadersMap());
        if(RequestGlobalData.getInstance().getCommonCookiesList() != null) {
            commonPostRequest.setCookiesList(RequestGlobalData.getInstance().getCommonCookiesList());
        }
        RequestManager.getInstance().sendAsyncRequest(commonPostRequest);
    }

    // 给第三方发送post请求，不带sdk的请求头和cookie
    public void sendThirdPostJsonRequest(JSONObject json,String url) {
        // Skips getIpUrl and the SDK headers and cookies, and uses a 10 s timeout. The listener
        // only logs, so callers get no result, and construction errors are only printed.
        try {
            JsonRequest<JSONObject> thirdPostRequest = new JsonRequest<>(url, new JsonListener(new BaseListener.Listener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data, BaseResponse response) {
                    Log.i(TAG, "ThirdPost Success");
                }

                @Override
                public void onError(int stateCode, Exception e, BaseResponse response) {
                    Log.i(TAG, "ThirdPost Error StatusCode = " + stateCode);
                }
            }));
            thirdPostRequest.setRequestData(json);
            thirdPostRequest.setRequestMethod("POST");
            thirdPostRequest.setPriority(3);
            thirdPostRequest.setTimeoutMiles(10000);
            RequestManager.getInstance().sendAsyncRequest(thirdPostRequest);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same settings as sendUserPostJsonRequest, including user headers and cookies. dnsLog sends
     * through this method.
     */
    public void sendPriorityPostJsonRequest(JSONObject json, String url, final BaseListener.Listener<JSONObject> listener) {
        try {
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonRequest<JSONObject> priorityPostRequest = new JsonRequest<>(url, new JsonListener(listener));
        priorityPostRequest.setRequestData(json);
        priorityPostRequest.setRequestMethod("POST");
        priorityPostRequest.setPriority(3);
        priorityPostRequest.setTimeoutMiles(30000);
        priorityPostRequest.setRequestHeaders(RequestGlobalData.getInstance().getUserHeadersMap());
        if(RequestGlobalData.getInstance().getUserCookiesList() != null) {
            priorityPostRequest.setCookiesList(RequestGlobalData.getInstance().getUserCookiesList());
        }
        RequestManager.getInstance().sendAsyncRequest(priorityPostRequest);
    }

    // Post URL Encoding
    public void sendPriorityURLEncodedRequest(final Map<String, Object> params, String url, final BaseListener.Listener<JSONObject> listener) throws UnsupportedEncodingException {
        // Builds key=value pairs joined by &, in the map's iteration order. Values are UTF-8
        // URL-encoded and keys are appended as they are. Example: {a: x y, b: 1} gives a=x+y&b=1,
        // and an empty map gives an empty body. A null value throws NullPointerException from
        // toString, so nothing is sent.
        StringBuilder sb = new StringBuilder();

        for(Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();
            sb.append(key + "=" + URLEncoder.encode(params.get(key).toString(), "UTF-8"));
            if(iterator.hasNext()) {
                sb.append("&");
            }
        }

        // 原始主机名，放入Host请求头
        String host = null;
        try {
            // The host is taken before getIpUrl, so the Host header keeps the original name even
            // if the URL's host were replaced. A malformed URL leaves host null, and no Host
            // header is added.
            URL url1 = new URL(url);
            host = url1.getHost(); //获取主机地址
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UrlEncodingRequest<JSONObject> urlEncodingRequest = new UrlEncodingRequest<>(url, new JsonListener(listener));
        // The body is the encoded string, sent with an explicit form content type, priority 3, a
        // 30 s timeout and the common headers and cookies.
        urlEncodingRequest.setRequestData(sb.toString());
        urlEncodingRequest.setRequestMethod("POST");
        urlEncodingRequest.setContentType("application/x-www-form-urlencoded");
        urlEncodingRequest.setPriority(3);
        urlEncodingRequest.setTimeoutMiles(30000);
        urlEncodingRequest.setRequestHeaders(RequestGlobalData.getInstance().getCommonHeadersMap());
        if(RequestGlobalData.getInstance().getCommonCookiesList() != null) {
            urlEncodingRequest.setCookiesList(RequestGlobalData.getInstance().getCommonCookiesList());
        }

        if (host != null) {
            // The Host header is added on top of the common headers set just above.
            urlEncodingRequest.addRequestHeader("Host", host);
        }
        RequestManager.getInstance().sendAsyncRequest(urlEncodingRequest);
    }


    /**
     * Common-scoped GET whose params become a query string. No priority is set, and the timeout is
     * 10 s instead of 30 s.
     */
    public void sendGetJsonRequest(final Map<String, Object> params, String url, final BaseListener.Listener<JSONObject> listener) {
        try {
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null map sends the URL unchanged, while an empty map leaves a trailing ? on it.
        if(params != null) {
            try {
                StringBuilder sb = new StringBuilder();
                for(Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext();) {
                    String key = iterator.next();
                    sb.append(key + "=" + URLEncoder.encode(params.get(key).toString(), "UTF-8"));
                    if(iterator.hasNext()) {
                        sb.append("&");
                    }
                }
                // Example: a URL ending in /list with {page: 2} becomes /list?page=2.
                url += "?" + sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // An encoding failure or a null value reports -1003 to the listener with no
                // response, and the request is never queued.
                listener.onError(-1003,e,null);
                return;
            }

        }
        JsonRequest<JSONObject> priorityGetRequest = new JsonRequest<>(url, new JsonListener(listener));
        priorityGetRequest.setRequestMethod("GET");
        priorityGetRequest.setRequestHeaders(RequestGlobalData.getInstance().getCommonHeadersMap());
        priorityGetRequest.setTimeoutMiles(10000);
        if(RequestGlobalData.getInstance().getCommonCookiesList() != null) {
            priorityGetRequest.setCookiesList(RequestGlobalData.getInstance().getCommonCookiesList());
        }
        RequestManager.getInstance().sendAsyncRequest(priorityGetRequest);
    }

    /**
     * GET that carries neither the user nor the common headers or cookies. It adds only a Host
     * header from the original URL, with priority 3 and a 30 s timeout.
     */
    public void sendPriorityGetJsonRequest(String url, final BaseListener.Listener<JSONObject> listener) {

        // 原始主机名，放入Host请求头
        String host = null;
        try {
            URL url1 = new URL(url);
            host = url1.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonRequest<JSONObject> priorityGetRequest = new JsonRequest<>(url, new JsonListener(listener));
        priorityGetRequest.setRequestMethod("GET");
        priorityGetRequest.setPriority(3);
        priorityGetRequest.setTimeoutMiles(30000);
        if (host != null) {
            priorityGetRequest.addRequestHeader("Host", host);
        }
        RequestManager.getInstance().sendAsyncRequest(priorityGetRequest);
    }

    /**
     * Each getter returns whatever configure last stored, or null if configure has not run.
     */
    public String getOauthHostUrl() {
        return oauthHost;
    }

    public String getPaymentBaseUrl() {
        return paymentBaseUrl;
    }

    public String getPayBankBaseUrl() { return payBankBaseUrl; }

    public String getRegisterHost() {
        return registerHost;
    }

    public String getUpdateHeadHost() {
        return updateHeadHost;
    }

    public String getUpdateDeviceTokenHost() {
        return updateDeviceTokenHost;
    }

    public String getAddFacebookFriendHost() {
        return addFacebookFriendHost;
    }

    public String getGetVerifyCodeHost() {
        return getVerifyCodeHost;
    }

    public String getGetPayConfigHost() { return getPayConfigHost; }

    public String getGetThirdUserInfoHost(){ return getThirdUserInfoHost; }

    public String getUpdateThirdUserInfoHost(){ return updateThirdUserInfoHost; }

    public String getUpdateNickNameHost() {
        return updateNickNameHost;
    }

    public String getIsCanUpdateNickNameHost() {return IsCanUpdateNickNameHost;}

    public String getBindThirdUserHost() { return bindThirdUserHost;}

    public String getSendLoginSmsCodeHost() { return sendLoginSmsCodeHost;}

    public String getSendBindSmsCodeHost() { return sendBindSmsCodeHost;}

    public String getBindMobileHost() { return bindMobileHost;}

    public String getGetThirdBoundInfoHost() { return getThirdBoundInfoHost;}

    public String getPostReferrerHost() {return postReferrerHost;}

    /**
     * Returns the URL unchanged. Every send method except sendThirdPostJsonRequest passes its URL
     * through here.
     */
    private String getIpUrl(String url) throws Exception {
        return url;
    }



    /**
     * 是否需要验证码
     */
    public boolean isNeedVerifyCode(int stateCode) {
        // True for the three login and three register verification-code states, and false for any
        // other code, including zero or negative values.
        boolean isNeedVerifyCode = false;
        switch (stateCode) {
            case REGISTER_NEED_VERIFYCODE:
            case REGISTER_VERIFYCODE_EXPIRED:
            case REGISTER_VERIFYCODE_ERROR:
            case LOGIN_NEED_VERIFYCODE:
            case LOGIN_VERIFYCODE_EXPIRED:
            case LOGIN_VERIFYCODE_ERROR:
                isNeedVerifyCode = true;
                break;
            default:
                break;
        }
        return isNeedVerifyCode;
    }

    /**
     * 第三方Token失效
     */
    public boolean isThirdTokenInvalid(int stateCode){
        // True only for THIRD_TOKEN_INVALID.
        return (stateCode == THIRD_TOKEN_INVALID);
    }

    /**
     * 用户Token失效
     */
    public boolean isUserTokenInvalid(int stateCode){
        // True only for USER_TOKEN_INVALID. It is independent of the third-party check, so a code
        // never matches both.
        return (stateCode == USER_TOKEN_INVALID);
    }

}
