package com.weldero.jti.ams.pdf.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts a file name and mail details as a form to the given URI.
 */
public class DamAssetImporter {

	private ObjectMapper mapper = new ObjectMapper();
	private static final Log log = LogFactory.getLog(DamAssetImporter.class);

	/**
	 *
	 * @param uri
	 * @param filename
	 * @param fromMailId
	 * @param toMailId
	 * @param cc
	 * @param subject
	 * @param mailBody
	 * @throws ParseException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public void importAsset(String uri, String filename, String fromMailId, String toMailId, String cc, String subject,
			String mailBody) throws ParseException, IOException, URISyntaxException {
		
		log.error("params in method call "+uri+filename+fromMailId+toMailId+cc+subject+mailBody);

		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpPost post = new HttpPost(uri);
		
		// The six values are sent as an application/x-www-form-urlencoded body under the names
		// filename, from, to, cc, subject and mailbody, encoded as UTF-8.
		List<NameValuePair> urlParameters = new ArrayList();
	    urlParameters.add(new BasicNameValuePair("filename", filename));
	    urlParameters.add(new BasicNameValuePair("from", fromMailId));
	    urlParameters.add(new BasicNameValuePair("to", toMailId));
	    urlParameters.add(new BasicNameValuePair("cc", cc));
	    urlParameters.add(new BasicNameValuePair("subject", subject));
	    urlParameters.add(new BasicNameValuePair("mailbody", mailBody));
	    
	    post.setEntity(new UrlEncodedFormEntity(urlParameters, StandardCharsets.UTF_8));
		
		 // The status and body are only logged. Any status, including 4xx and 5xx, returns
		 // normally.
		 HttpResponse response = client.execute(post);
		 log.error("Response Code : "+ response.getStatusLine().getStatusCode());
		 log.error("response" + EntityUtils.toString(response.getEntity()));
		 client.close();

	}

}
