/*
 * Extends httpmime's MultipartEntity with two shortcuts: a text field sent as UTF-8 text/plain,
 * and a file part streamed from an InputStream under a given file name as
 * application/octet-stream.
 */
package ch.tordadex.eskal.components;

import java.io.InputStream;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Corps multipart/form-data (httpmime) : des champs texte en UTF-8 et des fichiers.
 */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public void addPart(String key, String value) {
        addPart(key, new StringBody(value, ContentType.create("text/plain", Consts.UTF_8)));
    }

    /**
     * The stream is read when the entity is written out, so it has to stay open until the request
     * is sent.
     */
    public void addPart(String key, String fileName, InputStream inputStream) {
        addPart(key, new InputStreamBody(inputStream, ContentType.DEFAULT_BINARY, fileName));
    }
}
