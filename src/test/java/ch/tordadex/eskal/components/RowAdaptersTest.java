/*
 * Calls getView once per adapter on items missing fields. It checks that a row view comes back and
 * that an empty Name keeps the name view visible. It also checks that a bookmark with a partial
 * Address still shows its name, and that a non-numeric Quantity is shown as given after its label.
 */
package ch.tordadex.eskal.components;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.tordadex.eskal.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lists show a row for an incomplete item, with what it has. */
@RunWith(RobolectricTestRunner.class)
public class RowAdaptersTest {

    /**
     * Casts the view with this id to TextView, so the id must name a TextView in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void incompleteItemsStillGetARow() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ViewGroup parent = new FrameLayout(c);
        // An item holding only an ID, shared by four adapters; TicketArrayAdapter gets null as its
        // third argument.
        JSONObject[] noName = {new JSONObject("{ID:'4'}")};
        assertNotNull(new BarometerArrayAdapter(c, noName).getView(0, null, parent));
        assertNotNull(new TicketArrayAdapter(c, noName, null).getView(0, null, parent));
        assertNotNull(new ItemArrayAdapter(c, noName).getView(0, null, parent));
        assertNotNull(new BarometerQuestionArrayAdapter(c, noName).getView(0, null, parent));

        View empty = new ItemArrayAdapter(c, new JSONObject[] {new JSONObject("{Name:''}")}).getView(0, null, parent);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.name).getVisibility());
        // Address has a Zip but no City or Country.
        View mark = new BookmarkArrayAdapter(c, new JSONObject[] {new JSONObject("{Name:'Caveau',Address:{Zip:'1095'}}")})
                .getView(0, null, parent);
        assertEquals("Caveau", text(mark, R.id.name));
        View line = new CartArrayAdapter(c, new ArrayList<>(List.of(new JSONObject("{Name:'Coffret',Quantity:'deux',Price:12}"))))
                .getView(0, null, parent);
        assertEquals("Quantité : deux", text(line, R.id.quantity));
    }
}
