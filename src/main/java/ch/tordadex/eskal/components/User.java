package ch.tordadex.eskal.components;

import android.content.Context;
import android.content.SharedPreferences;

import ch.tordadex.eskal.R;

public class User {

    /**
     * Instance du  Context
     */
    public Context context;

    /**
     * Contructeur
     * @param context
     * Instance du context
     */
    public User(Context context){
        this.context = context;
    }

    /**
     * Fourni la préférence partagée du context
     * @return
     * Instance de la préférence partagée
     */
    public SharedPreferences getSharedPreferences(){
        return this.context.getSharedPreferences(this.context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * Contrôle que l'utilisateur soit enregistré
     * @return
     * Indicateur de connexion
     */
    public boolean isLogged(){
        String token = this.getSharedPreferences().getString("Username", "");
        return !token.isEmpty();
    }

    /**
     * Enregistre l'utilisateur
     * @param username
     * Le nom d'utilisateur
     * @param password
     * Le mot de passe
     */
    public void login(String username, String password){
        SharedPreferences sharedPref = this.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Username", username);
        editor.putString("Password", password);
        editor.apply();
    }

    /**
     * Enregistre le token Push de l'appareil de l'utilisateur
     * @param pushToken
     * Le token push
     */
    public void setPushToken(String pushToken){
        SharedPreferences sharedPref = this.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PushToken", pushToken);
        editor.apply();
    }

    /**
     * Fourni le token push de l'appairel de l'utilisateur
     * @return
     * Le token push
     */
    public String getPushToken(){
        return this.getSharedPreferences().getString("PushToken", "");
    }

    /**
     * Fourni le nom d'utilisateur enregistré
     * @return
     * Le nom d'utilisateur
     */
    public String getUsername(){
        return this.getSharedPreferences().getString("Username", "");
    }

    /**
     * Fourni le mot de passe enregistré
     * @return
     * Le mot de passe
     */
    public String getPassword(){
        return this.getSharedPreferences().getString("Password", "");
    }

    /**
     * Supprime les identifiants enregistrés
     */
    public void logout(){
        SharedPreferences sharedPref = this.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("Username");
        editor.remove("Password");
        editor.apply();
    }
}
