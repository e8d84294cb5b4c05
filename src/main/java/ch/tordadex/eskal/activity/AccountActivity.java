/*
 * Shows the signed-in user's profile from "user/view", filling both a read-only panel and an edit
 * form from the same JSON object. The two panels share the screen, and showUpdate and updateUser
 * swap which one is visible. Logout calls "user/logout", then clears the local user state, asks
 * the menu to reload through MenuActivity's bus and closes this screen. Back also closes it, with
 * RESULT_OK for the caller.
 */
package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ch.tordadex.eskal.Fragment.BirthDatePickerFragment;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.HttpCallback;
import ch.tordadex.eskal.components.User;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends FragmentActivity {
    /**
     * Built in onCreate and used by the logout callback, so it must exist before logout can run.
     */
    public User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ((TextView)findViewById(R.id.formTitle)).setText("Modifier");
        ((Button)findViewById(R.id.submite)).setText("Modifier");
        user = new User(this);
        loadUser();
    }

    public void loadUser(){
        // The callback gets the HTTP status and the raw body. Only 200 is handled, so any other
        // status leaves the panel and form as the layout has them.
        Api request = new Api("user/view", "GET", "", new HttpCallback() {
            @Override
            public void execute(Integer httpCode, String body) {
                try {
                    switch (httpCode) {
                        case HttpURLConnection.HTTP_OK:
                            // Inside this case, this local named user hides the user field.
                            JSONObject user = new JSONObject(body);
                            TextView userName = (TextView) findViewById(R.id.textUserName);
                            TextView userEmail = (TextView) findViewById(R.id.textUserEmail);
                            TextView userAddress = (TextView) findViewById(R.id.textUserAdresse);
                            TextView userCity = (TextView) findViewById(R.id.textUserCity);
                            TextView userPhone = (TextView) findViewById(R.id.textUserPhone);
                            TextView userMobile = (TextView) findViewById(R.id.textUserMobile);
                            TextView userBirthdate = (TextView) findViewById(R.id.textUserBirthdate);
                            EditText formName = (EditText) findViewById(R.id.formUserName);
                            EditText formFirstname = (EditText) findViewById(R.id.formUserFirstname);
                            EditText formAddress = (EditText) findViewById(R.id.formUserAdresse);
                            EditText formZip = (EditText) findViewById(R.id.formUserZip);
                            EditText formCity = (EditText) findViewById(R.id.formUserCity);
                            EditText formPhone = (EditText) findViewById(R.id.formUserPhone);
                            EditText formMobile = (EditText) findViewById(R.id.formUserMobile);
                            EditText formEmail = (EditText) findViewById(R.id.formUserEmail);

                            // Each getString throws on a missing key, and the catch ends the
                            // filling at that point. For example, if "Phone" were missing, name,
                            // email, address and city would be set, while phone, mobile, birthdate
                            // and every form field stay unchanged.
                            userName.setText(user.getString("Name") + " " + user.getString("Firstname"));
                            userEmail.setText(user.getString("Email"));
                            userAddress.setText(user.getString("Address"));
                            userCity.setText(user.getString("Zip") + " " + user.getString("City"));
                            userPhone.setText(user.getString("Phone"));
                            userMobile.setText(user.getString("Mobile"));
                            // BirthDate goes only to the panel; no form field is filled from it.
                            userBirthdate.setText(user.getString("BirthDate"));

                            formName.setText(user.getString("Name"));
                            formFirstname.setText(user.getString("Firstname"));
                            formAddress.setText(user.getString("Address"));
                            formZip.setText(user.getString("Zip"));
                            formCity.setText(user.getString("City"));
                            formPhone.setText(user.getString("Phone"));
                            formMobile.setText(user.getString("Mobile"));
                            formEmail.setText(user.getString("Email"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.execute();
    }

    /**
     * Back menu action (return to Menu Activity)
     */
    @Override
    public void onBackPressed(){
        // The intent carries no extras, so the caller only sees RESULT_OK.
        Intent intent = new Intent(this, MenuActivity.class);
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    public void logout(View view) {
        // The callback ignores the status and body. Local logout, the menu reload and finish
        // happen in that order whatever the server answers.
        Api request = new Api("user/logout", "GET", "", new HttpCallback() {
            @Override
            public void execute(Integer httpCode, String body) {
                user.logout();
                reloadMenu();
                finish();
            }
        });
        request.execute();
    }

    public void showUpdate(View view){
        View userView = findViewById(R.id.user_view);
        View userUpdate = findViewById(R.id.user_form);

        // The reverse of updateUser: the panel is hidden and the form is shown.
        userView.setVisibility(View.GONE);
        userUpdate.setVisibility(View.VISIBLE);
    }

    public void updateUser(View view){
        View userView = findViewById(R.id.user_view);
        View userUpdate = findViewById(R.id.user_form);

        // Swaps back, with the panel visible and the form hidden.
        userView.setVisibility(View.VISIBLE);
        userUpdate.setVisibility(View.GONE);
    }

    public void showBirthDatePicker(View view){
        DialogFragment newFragment = new BirthDatePickerFragment();
        // Shown as a dialog under the tag "datePicker" through the support fragment manager.
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    /**
     * Send Reloaded menu request via the bus
     */
    private void reloadMenu(){
        // The event is the plain string "reloadMenu", posted on MenuActivity's static bus.
        MenuActivity.bus.post("reloadMenu");
    }
}
