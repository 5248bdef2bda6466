/*
 * One pager page that loads the image URL from its arguments into a zoomable PhotoView with Glide,
 * hides the spinner and shows an error view when loading fails, logs an analytics event once the
 * view exists, and forwards view taps to the host activity, which must implement OnTapListener.
 */
package cz.drasatia.webkamery.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.GlideException;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.WebcamApp;

import javax.inject.Inject;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewFragment extends androidx.fragment.app.Fragment implements uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {

	private PhotoView photoView;
	private String imageUrl;
	private String tag = "PhotoViewFragment";

	@Inject
	AnalyticsHelper analytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must happen here, before onViewCreated(View, Bundle) uses analytics to log its
		// event.
		WebcamApp.getAppComponent().inject(this);

		// The page adds no menu items of its own.
		setHasOptionsMenu(false);
		if (getArguments() != null) {
			// Without arguments, imageUrl stays null.
			imageUrl = getArguments().getString("this_fragment_url");
		}
	}

	/**
	 * Activity necessarily need to implement {@link OnTapListener} interface.
	 *
	 * @param activity
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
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
		/**
		 * Called for every tap on the photo view.
		 */
		public void onTap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(tag, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_pager_item, container, false);

		photoView = (PhotoView) view.findViewById(R.id.photoView);
		photoView.setOnViewTapListener(this);

		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.pagerItemProgressBar);

		final View errorView = view.findViewById(R.id.errorRoot);

		Log.v(tag, "loading image: " +  imageUrl);
		// Glide.with(this) ties the request to the fragment's lifecycle.
		com.bumptech.glide.Glide.with(this)
				.load(imageUrl)
				.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
							boolean isFirstResource) {
						Log.e("loadImage", "error loading image", e);
						progressBar.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
						// Returning true tells Glide the failure has been handled, so it does not
						// set an error drawable on photoView.
						return true;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
							com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
						// Returning false lets Glide put the drawable into photoView as usual.
						return false;
					}
				})
				.into(photoView);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		analytics.logEvent(getString(R.string.analyticsCategoryDetail), getString(R.string.analyticsActionDetail), imageUrl);
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// tapListener is set in onAttach.
		if (tapListener != null) {
			tapListener.onTap();
		}
	}
}
