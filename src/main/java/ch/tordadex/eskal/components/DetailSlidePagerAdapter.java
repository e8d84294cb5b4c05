/*
 * Feeds a pager with one DetailSlideFragment per JSON picture, passing each fragment the picture's
 * link with a 640x368 size suffix as its "url" argument.
 */
package ch.tordadex.eskal.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ch.tordadex.eskal.Fragment.DetailSlideFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSlidePagerAdapter extends FragmentPagerAdapter {

    private final JSONObject[] values;

    public DetailSlidePagerAdapter(FragmentManager fm, JSONObject[] values) {
        super(fm);
        this.values = values;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new DetailSlideFragment();

        // If the picture lacks "link", the exception is logged and the fragment is returned with
        // no arguments.
        try {
            JSONObject picture = values[position];
            Bundle args = new Bundle(1);
            args.putString("url", picture.getString("link")+"/640/368");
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
