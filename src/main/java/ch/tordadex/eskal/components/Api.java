package ch.tordadex.eskal.components;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;

/**
 * Describes one request: construct it, add fields or files, then call execute(). HttpTask sends it
 * asynchronously on the shared client and passes the status and body to the callback.
 */
public class Api {
    /**
     * Read at execute time by every instance, so changing it redirects all later requests. uri is
     * appended with no separator, so "user/login" becomes ".../json/user/login".
     */
    public static String BaseUrl = "https://app.example/api/2/json/";
    public String uri;
    public String requestType;
    public List<NameValuePair> postValues = new ArrayList<>();
    public HashMap<String, FileInputStream> fileValues = new HashMap<>();
    public HttpClient client = PersitantHttpClient.getInstance();
    public HttpCallback callback;
    public String token ;

    /**
     * requestType "POST", "PUT" or "DELETE" selects that method, and any other non-null value
     * sends a GET. token must not be null; an empty token sends no Authorization header.
     */
    public Api(String url, String requestType, String token, final HttpCallback callback){
        this.uri = url;
        this.requestType = requestType;
        this.token = token;
        this.callback = callback;
    }

    /**
     * Ajoute une clé et une valeur dans la liste de NameValuePair.
     * @param key
     * @param value
     */
    public void addPost(String key, String value){
        // Insertion order is kept, and a repeated key is sent as a separate field.
        this.postValues.add(new BasicNameValuePair(key, value));
    }

    /**
     * Ajoute une clé et une valeur dans l'objet HashMap<String, FileInputStream>
     * @param key
     * @param file
     */
    public void addFile(String key, File file){
        // The stream is opened here, so the file must exist now. A missing file is logged and its
        // key is left out of the request. A repeated key replaces the earlier stream in the map.
        try {
            this.fileValues.put(key, new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }
    public void execute(){
        try {
            String url = this.BaseUrl + this.uri;
            switch (this.requestType) {
                case "POST":
                    HttpPost postRequest = new HttpPost(url);
                    // ajoute la langue du téléphone dans la requête
                    postRequest.setHeader("accept-language", Locale.getDefault().getLanguage());
                    // si le tableau this.fileValues n'est pas vide
                    if(!this.fileValues.isEmpty()) {
                        // création d'un objet MultipartEntity.
                        MultipartEntity reqEntity = new MultipartEntity();
                        // boucle des clés et des valeurs dans le tableau HashMap<String, FileInputStream>
                        for (Map.Entry<String, FileInputStream> entry : this.fileValues.entrySet()) {
                            String key = entry.getKey();
                            FileInputStream is = entry.getValue();
                            // ajout une clé et la valeur is dans MultipartEntity.
                            reqEntity.addPart(key, System.currentTimeMillis() + ".jpg", is);
                        }
                        // boucle des clés et des valeurs dans le tableau List<NameValuePair>
                        for(NameValuePair entry : this.postValues){
                            String key = entry.getName();
                            String value = entry.getValue();
                            // ajout des données dans MultipartEntity.
                            reqEntity.addPart(key, value);
                        }
                        // ajout de MultipartEntity dans la requête
                        postRequest.setEntity(reqEntity);
                    // si le tableau fileValues est vide
                    }else{
                        // ajoute le tableau this.postValues à la requête
                        postRequest.setEntity(new UrlEncodedFormEntity(this.postValues, "UTF-8"));
                    }
                    // ajout du token dans l'entête de la requête (autorisation)
                    if(!this.token.isEmpty()) {
                        postRequest.setHeader("Authorization", "Bearer " + this.token);
                    }
                    Log.d("Api", "POST -> url : " + url);
                    // Exécution de la requête de façon asynchrone
                    new HttpTask(client, postRequest, this.callback).execute();
                    break;
                case "PUT":
                    HttpPut putRequest = new HttpPut(url);
                    // PUT always sends the form body, even when it is empty. DELETE and GET send
                    // no body and ignore postValues.
                    putRequest.setEntity(new UrlEncodedFormEntity(this.postValues, "UTF-8"));
                    // ajout la langue du téléphone dans la requête
                    putRequest.setHeader("accept-language", Locale.getDefault().getLanguage());
                    // ajout du token dans l'entête de la requête (autorisation)
                    if(!this.token.isEmpty()) {
                        putRequest.setHeader("Authorization", "Bearer " + this.token);
                    }
                    // Exécution de la requête de façon asynchrone
                    new HttpTask(client, putRequest, this.callback).execute();
                    break;
                case "DELETE":
                    HttpDelete deleteRequest = new HttpDelete(url);
                    // ajout la langue du téléphone dans la requête
                    deleteRequest.setHeader("accept-language", Locale.getDefault().getLanguage());
                    // ajout du token dans l'entête de la requête (autorisation)
                    if(!this.token.isEmpty()) {
                        deleteRequest.setHeader("Authorization", "Bearer " + this.token);
                    }
                    // Exécution de la requête de façon asynchrone
                    new HttpTask(client, deleteRequest, this.callback).execute();
                    break;
                default:
                    HttpGet getRequest = new HttpGet(url);
                    // ajout la langue du téléphone dans la requête
                    getRequest.setHeader("accept-language", Locale.getDefault().getLanguage());
                    // ajout du token dans l'entête de la requête (autorisation)
                    if(!this.token.isEmpty()) {
                        getRequest.setHeader("Authorization", "Bearer " + this.token);
                    }
                    Log.d("Api", "GET -> url : " + url);
                    // Exécution de la requête de façon asynchrone
                    new HttpTask(client, getRequest, this.callback).execute();
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            // On these errors the failure is only logged, no request is sent and the callback is
            // never called.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
