/*
 * Builds one slide page from its argument Bundle: an image loaded by URL through the shared
 * ImageLoader, plus a title, subtitle and description, each shown only when it is non-empty.
 */
package ch.tordadex.eskal.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.tordadex.eskal.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeSlideFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(
        R.layout.fragment_home_slide, container, false);

    // All four keys must be in the arguments, because a missing key gives null and the isEmpty
    // checks below would then throw.
    String url = getArguments().getString("url");
    String textTitle = getArguments().getString("title");
    String textSubtitle = getArguments().getString("subtitle");
    String textDescription = getArguments().getString("description");
    ImageView itemPicture = (ImageView) rootView.findViewById(R.id.homeSlide);
    ImageLoader.getInstance().displayImage(url, itemPicture);
    TextView title = (TextView) rootView.findViewById(R.id.title);
    TextView subtitle = (TextView) rootView.findViewById(R.id.subtitle);
    TextView description = (TextView) rootView.findViewById(R.id.description);

    // An empty string leaves that TextView with whatever text and visibility the layout gives it.
    // A non-empty one is set and made visible.
    if(!textTitle.isEmpty()) {
      title.setText(textTitle);
      title.setVisibility(View.VISIBLE);
    }
    if(!textSubtitle.isEmpty()) {
      subtitle.setText(textSubtitle);
      subtitle.setVisibility(View.VISIBLE);
    }
    if(!textDescription.isEmpty()){
      description.setText(textDescription);
      description.setVisibility(View.VISIBLE);
    }

    return rootView;
  }
}
