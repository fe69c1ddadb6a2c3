/*
 * Holds what one HTTP request needs: URL, method, content type, headers, cookies, timeout,
 * priority and attempt limit. It delivers the outcome to a BaseListener, and subclasses supply the
 * body bytes. requestStart and isNeedTryAgain together count attempts. onSuccess and onError hand
 * results to the main thread through ThreadManager's Handler.
 */
package com.cymevo.m.cthttp.request;

import android.util.Log;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.ctthread.ThreadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRequest<RequestData, ResponseData> {
	public boolean isCancelled;
	public String tag;
	protected RequestData requestData;
	private String requestUrl;
	private String requestMethod;
	private String contentType;
	private BaseListener<ResponseData> baseListener;
	private int timeoutMiles;
	private Map<String, String> headersMap;
	private List<String> cookiesList;
	private int tryTimes;
	private int retryTimes;
	private int priority;
	private long requestStartTimeMiles;

	/**
	 * Defaults are GET, a JSON content type, a 10 000 ms timeout, one attempt in all and priority
	 * 2.
	 */
	public BaseRequest(String requestUrl, BaseListener<ResponseData> baseListener) {
		this.requestUrl = requestUrl;
		this.baseListener = baseListener;
		this.requestMethod = "GET";
		this.contentType = "application/json";
		this.timeoutMiles = 10 * 1000;
		this.retryTimes = 1;
		this.priority = 2;
		this.isCancelled = false;
	}

	/**
	 * 设置连接或读超时时长（毫秒），默认值为10秒
	 *
	 * @param timeoutMiles 需要设置的值
	 */
	public void setTimeoutMiles(int timeoutMiles) {
		this.timeoutMiles = timeoutMiles;
	}

	/**
	 * 获取 连接或读超时 设置的值
	 */
	public int getTimeoutMiles() {
		return timeoutMiles;
	}

	/**
	 * 设置需要被发送请求参数
	 */
	public void setRequestData(RequestData requestData) {
		this.requestData = requestData;
	}

	/**
	 * 将请求参数转换为要发送的字节数组
	 *
	 * @return 请求数据的字节数组
	 */
	public abstract byte[] getBytesFromRequestData();

	public BaseListener<ResponseData> getBaseListener() {
		return baseListener;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * @param headrs 要添加的头信息map
	 */
	public void setRequestHeaders(Map<String, String> headrs) {
		// The headers map is created on first use, so getHeadersMap returns null until a header is
		// set.
		if (this.headersMap == null) {
			this.headersMap = new HashMap<>();
		}
		// Keys already present are overwritten, and a null argument makes putAll throw
		// NullPointerException.
		this.headersMap.putAll(headrs);
	}

	public void addRequestHeader(String key, String value) {
		if (this.headersMap == null) {
			this.headersMap = new HashMap<>();
		}
		this.headersMap.put(key, value);
	}

	/**
	 * @return 请求头信息Map
	 */
	public Map<String, String> getHeadersMap() {
		return headersMap;
	}

	/**
	 * @param cookiesList 需要添加的cookie字符串List
	 */
	public void setCookiesList(List<String> cookiesList) {
		// The given list is kept as the same reference, not copied.
		this.cookiesList = cookiesList;
	}

	/**
	 * @return 得到字符串列表形式的cookie
	 */
	public List<String> getCookiesList() {
		return cookiesList;
	}

	public void setRetryTimes(int retrytime) {
		this.retryTimes = retrytime;
	}

	/**
	 * Counts one attempt and records its start time. isNeedTryAgain reads this count, so call this
	 * before each attempt.
	 */
	public void requestStart() {
		this.tryTimes++;
		this.requestStartTimeMiles = System.currentTimeMillis();
	}

	public boolean isNeedTryAgain() {
		// retryTimes is the total number of attempts. With the default 1, the first requestStart
		// makes the check 1 < 1, which is false, so there is no retry. With 3, attempts one and
		// two allow another try and the third ends it.
		return this.tryTimes < this.retryTimes;
	}

	public String getContentEncoding() {
		return "UTF-8";
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return this.priority;
	}

	public void onSuccess(final ResponseData responseData, final BaseResponse baseResponse) {
		// The listener runs later on the main looper's thread, and the null check happens then,
		// not at posting time.
		ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				if (baseListener != null) {
					baseListener.onSuccess(responseData, baseResponse);
				} else {
					Log.w("cthttp", "baseListener == null");
				}
			}
		});
	}

	public void onError(final int responseStatusCode, final Exception error, final BaseResponse baseResponse) {
		ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				if (baseListener != null) {
					baseListener.onError(responseStatusCode, error, baseResponse);
				} else {
					Log.w("cthttp", "baseListener == null");
				}
			}
		});
	}
}
