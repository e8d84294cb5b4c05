/*
 * Builds a CategoryListAdapter from a Filter parsed from JSON with two place categories and the
 * given regions, then checks its groups. Without regions the groups are just the categories. With
 * regions, a "Région" group with ID 0 comes first and its children are the regions. The last test
 * checks that a group view reused from the region header shows the category icon again.
 */
package ch.tordadex.eskal.components;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListView;

import ch.tordadex.eskal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryListAdapterTest {

    /**
     * regions is spliced into the JSON array as text, so "" gives an empty region list.
     */
    private static CategoryListAdapter adapter(String regions) throws Exception {
        Filter f = new Filter(new JSONObject("{category:{place:[{ID:'3',Name:'Food',Enable:false,Open:false},"
                + "{ID:'4',Name:'Sport',Enable:false,Open:false}]},region:[" + regions + "]}"), "place", "8");
        return new CategoryListAdapter(RuntimeEnvironment.getApplication(), f);
    }

    @Test
    public void withoutRegionsGroupsAreTheCategories() throws Exception {
        CategoryListAdapter a = adapter("");
        assertEquals(2, a.getGroupCount());
        assertEquals("Sport", a.getGroup(1));
        // Group IDs are the category IDs read as numbers: "4" gives 4.
        assertEquals(4, a.getGroupId(1));
    }

    @Test
    public void regionsComeFirstAsGroupZero() throws Exception {
        CategoryListAdapter a = adapter("{ID:'7',Name:'Vaud',Enable:false},{ID:'9',Name:'Jura',Enable:true}");
        assertEquals(3, a.getGroupCount());
        assertEquals("Région", a.getGroup(0));
        // The region group takes position 0 with ID 0, so every category moves down by one and
        // Food becomes group 1.
        assertEquals(0, a.getGroupId(0));
        assertEquals("Food", a.getGroup(1));
        assertEquals(3, a.getGroupId(1));
        assertEquals(2, a.getChildrenCount(0));
        assertEquals("Jura", a.getChild(0, 1));
        assertEquals(9, a.getChildId(0, 1));
    }

    @Test
    public void aCategoryHeaderReusingTheRegionHeaderShowsItsCheckIcon() throws Exception {
        CategoryListAdapter a = adapter("{ID:'7',Name:'Vaud',Enable:false}");
        ExpandableListView drawer = new ExpandableListView(RuntimeEnvironment.getApplication());
        drawer.setAdapter(a);
        // The view built for group 0 is passed back as convertView for group 1, where the icon
        // hidden for the region header must be visible again.
        View header = a.getGroupView(0, true, null, drawer);
        assertEquals(View.GONE, header.findViewById(R.id.categoryImage).getVisibility());
        assertEquals(View.VISIBLE, a.getGroupView(1, false, header, drawer).findViewById(R.id.categoryImage).getVisibility());
    }
}
