/*
 * Provides one shared DefaultHttpClient, so cookies and connection state carry across requests.
 * Each call to getInstance sets the User-Agent from the build flavor, channel and version.
 */
package ch.tordadex.eskal.components;

import ch.tordadex.eskal.BuildConfig;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class PersitantHttpClient extends DefaultHttpClient {
	

	private static PersitantHttpClient INSTANCE=new PersitantHttpClient();
	private PersitantHttpClient() {
		super();			
	}
	
	public static PersitantHttpClient getInstance(){
		INSTANCE.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android " + BuildConfig.FLAVOR + " (" + BuildConfig.CHANNEL + ") - " + BuildConfig.VERSION_NAME);				
		return INSTANCE;
	}

}
