package cz.drasatia.webkamery.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.fragment.PhotoViewFragment;

import java.util.ArrayList;

/**
 * Gives a ViewPager one PhotoViewFragment per webcam, passing the webcam's URL in the fragment
 * arguments. A null list gives zero pages.
 */
public class WebcamPagerAdapter extends FragmentStatePagerAdapter {
	
	private ArrayList<Webcam> webcams;
	
	public WebcamPagerAdapter(FragmentManager fm, ArrayList<Webcam> webcams) {
		super(fm);
		this.webcams = webcams;
	}

	@Override
	public int getCount() {
		if (webcams != null) {
			return webcams.size();		
		} else {
			return 0;
		}
	}

	@Override
	public Fragment getItem(int i) {
		return fragmentAt(i);
	}
	
	/**
	 * Makes a new fragment on each call; the URL goes in under the key "this_fragment_url".
	 * Returns null when the list is null.
	 */
	public PhotoViewFragment fragmentAt(int position) {
		if (webcams != null) {
			PhotoViewFragment pvf = new PhotoViewFragment();
			Bundle bundle = new Bundle();
			String url = webcams.get(position).url;
			bundle.putString("this_fragment_url", url);
			pvf.setArguments(bundle);
			return pvf;
		} else {
			return null;
		}
	}

}
