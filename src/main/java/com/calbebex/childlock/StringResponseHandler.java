/*
 * Reads the whole HttpClient response entity into one string; UTF-8 is used only when the entity's
 * Content-Type names no charset.
 */
package com.calbebex.childlock;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

// Gives the body of the response as a string
class StringResponseHandler implements ResponseHandler<String> {

	@Override
	public String handleResponse(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
