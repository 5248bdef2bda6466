package cz.drasatia.webkamery.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.load.b.p;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.WebcamApp;

import javax.inject.Inject;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewFragment extends android.support.v4.app.i implements uk.co.senab.photoview.b_2.e {

	private PhotoView photoView;
	private String imageUrl;
	private String tag = "PhotoViewFragment";

	@Inject
	AnalyticsHelper appComponent;

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// Injection must happen here, before a(View, Bundle) uses appComponent for the analytics
		// event.
		WebcamApp.getAppComponent().inject(this);

		f(false);
		if (i() != null) {
			imageUrl = i().getString("this_fragment_url");
		}
	}

	/**
	 * Activity necessarily need to implement {@link OnTapListener} interface.
	 *
	 * @param activity
	 */
	@Override
	public void a(final Activity activity) {
		super.a(activity);
		try {
			// A host that does not implement OnTapListener fails at attach time with a message
			// naming the activity.
			tapListener = (OnTapListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTap");
		}
	}

	private OnTapListener tapListener;

	// Container Activity must implement this interface
	public interface OnTapListener {
		public void onTap();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(tag, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_pager_item, container, false);

		photoView = (PhotoView) view.findViewById(R.id.photoView);
		photoView.setOnViewTapListener(this);

		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.pagerItemProgressBar);

		final View errorView = view.findViewById(R.id.errorRoot);

		Log.v(tag, "loading image: " +  imageUrl);
		com.bumptech.glide.c_2.a(this)
				.a(imageUrl)
				.a(new com.bumptech.glide.f.f<Drawable>() {
					@Override
					public boolean a(p e, Object model, com.bumptech.glide.f.a.h<Drawable> target,
							boolean isFirstResource) {
						Log.e("loadImage", "error loading image", e);
						progressBar.setVisibility(View.GONE);
						// On load failure the spinner is hidden and the error view shown in its
						// place.
						errorView.setVisibility(View.VISIBLE);
						return true;
					}

					@Override
					public boolean a(Drawable resource, Object model, com.bumptech.glide.f.a.h<Drawable> target,
							com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
						return false;
					}
				})
				.a(photoView);
		return view;
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		// The image URL is logged as the event label, so it is null if no URL argument was
		// supplied.
		appComponent.logEvent(a(R.string.analyticsCategoryDetail), a(R.string.analyticsActionDetail), imageUrl);
	}

	@Override
	public void a(View view, float x, float y) {
		// Taps before attachment or without a listener are ignored.
		if (tapListener != null) {
			tapListener.onTap();
		}
	}
}
