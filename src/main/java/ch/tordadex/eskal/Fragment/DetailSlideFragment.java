/*
 * Inflates fragment_detail_slide and has the shared ImageLoader fill its homeSlide image from the
 * "url" string in the fragment's arguments, so the arguments must be set before the view is
 * created.
 */
package ch.tordadex.eskal.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.tordadex.eskal.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one picture of a detail screen; the arguments carry its "url".
 */
public class DetailSlideFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to container
    // itself; passing true would attach it twice.
    ViewGroup rootView = (ViewGroup) inflater.inflate(
        R.layout.fragment_detail_slide, container, false);

    ImageView itemPicture = (ImageView) rootView.findViewById(R.id.homeSlide);
    ImageLoader.getInstance().displayImage(getArguments().getString("url"), itemPicture);

    return rootView;
  }
}
