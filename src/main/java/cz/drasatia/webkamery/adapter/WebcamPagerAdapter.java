package cz.drasatia.webkamery.adapter;

import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.fragment.PhotoViewFragment;

import java.util.ArrayList;

public class WebcamPagerAdapter extends s {
	
	private ArrayList<Webcam> webcams;
	
	public WebcamPagerAdapter(n fm, ArrayList<Webcam> webcams) {
		super(fm);
		this.webcams = webcams;
	}

	@Override
	public int b() {
		// A null list gives zero pages.
		if (webcams != null) {
			return webcams.size();		
		} else {
			return 0;
		}
	}

	@Override
	public i a(int i) {
		return fragmentAt(i);
	}
	
	public PhotoViewFragment fragmentAt(int position) {
		if (webcams != null) {
			// Each call builds a new fragment carrying only the webcam URL under
			// "this_fragment_url". Without a list it returns null.
			PhotoViewFragment pvf = new PhotoViewFragment();
			Bundle bundle = new Bundle();
			String url = webcams.get(position).url;
			bundle.putString("this_fragment_url", url);
			pvf.g(bundle);
			return pvf;
		} else {
			return null;
		}
	}

}
