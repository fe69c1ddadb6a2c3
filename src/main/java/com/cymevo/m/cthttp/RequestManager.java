/*
 * Runs HTTP GET and POST requests over HttpURLConnection, either on the caller's thread or as
 * background tasks that report back through the request's onSuccess or onError callbacks. Both
 * paths share doRequest, which validates the request, applies headers, cookies, body and timeouts,
 * reads the body as text, hands it to the listener's parser and wraps the outcome in a
 * SyncResponse whose status code is 0 on success or negative on failure. Background requests that
 * carry a tag are kept in a shared synchronized set, so cancelAll can flag them. Each task then
 * checks that flag before and after the network call.
 */
package com.cymevo.m.cthttp;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cymevo.m.cthttp.request.BaseRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.cthttp.response.SyncResponse;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The ResponseData parameter links each request's parsed result type to the manager, but the
 * single shared instance is a raw type, so callers work with unchecked typing.
 */
public class RequestManager<ResponseData> {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static RequestManager instance = new RequestManager();

    /**
     * 用于存储未取消（也未请求完成）的请求对象
     */
    private final Set<BaseRequest> currentTaggedRequestSet = new HashSet<BaseRequest>();

    /**
     * http线程线程池可设置的最大线程数
     */
    private static final int MAX_HTTP_THREAD_COUNT = 3;

    /**
     * 优先级为3的任务在固定线程池的线程已全部激活时，使用该线程池操作
     */
    private ThreadPoolExecutor httpThreadPool;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * Looks up the platform default verifier on every verify call instead of keeping a copy, so it
     * always applies whatever default is installed at that moment.
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * 发送同步请求，在当前线程中执行请求并返回结果
     */
    public SyncResponse sendSyncRequest(BaseRequest<?, ResponseData> baseRequest) {
        // Runs on the caller's thread; passing true lets a request without a listener pass
        // validation, in which case the parsed data comes back null.
        return doRequest(true, baseRequest);
    }

    /**
     * 发送异步请求，请求结果在BaseRequest中进行回调
     */
    @SuppressWarnings("unchecked")
    public void sendAsyncRequest(BaseRequest<?, ResponseData> request) {

        if (request == null) {
            Log.w("cthttp", "sendAsyncRequest, baseRequest == null");
            return;
        }

        /**
         * 不然就没法取消该请求了
         */
        addRequestToTaggedRequestSet(request);

        TaskBase task = createRequestTask(request);

        /**
         * 如果优先级为3，且采用固定线程池的线程已经全部被激活
         */
        if (request.getPriority() == 3 && ThreadManager.getInstance().isFixedPoolThreadAllActivated()) {
            // Priority-3 requests use the separate pool only when every thread of the fixed pool
            // is busy; all other requests go to ThreadManager.
            addTaskToHttpThreadPool(task);
        } else{
            ThreadManager.getInstance().addTask(task);
        }
    }

    /**
     * 将给定tag的所有请求标记为已取消
     *
     * 已取消的请求在执行前或执行完成后被检查，不再回调onSuccess或onError
     */
    public void cancelAll(String tag){
        synchronized (currentTaggedRequestSet){
            // Only tagged requests are ever in the set, so a request with an empty tag cannot be
            // cancelled here. Setting the flag does not interrupt a connection already in
            // progress; the running task notices it at its next check.
            for(BaseRequest request : currentTaggedRequestSet){
                if(request.tag.equals(tag)){
                    request.isCancelled = true;
                }
            }
        }
    }

