/*
 * Wraps a JSONArray, which is not Serializable itself, by writing its JSON text with writeUTF and
 * parsing that text back into a new JSONArray on reading.
 */
package ch.tordadex.eskal.components;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Transporte un JSONArray dans les extras d'un Intent : il est écrit sous forme de texte JSON.
 */
public class SerializableJSONArray implements Serializable {
    private transient JSONArray jsonArray;

    public SerializableJSONArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public JSONArray getJSONArray() {
        return jsonArray;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // writeUTF accepts at most 65535 encoded bytes, so a larger array makes serialization
        // fail.
        out.writeUTF(jsonArray.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException {
        try {
            jsonArray = new JSONArray(in.readUTF());
        } catch (JSONException e) {
            // A parse error becomes an IOException, so reading fails instead of leaving the array
            // null.
            throw new IOException(e);
        }
    }
}
