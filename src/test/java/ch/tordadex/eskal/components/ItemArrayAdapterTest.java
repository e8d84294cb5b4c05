/*
 * Checks ItemArrayAdapter's search on five names. Matching ignores case. Names that start with the
 * text come before names that only contain it. An empty text gives back every item in the original
 * order.
 */
package ch.tordadex.eskal.components;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemArrayAdapterTest {

    // The filter runs on a background thread: wait until the row count changes.
    // Rows are read from values, as ListViewActivity does.
    private static String search(ItemArrayAdapter a, String text) throws Exception {
        int before = a.getCount();
        a.getFilter().filter(text);
        long deadline = System.currentTimeMillis() + 5000;
        // Stops once the count differs from before, or after five seconds. A search that leaves
        // the count unchanged would therefore always wait the full five seconds.
        while (a.getCount() == before && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) names.append(a.values[i].getString("Name")).append(',');
        return names.toString();
    }

    @Test
    public void searchPutsPrefixMatchesFirstAndEmptyTextRestoresAll() throws Exception {
        String[] names = {"Aberdeen", "berlin", "Zurich", "Bern", "Hubert"};
        JSONObject[] items = new JSONObject[names.length];
        for (int i = 0; i < names.length; i++) items[i] = new JSONObject().put("Name", names[i]);
        ItemArrayAdapter a = new ItemArrayAdapter(RuntimeEnvironment.getApplication(), items);

        // berlin and Bern start with "ber" whatever the case and keep their input order. Aberdeen
        // and Hubert only contain it. Zurich is dropped, which leaves four rows.
        assertEquals("berlin,Bern,Aberdeen,Hubert,", search(a, "BER"));
        assertEquals("Aberdeen,berlin,Zurich,Bern,Hubert,", search(a, ""));
    }
}
