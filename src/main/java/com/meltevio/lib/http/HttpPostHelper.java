/*
 * Collects a URL, headers and form fields, then hands out the request with the fields as a UTF-8
 * body; call SetHeader and AddParam before GetHttpPost.
 */
package com.meltevio.lib.http;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a POST whose body is the added params, form-encoded.
 */
public class HttpPostHelper
{
	HttpPost httpPost;
	List<NameValuePair> params = new ArrayList<NameValuePair>();

	public HttpPostHelper(String url)
	{
		httpPost = new HttpPost(url);
	}

	public void SetHeader(String name, String value)
	{
		httpPost.setHeader(name, value);
	}

	public void AddParam(String name, String value)
	{
		params.add(new BasicNameValuePair(name, value));
	}

	public HttpPost GetHttpPost()
	{
		// The body is rebuilt from all params on each call, so params added after one call show up
		// on the next.
		httpPost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
		return httpPost;
	}
}
