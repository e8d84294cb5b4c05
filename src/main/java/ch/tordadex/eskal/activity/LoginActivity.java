/*
 * Sign-in screen: login posts the entered email and password to user/login and, on the reply "ok",
 * stores them through User, asks the menu to rebuild over MenuActivity's bus and closes. Any other
 * 200 reply is read as server error messages and shown in a toast.
 */
package ch.tordadex.eskal.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.HttpCallback;
import ch.tordadex.eskal.components.User;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity { 
	public User user; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView)findViewById(R.id.formTitle)).setText("Pas encore inscrit ?");
		((Button)findViewById(R.id.submite)).setText("S'enregistrer");
		
		// Created here because the login callback stores the credentials through it.
		user = new User(this);
	}
	
	public void login(View view) {
		final EditText email = (EditText)findViewById(R.id.email);
		final EditText password = (EditText)findViewById(R.id.password);

		Api request = new Api("user/login", "POST", "", new HttpCallback(){
    		public void execute(Integer httpCode, String body) {
    			try{
					 // Only 200 is handled; other codes leave the form unchanged.
					 switch(httpCode) {
					 case 200:
						 // Any 200 body other than "ok" must be JSON with an Errors object; one
						 // message per key is joined with new lines.
						 if (body.equals("ok")) {
							user.login(email.getText().toString(), password.getText().toString());
							MenuActivity.bus.post("reloadMenu");
						 	finish();
						 }
						 else {
							// The server's messages tell the user why the login failed.
							JSONObject errors = new JSONObject(body).getJSONObject("Errors");
							String message = "";
							for (Iterator<String> keys = errors.keys(); keys.hasNext(); )
								message += errors.getString(keys.next()) + "\n";
							Toast.makeText(getApplicationContext(), message.trim(), Toast.LENGTH_LONG).show();
						 }
						 
						 // Cleared after every 200 reply, success or not.
						 password.setText("");
						 break;
					 }
				}catch(JSONException e){
					// Reached when a non-ok body is not JSON or lacks Errors; the raw code and
					// body are shown.
					e.printStackTrace();
					password.setText("");
					Toast.makeText(getApplicationContext(), "Error HTTP" + httpCode + " : " + body, Toast.LENGTH_SHORT).show();
				}
    		}
		});
		request.addPost("User[Email]", email.getText().toString());
		request.addPost("User[Password]", password.getText().toString());
		request.execute();
	}
}
