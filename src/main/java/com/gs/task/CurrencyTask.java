/*
 * Runs one web service call off the UI thread and reports back on it: doInBackground posts the
 * form and turns the JSON answer into a list of maps, and onPostExecute closes the shared progress
 * dialog and calls exactly one handler method. Both halves share currencyMap and the netWorkError
 * flag, which the background half writes before returning and the UI half reads afterwards. As an
 * AsyncTask, an instance runs only once.
 */
package com.gs.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gs.util.ProgressUtil;
import com.gs.util.UtilTool;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Calls a method of the web service: an HTTP POST to the service address plus the method name, the
 * parameters in order as arg0, arg1, ... (a null one is left out), answered with a JSON array of
 * rows. The rows go into currencyMap under "connList" and the handler gets the outcome.
 */
public abstract class CurrencyTask extends AsyncTask<Void, Void, Map<String, Object>>
{
	protected Context context;
	protected Map<String, Object> currencyMap = new HashMap<String, Object>();
	private String methodName;
	private WebServicesMap servicesParameters;
	private WebServicesHandler handler;
	private boolean netWorkError;

	public CurrencyTask(String methodName, WebServicesMap servicesParameters,
			WebServicesHandler handler, Context context)
	{
		this.methodName = methodName;
		this.servicesParameters = servicesParameters;
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected Map<String, Object> doInBackground(Void... params)
	{
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		List<Object> values = servicesParameters.getValues();
		// Names follow the position in the list, not a count of sent values: values ["D01", null,
		// "2026"] send arg0=D01 and arg2=2026, with no arg1.
		for (int i = 0; i < values.size(); i++)
		{
			if (values.get(i) != null)
			{
				form.add(new BasicNameValuePair("arg" + i, values.get(i).toString()));
			}
		}
		// The method name is appended directly, so the address must end with "/", as UtilTool's
		// default does.
		HttpPost post = new HttpPost(UtilTool.getServiceUrl(context) + methodName);
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post))
		{
			// Any status but 200 counts as unreachable, even if the body holds JSON.
			if (response.getStatusLine().getStatusCode() != 200)
			{
				netWorkError = true;
				return currencyMap;
			}
			// The body must be a JSON array at top level; an object or an HTML page throws
			// JSONException and leaves no "connList".
			JSONArray rows = new JSONArray(EntityUtils.toString(response.getEntity(), "UTF-8"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < rows.length(); i++)
			{
				JSONObject row = rows.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				for (Iterator<String> keys = row.keys(); keys.hasNext();)
				{
					String key = keys.next();
					map.put(key, row.get(key));
				}
				list.add(map);
			}
			// Stored only after every row has parsed, so a failure midway never hands over a
			// partial list.
			currencyMap.put("connList", list);
		} catch (IOException e)
		{
			netWorkError = true;
		} catch (JSONException e)
		{
			// No "connList": getDataError below.
		}
		return currencyMap;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result)
	{
		// Closed before any handler runs, so a handler may show a new dialog.
		ProgressUtil.dismiss();
		List<?> list = (List<?>) currencyMap.get("connList");
		// Order decides the outcome: a network error wins, then a missing list, then an empty one.
		if (netWorkError)
		{
			handler.netWorkError(context, methodName);
		} else if (list == null)
		{
			handler.getDataError(context, methodName);
		} else if (list.isEmpty())
		{
			handler.noInfos(context, methodName);
		} else
		{
			handler.successGetInfos(context, currencyMap, methodName);
		}
	}
}