    /**
     * 首次使用时创建固定线程数的线程池，并将任务交给它执行
     */
    @SuppressWarnings("unchecked")
    private synchronized void addTaskToHttpThreadPool(Runnable r) {
        // The method is synchronized so that concurrent first calls create only one pool. With
        // three core and three maximum threads and an unbounded queue, at most three of these
        // requests run at once and the rest wait in order.
        if(httpThreadPool == null){
            httpThreadPool = new ThreadPoolExecutor(MAX_HTTP_THREAD_COUNT, MAX_HTTP_THREAD_COUNT,
                    0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        httpThreadPool.execute(r);
    }

    private TaskBase createRequestTask(final BaseRequest<?, ResponseData> baseRequest){
        return new TaskBase() {
            @Override
            public void run() {
                if(baseRequest == null){
                    return;
                }
                //在执行请求前，判断此请求是否已被取消，如果取消了，就应该从set中移除该请求
                boolean isReqRemoved = removeCancelledRequest(baseRequest);
                // True only for a request that is tagged, cancelled and still in the set. A
                // cancelled request whose removal fails carries on and is sent.
                if(isReqRemoved){
                    Log.i("cthttp","cancelled a request before request");
                    return;
                }

                // False selects async validation, so a request without a listener fails with -1001
                // here.
                SyncResponse syncResponse = doRequest(false, baseRequest);
                //请求结束后再次判断是否已被取消，已取消则从set中移除该请求且不再回调
                isReqRemoved = removeCancelledRequest(baseRequest);
                if(isReqRemoved){
                    Log.i("cthttp","cancelled a request after request");
                    return;
                }

                // Status 0 is the success marker from doRequest; every negative code goes to
                // onError. Example: HTTP 404 with no retry gives -1002, and onError receives a
                // BaseResponse holding 404 and the response headers.
                if(syncResponse.getStatusCode() == 0){
                    baseRequest.onSuccess(syncResponse.getResponseData(),syncResponse.getBaseResponse());
                }else{
                    baseRequest.onError(syncResponse.getStatusCode(),syncResponse.getException(),syncResponse.getBaseResponse());
                }

                // Clears the tagged entry after the callbacks; for an untagged request this just
                // returns false.
                removeRequest(baseRequest);
            }
        };
    }

    private SSLSocketFactory getSSLSocketFactory() {
        /**
         * 创建一个使用系统默认证书校验的SSLSocketFactory
         */
        //获取TLS上下文
        SSLContext sc = null;
        try {
            // Passing null key and trust managers makes the context use the installed default
            // providers, so certificates are checked against the system store.
            sc = SSLContext.getInstance("TLS");
            // 使用系统默认的TrustManager初始化上下文，第三个参数为随机数源
            sc.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        //从SSLContext获取SSLSocketFactory
        return sc.getSocketFactory();
    }

    @SuppressWarnings({"unchecked"})
    private SyncResponse doRequest(boolean isSyncRequest, BaseRequest<?, ResponseData> baseRequest) {
        // -1001：请求参数无效
        if (baseRequest == null) {
            // All of these validation failures return -1001 before requestStart is called.
            Log.w("cthttp", "baseRequest == null");
            return new SyncResponse(-1001, null, null, null);
        }

        if (!isSyncRequest && baseRequest.getBaseListener() == null) {
            Log.w("cthttp", "baseRequest.getBaseListener() == null");
            return new SyncResponse(-1001, null, null, null);
        }

        if (TextUtils.isEmpty(baseRequest.getRequestUrl())) {
            return new SyncResponse(-1001, null, null, null);
        }

        // The match is exact and case-sensitive, so a method of "get" is rejected with -1001.
        if (!(baseRequest.getRequestMethod().equals("GET") || baseRequest.getRequestMethod().equals("POST"))) {
            return new SyncResponse(-1001, null, null, null);
        }

        baseRequest.requestStart();

        HttpURLConnection conn = null;
        OutputStream upStream = null;
        InputStream downStream = null;
        BufferedReader br = null;

        //只有执行到http请求的过程中未发生异常，exception才会为null
        Exception exception = null;
        SyncResponse baseSyncRespDataResponse;

        try {
            URL url = new URL(baseRequest.getRequestUrl());

            // The scheme is chosen by a case-sensitive prefix check, and every connection is
            // wrapped by Firebase Performance instrumentation before use.
            if (!baseRequest.getRequestUrl().startsWith("https")) {
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            } else {
                conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // 设置使用系统默认证书校验的SSLSocketFactory，并使用默认方式校验主机名
                ((HttpsURLConnection) conn).setSSLSocketFactory(getSSLSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
            }

            // These fixed headers are set before the custom map, so a map entry with the same name
            // replaces them.
            conn.setRequestProperty("Content-Type", baseRequest.getContentType());
            conn.setRequestProperty("Content-Encoding", baseRequest.getContentEncoding());
            conn.setRequestProperty("Connection", "Close");     // to avoid keep-alive

            if (baseRequest.getHeadersMap() != null) {
                for (Map.Entry<String, String> entry : baseRequest.getHeadersMap().entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // 设置 cookies
            List<String> cookieList = baseRequest.getCookiesList();

            if (cookieList != null) {
                for (String cookie : cookieList) {
                    // addRequestProperty appends, so each cookie becomes a further Cookie value
                    // instead of replacing the previous one.
                    conn.addRequestProperty("Cookie", cookie);
                }
            }
            conn.setRequestMethod(baseRequest.getRequestMethod());
            // The same value, in milliseconds, bounds both connecting and each read.
            conn.setConnectTimeout(baseRequest.getTimeoutMiles());
            conn.setReadTimeout(baseRequest.getTimeoutMiles());

            if (baseRequest.getRequestMethod().equals("POST")) {
                conn.setUseCaches(false);

                byte[] bytesToSubmit = baseRequest.getBytesFromRequestData();
                if (bytesToSubmit != null) {
                    // Output must be enabled before getOutputStream; when the body bytes are null,
                    // the POST is sent without a body.
                    conn.setDoOutput(true);
                    upStream = conn.getOutputStream();
                    upStream.write(bytesToSubmit);
                    upStream.flush();
                }

            }

            // This call sends the request and reads the status line, so network failures surface
            // here and reach the catch clauses.
            int statusCode = conn.getResponseCode();
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setHttpStatusCode(statusCode);
            baseResponse.setHttpHeaders(conn.getHeaderFields());

            // Only exactly 200 counts as success; 201 or 204 take the non-200 branch.
            if (statusCode == 200) {
                downStream = conn.getInputStream();
            } else {
                if (baseRequest.isNeedTryAgain()) {
                    // Retries by calling doRequest again with the same request, which repeats
                    // validation and requestStart; this goes on while isNeedTryAgain returns true,
                    // and this attempt's connection is released only when the nested call returns.
                    return doRequest(isSyncRequest, baseRequest);
                } else {
                    // -1002：http状态码不是200
                    baseSyncRespDataResponse = new SyncResponse(-1002, null, null, baseResponse);
                    return baseSyncRespDataResponse;
                }
            }

            // Decodes with the platform default charset. readLine drops line breaks, so a body of
            // "a\nb" is stored as "ab".
            br = new BufferedReader(new InputStreamReader(downStream));
            StringBuilder response = new StringBuilder();
            String res;

            while ((res = br.readLine()) != null) {
                response.append(res);
            }
            String responseContent = response.toString();
            baseResponse.setResponseContent(responseContent);

            Object resultData = null;
            try {
                // A sync request without a listener skips parsing and succeeds with null data.
                resultData = baseRequest.getBaseListener() != null ? baseRequest.getBaseListener().parseContent(baseResponse.getResponseContent()) : null;
            } catch (final Exception e) {
                e.printStackTrace();
                // -1004：解析响应内容失败
                baseSyncRespDataResponse = new SyncResponse(-1004, e, null, baseResponse);
                return baseSyncRespDataResponse;
            }

            baseSyncRespDataResponse = new SyncResponse(0, null, resultData, baseResponse);

            return baseSyncRespDataResponse;

        } catch (MalformedURLException e1) {
            exception = e1;
        } catch (SocketTimeoutException e2) {
            exception = e2;
        } catch (ConnectTimeoutException e3) {
            exception = e3;
        } catch (IOException e4) {
            exception = e4;
        } catch (SecurityException e5) {
            exception = e5;
        } catch (Exception e6) {
            exception = e6;
        } finally {
            // This block runs on every path, including the early returns and retries above, so the
            // connection and streams are released whatever the outcome.
            if (conn != null) {
                conn.disconnect();
            }

            if (upStream != null) {
                try {
                    upStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (downStream != null) {
                try {
                    downStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

        }

        // 超时返回-1005，其它请求异常返回-1003
        if(exception instanceof MalformedURLException){
            exception.printStackTrace();
            // Timeouts map to -1005 and every other exception to -1003, with no data and no
            // BaseResponse. The instanceof checks follow the catch order, so timeouts are matched
            // before the general IOException case.
            baseSyncRespDataResponse = new SyncResponse(-1003, exception, null, null);
        }else if (exception instanceof SocketTimeoutException){
            exception.printStackTrace();
            baseSyncRespDataResponse = new SyncResponse(-1005, exception, null, null);
        }else if (exception instanceof ConnectTimeoutException){
            exception.printStackTrace();
            baseSyncRespDataResponse = new SyncResponse(-1005, exception, null, null);
        }else if (exception instanceof IOException){
            exception.printStackTrace();
            baseSyncRespDataResponse = new SyncResponse(-1003, exception, null, null);
        }else if (exception instanceof SecurityException){
            exception.printStackTrace();
            baseSyncRespDataResponse = new SyncResponse(-1003, exception, null, null);
        }else{
            exception.printStackTrace();
            baseSyncRespDataResponse = new SyncResponse(-1003, exception, null, null);
        }

        return baseSyncRespDataResponse;
    }

    /**
     * @return 添加成功返回true；tag为空或请求已存在于set中时返回false
     */
    private boolean addRequestToTaggedRequestSet(final BaseRequest request){
        // Untagged requests are never stored; they still run but cannot be cancelled. add returns
        // false when an equal request is already present, as judged by BaseRequest's equals and
        // hashCode.
        if(TextUtils.isEmpty(request.tag)){
            return false;
        }

        boolean isAdded = false;

        synchronized (currentTaggedRequestSet){
            isAdded = currentTaggedRequestSet.add(request);
        }

        if(!isAdded){
            Log.w("cthttp", "add request to set failed");
        }
        return isAdded;
    }

    /**
     * 可以检查已取消的请求是否存在于currentTaggedRequestSet中，若存在则将其移除
     * if request is removed, return true, else return false
     */
    private boolean removeCancelledRequest(final BaseRequest request){
        // The short-circuit order ensures removeRequest runs only for tagged, cancelled requests;
        // the result is true only when an entry was actually removed.
        return request != null
                && !TextUtils.isEmpty(request.tag)
                && request.isCancelled
                && removeRequest(request);
    }

    /**
     * if request is removed, return true, else return false
     */
    private boolean removeRequest(final BaseRequest request){
        boolean isReqRemoved = false;
        synchronized (currentTaggedRequestSet){
            isReqRemoved = currentTaggedRequestSet.remove(request);
        }
        // A missing entry is logged only for tagged requests, because untagged ones are never
        // added.
        if(!isReqRemoved && !TextUtils.isEmpty(request.tag)){
            Log.w("cthttp", "remove request from set failed, may cause a memory leak");
        }
        return isReqRemoved;
    }
}
