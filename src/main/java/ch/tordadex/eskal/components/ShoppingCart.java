/*
 * Reports whether the cart holds any Service or Ticket entry. The result starts as true, and the
 * Api callback clears it on a 200 response.
 */
package ch.tordadex.eskal.components;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCart {
	public static Boolean isEmpty(){
		// A one-element array lets the anonymous callback change the result. isEmpty returns
		// whatever it holds when request.execute() returns, which is true if nothing has set it by
		// then.
		final Boolean[] empty={true};
		
		Api request=new Api("order/cart", "GET", "", new HttpCallback(){

			@Override
			public void execute(Integer httpCode, String body) {
				switch(httpCode){
					case 200:
						try {
							JSONObject cart=new JSONObject(body);
							JSONArray services=cart.getJSONArray("Service");
							JSONArray ticket=cart.getJSONArray("Ticket");
							if(services.length()>0) empty[0]=false;
							if(ticket.length()>0) empty[0]=false;							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;						
				}					
			}
				
		});
		request.execute();
			
		return empty[0];
		
	}

}
