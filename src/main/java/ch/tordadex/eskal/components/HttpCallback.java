/*
 * Receives the outcome of an HttpTask: its status code and response body.
 */
package ch.tordadex.eskal.components;

public interface HttpCallback{
	
	public void execute(Integer httpCode,String body);

}
