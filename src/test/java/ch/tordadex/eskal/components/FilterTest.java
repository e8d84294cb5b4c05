/*
 * Tests Filter by parsing its toString() back into JSON. It checks what is sent with nothing
 * selected and with a child, a region and a radius selected. It also checks that the "Service"
 * class always sends the category map, and how the three toggles flip state, return the new state
 * and treat unknown IDs.
 */
package ch.tordadex.eskal.components;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    // Parent 1 (open) with child 11, leaf 2; regions 5 and 6.
    private static Filter filter(String cls, boolean childOn, boolean region6On, int radius) throws Exception {
        // childOn and region6On are spliced in as JSON booleans. 46.5, 6.6 and radius come back
        // under gps as latitude, longitude and radius, as the second test checks.
        return new Filter(new JSONObject("{category:{" + cls + ":[{ID:'1',Name:'A',Enable:false,Open:true,"
                + "Children:[{ID:'11',Name:'A1',Enable:" + childOn + ",Open:false}]},{ID:'2',Name:'B',Enable:false,Open:false}]},"
                + "region:[{ID:'5',Name:'R5',Enable:false},{ID:'6',Name:'R6',Enable:" + region6On + "}]}"),
                cls, "8", 46.5, 6.6, radius);
    }

    @Test
    public void nothingSelectedSendsOnlyOpenAndChannel() throws Exception {
        JSONObject j = new JSONObject(filter("place", false, false, 0).toString());
        assertFalse(j.has("category"));
        assertFalse(j.has("region"));
        assertFalse(j.has("gps"));
        // Only category 1 has Open true, so open is [1]; channel "8" comes back as the number 8.
        assertEquals("[1]", j.getJSONArray("open").toString());
        assertEquals(8, j.get("channel"));
    }

    @Test
    public void selectionSendsFlatCategoryMapEnabledRegionsAndGps() throws Exception {
        JSONObject j = new JSONObject(filter("place", true, true, 20).toString());
        // Child 11 sits beside its parent 1 in one map, not nested under it, and only 11 is true.
        assertEquals("{\"1\":false,\"11\":true,\"2\":false}", j.getJSONObject("category").toString());
        // Only region 6 is enabled, so only its ID is sent.
        assertEquals("[6]", j.getJSONArray("region").toString());
        JSONObject gps = j.getJSONObject("gps");
        assertEquals(46.5, gps.getDouble("latitude"), 0);
        assertEquals(6.6, gps.getDouble("longitude"), 0);
        assertEquals(20, gps.getInt("radius"));
    }

    @Test
    public void serviceAlwaysSendsCategoryMap() throws Exception {
        JSONObject j = new JSONObject(filter("Service", false, false, 0).toString());
        // Unlike "place", "Service" keeps the category map even when every Enable is false.
        assertEquals("{\"1\":false,\"11\":false,\"2\":false}", j.getJSONObject("category").toString());
    }

    @Test
    public void togglesFlipAndReturnNewState() throws Exception {
        Filter f = filter("place", false, false, 0);
        assertTrue(f.toggleCategory("11"));
        // Index 1 is child 11, so getCategories lists a child right after its parent: 1, 11, 2.
        assertTrue(f.getCategories().get(1).isEnabled());
        assertFalse(f.toggleCategory("11"));
        assertFalse(f.getCategories().get(1).isEnabled());
        assertTrue(f.toggleRegion("5"));
        assertTrue(f.getRegions().get(0).isEnabled());
        // Returns the new Open state: 1 was open so it gives false, 2 was closed so it gives true,
        // leaving open as [2].
        assertFalse(f.toggleOpenCategory("1"));
        assertTrue(f.toggleOpenCategory("2"));
        assertEquals("[2]", new JSONObject(f.toString()).getJSONArray("open").toString());
    }

    @Test
    public void unknownIdReturnsFalseAndChangesNothing() throws Exception {
        Filter f = filter("place", false, false, 0);
        String before = f.toString();
        assertFalse(f.toggleCategory("9"));
        assertFalse(f.toggleRegion("9"));
        assertFalse(f.toggleOpenCategory("9"));
        // An unknown ID must leave the whole serialized filter unchanged.
        assertEquals(before, f.toString());
    }
}
