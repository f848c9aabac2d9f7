/*
 * Performs one API call on the shared HTTP client and turns the reply into a CGI bean. The
 * constructor stores the endpoint, the method, the CGI subclass to parse into and flat name/value
 * parameters. request() encodes the parameters and sends them by GET or POST. It then takes the
 * "_d" field of the JSON reply, Base64-decodes it and parses it with Gson. A failure or a null
 * parse gives a plain CGI marked RET_EXCEPTION with a user-facing message, so callers always get a
 * non-null bean tagged with its RequestApi.
 */
package com.quateren.vyuan.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.base64.Base64;
import com.quateren.vyuan.base64.Base64Utils;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.FileLog;
import com.quateren.vyuan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Request implements HttpRequestMethod
{
	public static final String TAG = "Request";
	private RequestApi api;
	private String requestMethod;
	private String[] params;
	private Class<? extends CGI> cgi;

	/**
	 * 
	 * @param requestMethod : "GET" or "POST"
	 * @param params : param1,value1,param2,value2..
	 */
	public Request(RequestApi api, String requestMethod,
			Class<? extends CGI> cgi, String... params)
	{
		this.api = api;
		this.requestMethod = requestMethod;
		this.cgi = cgi;
		// Params are kept as given, alternating name and value.
		this.params = params;
	}

	@SuppressWarnings("unchecked")
	public CGI request()
	{
		CGI bean = null;
		String tips = null;
		// Cookies are prepared before the logging below, so the log shows the cookie names that
		// will be sent.
		HttpClient httpClient = getHasCookieHttpClient();

		if (AppLog.ENABLE_I)
		{
			try
			{
				StringBuilder _builder = new StringBuilder("HttpRequest:" + MyApp.serverUrl + api.api() + "\tCookie:[");
				Set<Entry<String, String>> set = httpClient.getCookie().entrySet();
				Iterator<Entry<String, String>> iterator = set.iterator();
				while (iterator.hasNext())
				{
					Entry<String, String> entry = iterator.next();
					// cookie values are session secrets, only their names are logged
					_builder.append(entry.getKey() + ", ");
				}
				_builder.append("]");
				_builder.append("\tParams:" + Arrays.toString(params) + "\t\t");

				FileLog.log("Request", _builder.toString());
			}
			catch (Exception e)
			{

			}
		}
		ArrayList<BasicNameValuePair> listParams = Base64Utils.convertEncodingRequestParams(params);
		try
		{
			JSONObject jsonObject = null;
			// Only the exact string "POST" selects POST; any other value, including "post" or
			// null, sends a GET.
			if ("POST".equals(requestMethod))
			{
				jsonObject = httpClient.post(api.api(), listParams).asJSONObject();
			}
			else
			{
				jsonObject = httpClient.get(api.api(), listParams).asJSONObject();
			}
			String json = jsonObject.optString("_d");
			json = Base64.decode(json);
			if (AppLog.ENABLE_I)
			{
				// 响应过长时分段输出日志
				StringBuffer buffer = new StringBuffer(json);
				int line = 1;
				int pageSize = 3000;
				// Splits the decoded reply into 3000-character log lines: a 7000-character reply
				// gives 2 full pages plus a remainder, so line is 3 and the chunks are 0-3000,
				// 3000-6000 and 6000-7000.
				line = buffer.length() / pageSize;
				if (buffer.length() % pageSize > 0)
				{
					line += 1;
				}
				if (line > 1)
				{
				    int start = 0;
					for (int i = 1; i <= line; i++)
					{
						int end = i * pageSize;
						if (end > buffer.length()) end = buffer.length();
						String mJson = buffer.substring(start, end);
						FileLog.log(TAG, "HTTPResponse: rul=" + MyApp.serverUrl + api.api() + ", LINE =" + i + ", json = " + mJson);
						start = i*pageSize;
					}
				}
				else
				{
					FileLog.log(TAG, "HTTPResponse: rul=" + MyApp.serverUrl + api.api() + ", json = " + buffer.toString());
				}
			}
			
			Gson gson = new Gson();
			bean = gson.fromJson(json, cgi);
			// Gson returns null for empty input; that case is treated as a parse error, not a
			// success.
			if (bean == null)
			{
				AppLog.e(TAG, "parse Json 2 BaseBean error: bean is NULL");
				tips = StringUtils.getString(R.string.STRING_COMMON_ERROR_PARSE);
			}
		}
		catch (Exception e)
		{
			AppLog.e(TAG, "http request error:", e);
			// Exceptions from the HTTP layer map to the network message; anything else, such as
			// JSON or Gson failures, maps to the parse message.
			if (e instanceof ResponseException)
			{
				tips = StringUtils.getString(R.string.STRING_COMMON_ERROR_NET);
			}
			else if (e instanceof IllegalUrlException)
			{
				tips = StringUtils.getString(R.string.STRING_COMMON_ERROR_NET);
			}
			else if (e instanceof RequestException)
			{
				tips = StringUtils.getString(R.string.STRING_COMMON_ERROR_NET) + ":" + 1
						+ ((RequestException) e).getErrorCode();
			}
			else if (e instanceof NetworkNotFoundException)
			{
				tips = StringUtils.getString(R.string.STRING_COMMON_ERROR_NET);
			}
			else
			{
				tips = StringUtils.getString(R.string.STRING_COMMON_ERROR_PARSE);
			}
		}
		finally
		{
			// Runs after an exception too, so every failure ends with a non-null bean carrying
			// api.id() as its thread id and RET_EXCEPTION as its result.
			if (bean == null)
			{
				bean = new CGI();
				bean.setThreadId(api.id());
				bean.setRet(CGI.RET_EXCEPTION);
				if (!TextUtils.isEmpty(tips))
				{
					bean.setMemo(tips);
				}
				else
				{
					bean.setMemo(StringUtils.getString(R.string.STRING_COMMON_ERROR_NET));
				}
			}
		}
		// Set on real and fallback beans alike, so callers can tell which request produced the
		// result.
		bean.setApi(api);
		return bean;
	}

	/**
	 * 获取带Cookie的HttpClient
	 */
	private HttpClient getHasCookieHttpClient()
	{
		// Uses the single app-wide client, so changes to its cookie map here are seen by all
		// requests.
		HttpClient httpClient = MyApp.httpClient;

		HashMap<String, String> cookie = httpClient.getCookie();

		if (cookie == null)
		{
			cookie = new HashMap<String, String>();
			httpClient.setCookie(cookie);
		}

		// Merges the initial cookies again on every call, overwriting any stored cookie with the
		// same name.
		cookie.putAll(MyApp.httpClient.initCookie());

		return httpClient;
	}

	private ArrayList<BasicNameValuePair> getRequestParams(String[] paramArray)
	{
		ArrayList<BasicNameValuePair> listParams = new ArrayList<BasicNameValuePair>();
		if (paramArray != null)
		{
			int length = paramArray.length;
			if (AppLog.ENABLE_D)
			{
				AppLog.i(TAG, "params = " + Arrays.toString(paramArray));
			}
			for (int i = 0; i < length; i += 2)
			{
				BasicNameValuePair temp = new BasicNameValuePair(paramArray[i], paramArray[i + 1]);
				listParams.add(temp);
			}
		}
		return listParams;
	}
}
