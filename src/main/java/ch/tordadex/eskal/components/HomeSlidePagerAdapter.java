/*
 * Builds one HomeSlideFragment per home item for a pager. Each fragment gets the item's picture
 * URL with a 640x666 size suffix, plus its name, subtitle and description, as arguments.
 */
package ch.tordadex.eskal.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ch.tordadex.eskal.Fragment.HomeSlideFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSlidePagerAdapter extends FragmentPagerAdapter {

    private final JSONObject[] values;

    public HomeSlidePagerAdapter(FragmentManager fm, JSONObject[] values) {
        super(fm);
        this.values = values;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new HomeSlideFragment();

        // setArguments runs only after every field has been read, so an item missing Picture.link,
        // Name, Subtitle or Description yields a fragment with no arguments at all.
        try {
            JSONObject item = values[position];
            JSONObject picture = item.getJSONObject("Picture");
            Bundle args = new Bundle(1);
            args.putString("url", picture.getString("link")+"/640/666");
            args.putString("title",item.getString("Name"));
            args.putString("subtitle",item.getString("Subtitle"));
            args.putString("description",item.getString("Description"));
            
            fragment.setArguments(args);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return values.length;
    }
}
