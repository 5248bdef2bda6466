/*
 * Shows a swipeable pager of webcam photos from a WebcamSelection passed in the arguments, and for
 * the current photo drives the action bar, a favorites lookup, sharing, the map, downloading and
 * an auto-advancing slideshow tied to immersive mode. Every page change goes through showPhoto,
 * which stores the position in the shared selection, restarts the favorites loader whose result
 * sets the favorite flag and redraws the menu, and starts an app-indexing view action on the
 * Google API client that is connected between onStart and onStop. Slideshow speed is read from
 * default shared preferences in onActivityCreated and in each onResume. The slideshow starts at
 * creation only when the selection is marked enabled, and onPause and a tap that leaves immersive
 * mode clear that mark. A pending download keeps its URL and file name in fields that are saved
 * across recreation, so downloadImage can still run after the storage permission is granted.
 */
package cz.drasatia.webkamery.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.adapter.WebcamPagerAdapter;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.data.MediaItem;
import cz.drasatia.webkamery.data.WebcamSelection;
import cz.drasatia.webkamery.fragment2.ImmersiveFragment;
import cz.drasatia.webkamery.dialog.AlertDialogFragment;
import cz.drasatia.webkamery.provider.FavColumns;
import cz.drasatia.webkamery.provider.FavContentProvider;
import cz.drasatia.webkamery.provider.task.AddFavTask;
import cz.drasatia.webkamery.provider.task.DeleteFavTask;
import cz.drasatia.webkamery.util.MapLauncher;
import cz.drasatia.webkamery.view.CustomViewPager;

/**
 * Acts as the cursor loader callback for the favorites query and as the pager's page listener, so
 * each page selection leads to showPhoto and then to a fresh favorite state.
 */
public class PhotoCarouselFragment extends ImmersiveFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,
		ViewPager.OnPageChangeListener {

	/**
	 * Built in onCreateView from the selection's webcam list.
	 */
	private WebcamPagerAdapter pagerAdapter;
	/**
	 * URL of the pending download; set by requestDownload, saved under downloadUrlKey and read by
	 * downloadImage, which may run later once the permission is granted.
	 */
	private String downloadUrl;
	/**
	 * Step speed handed to the pager when a slideshow starts; parsed from a string preference.
	 */
	private int slideshowSpeed;
	private CustomViewPager pager;
	/**
	 * Selection read from the "carousel-data" argument; it holds the webcams, the current position
	 * and the enabled flag. onCreateView dereferences it, so the arguments must supply it.
	 */
	private WebcamSelection carouselData;

	/**
	 * Immersive state returned by the base class helpers; onPhotoTap treats 0 as the state in
	 * which the slideshow must stop, and the value is saved under "key-mode".
	 */
	private int mode = 0;
	/**
	 * 1 when the current URL was found among favorites, 0 otherwise; only onLoadFinished changes
	 * it, and it selects both the menu icon and whether toggleFavorite adds or deletes.
	 */
	private int favorite = 0;

	/**
	 * Client kept connected between start and stop, used for app indexing.
	 */
	private com.google.android.gms.common.api.GoogleApiClient apiClient;

	/**
	 * Handle to the current app indexing view action.
	 */
	private com.google.android.gms.appindexing.Action viewAction;

	/**
	 * Bundle keys under which the pending download state survives recreation.
	 */
	private String downloadUrlKey = "key-what-url";
	private String fileNameKey = "key-what-title";
	/**
	 * Target file name of the pending download, built from the current time.
	 */
	private String fileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("PhotoCarousel", "onCreate");
		super.onCreate(savedInstanceState);
		// Built here, connected in onStart and disconnected in onStop; showPhoto starts view
		// actions on it in between.
		apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getActivity()).addApi(com.google.android.gms.appindexing.AppIndex.API).build();

		Bundle args = getArguments();
		if (args != null) {
			Log.v("PhotoCarousel", "getting from Arguments");
			// Left null when there are no arguments.
			carouselData = args.getParcelable("carousel-data");
		}

		// Restores a pending download, so a permission grant that arrives after recreation still
		// has a URL and file name to use.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(downloadUrlKey)) {
				downloadUrl = savedInstanceState.getString(downloadUrlKey);
			}
			if (savedInstanceState.containsKey(fileNameKey)) {
				fileName = savedInstanceState.getString(fileNameKey);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		apiClient.connect();
	}

	@Override
	public void onStop() {
		// viewAction stays null until showPhoto has run once; only the most recent action is ended
		// before the client disconnects.
		if (viewAction != null) {
			com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(apiClient, viewAction);
		}
		apiClient.disconnect();

		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save current mode
		outState.putInt("key-mode", mode);
		// save download url
		if (downloadUrl != null) {
			outState.putString(downloadUrlKey, downloadUrl);
		}
		if (fileName != null) {
			outState.putString(fileNameKey, fileName);
		}
	}

	private void loadPreferences(Context context) {
		// With readAgain false, the XML defaults are written only if they have not been applied
		// before, so the slideshow key normally already holds a value.
		PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(R.string.pref_key_slideshow);
		Log.v("PhotoCarousel", "pref slideshow stored:" + prefs.getString(key, "nothing"));
		// The speed is stored as a string and parsed; the integer resource is the fallback when
		// the key is missing, and a stored value that is not a decimal integer makes parseInt
		// throw NumberFormatException.
		slideshowSpeed = Integer.parseInt(
				prefs.getString(
						key,
						String.valueOf(context.getResources().getInteger(R.integer.default_speed))));
	}

	@Override
	public void onPause() {
		// pager is null until onCreateView has run.
		if (pager != null) {
			pager.stopSlideshow();
			// Clearing the enabled flag keeps the slideshow from restarting in
			// onActivityCreated(Bundle), which starts it only when isEnabled() is true.
			carouselData.setEnabled(false);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("PhotoCarousel", "onResume");
		androidx.fragment.app.FragmentActivity context = getActivity();
		// Reloading on every onResume() lets a speed changed in settings take effect; skipped when getActivity()
		// yields null.
		if (context != null) loadPreferences(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("PhotoCarousel", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_pager, container, false);

		pager = (CustomViewPager) view.findViewById(R.id.pager);
		// carouselData must be non-null at this point.
		pagerAdapter = new WebcamPagerAdapter(getChildFragmentManager(), carouselData.getWebcams());
		pager.setAdapter(pagerAdapter);
		// Registered before the position is set below, so moving to a different position goes
		// through onPageSelected; for example, with a saved position of 3 the pager moves from
		// item 0 and onPageSelected(3) calls showPhoto(3).
		pager.setOnPageChangeListener(this);

		if (pager.getCurrentItem() == carouselData.getPosition()) {
			// force show, because system doesn't change if same position
			showPhoto(carouselData.getPosition());
		} else {
			// change position, listener is triggered
			pager.setCurrentItem(carouselData.getPosition(), false);
		}

		// get current activity
		androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
		// change title
		activity.getSupportActionBar().setTitle(carouselData.getCategoryName());

		// restore mode
		if (savedInstanceState != null && savedInstanceState.containsKey("key-mode")) {
			// Runs only when recreated from saved state, so a fresh start keeps mode at 0.
			mode = savedInstanceState.getInt("key-mode");
			toggleImmersiveInverted(mode, getAppActivity());
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// set underlying theme to black, to reduce draw impact
		androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
		activity.getWindow().setBackgroundDrawableResource(android.R.color.black);

		// Loaded here so slideshowSpeed is set before the slideshow may start on the next line.
		loadPreferences(activity);
		// The enabled flag comes from the selection; because onPause clears it, returning to the
		// screen does not restart the slideshow by itself.
		if (carouselData.isEnabled()) startSlideshow();
	}

	/**
	 * Called from onCreateOptionsMenu, which runs again after setFavoriteOn or setFavoriteOff
	 * invalidates the menu, so the icon follows the favorite flag.
	 */
	private void updateFavoriteIcon(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_favorite_toggle);
		if (favorite == 1) {
			item.setIcon(R.drawable.ic_action_toggle_star);
		} else {
			item.setIcon(R.drawable.ic_action_toggle_star_outline);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.v("PhotoCarousel", "onCreateOptionsMenu");
		inflater.inflate(R.menu.detail, menu);
		updateFavoriteIcon(menu);
	}

	private void setFavoriteOn() {
		Log.v("PhotoCarousel", "setFavoriteOn");
		favorite = 1;
		// Invalidating the menu makes the system call onCreateOptionsMenu again, which redraws the
		// star.
		getAppActivity().supportInvalidateOptionsMenu();
	}

	private void setFavoriteOff() {
		Log.v("PhotoCarousel", "setFavoriteOff");
		favorite = 0;
		getAppActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * The subject is the app name, a dash and the webcam name; the text body is only the link.
	 */
	private Intent createShareIntent(String link, String title) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, link);
		return shareIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This local shadows the fileName field; requestDownload copies the value into the field.
		String fileName;
		Log.v("PhotoCarousel", "onOptionsItemSelected");
		switch (item.getItemId()) {
			case R.id.action_show_on_map:
				MapLauncher.showOnMap(
						getActivity(),
						carouselData.getLat(),
						carouselData.getLon()
				);
				return true;
			case R.id.menu_item_share_action_provider_action_bar:
				Intent shareIntent = createShareIntent(
						carouselData.getUrl(),
						carouselData.getName()
				);
				startActivity(Intent.createChooser(
						shareIntent,
						getResources().getText(R.string.action_bar_share_with)
				));
				// Share and slideshow break instead of returning, so for them the method returns
				// whatever the superclass returns.
				break;
			case R.id.action_favorite_toggle:
				toggleFavorite();
				return true;
			case R.id.action_slideshow:
				toggleSlideshow();
				break;
			case R.id.action_download:
				// grab current image and name the file by time
				fileName = System.currentTimeMillis() + ".jpg";
				requestDownload(carouselData.getUrl(), fileName);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The favorite flag is not changed here; it is set only from the query result in
	 * onLoadFinished(loader, data).
	 */
	private void toggleFavorite() {
		if (favorite == 0) {
			// Adding builds a Webcam from the selection's current item, while deleting needs only
			// its id; both run as tasks.
			Webcam webcam = new Webcam(carouselData);
			new AddFavTask(webcam, getActivity()).execute();
		} else {
			new DeleteFavTask(carouselData.getWebcamId().intValue(), getActivity()).execute();
		}
	}

	private void startSlideshow() {
		Log.v("slideshow", "startSlideshow");
		// Set before each start so a speed changed in settings takes effect.
		pager.setStepSpeed(slideshowSpeed);
		pager.startSlideshow();
		// mode takes the immersive state returned by the base class.
		mode = enterImmersive(getAppActivity());

	}

	private void stopSlideshow() {
		Log.v("slideshow", "stopSlideshow");
		pager.stopSlideshow();
		mode = exitImmersive(getAppActivity());
	}

	private void toggleSlideshow() {
		// The pager's own running state decides which way to toggle.
		if (pager.isSlideshow()) {
			stopSlideshow();
		} else {
			startSlideshow();
		}
	}

	/**
	 * Shows photo at chosen position in pager.
	 *
	 * @param position position of the photo in pager
	 */
	private void showPhoto(int position) {
		// The cast requires the host to be MainActivity; a null activity returns before the
		// selection or the UI is touched.
		MainActivity activity = (MainActivity) getActivity();
		if (activity == null) {
			Log.w("PhotoCarousel", "Activity NULL");
			return;
		}
		// new item has been shown
		carouselData.setPosition(position);

		// dynamic update of UI
		activity.getSupportActionBar().setSubtitle(carouselData.getName());
		activity.getSupportActionBar().setTitle(carouselData.getCategoryName());

		// query database to check, if this item is present
		Bundle args = new Bundle();
		args.putString("fav", carouselData.getUrl());
		// The current URL goes under "fav", the key onCreateLoader(int, Bundle) reads as the query
		// argument.
		getLoaderManager().restartLoader(666, args, this);

		// remember current picture
		activity.showImage(carouselData.getUrl(), carouselData.getName());

		// report app indexing view action
		com.google.android.gms.appindexing.Action action = com.google.android.gms.appindexing.Action.newAction(
				"http://schema.org/ViewAction",
				carouselData.getName(),
				buildWebcamUri(position)
		);
		com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(apiClient, action);
		// Only the latest action is kept, and it is the one onStop ends.
		viewAction = action;
	}

	private Uri buildWebcamUri(int position) {
		return new Uri.Builder()
				.scheme("android-app").authority("cz.drasatia.webkamery").appendPath("webcams")
				.appendPath("cat").appendPath(String.valueOf(carouselData.getCategoryId()))
				.appendPath(String.valueOf(carouselData.getWebcamId())).build();
	}

	/**
	 * Returns the current item's URL and name, or null when there is no selection, its webcam list
	 * is null or empty, or either value is null; the local downloadUrl shadows the field.
	 */
	public MediaItem getCarouselItem() {
		String downloadUrl = null;
		String title = null;
		if (carouselData != null && carouselData.getWebcams() != null && carouselData.getWebcams().size() > 0) {
			downloadUrl = carouselData.getUrl();
			title = carouselData.getName();
		}
		if (downloadUrl != null && title != null) {
			return new MediaItem(downloadUrl, title);
		} else {
			return null;
		}
	}

	@Override
	protected String getScreenName() {
		return "PhotoCarouselFragment";
	}

	/* Pageviewer */

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Each page change the pager reports refreshes the title, the favorite state and the
		// indexing action.
		showPhoto(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/* Download */

	private void requestDownload(String what, String title) {
		// Stored before the permission check so downloadImage can read them later, including after
		// recreation through the saved state.
		downloadUrl = what;
		fileName = title;
		if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			// When a rationale should be shown, only a dialog is displayed and no permission
			// request is made in this branch.
			if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.storage_permission_rationale);
				AlertDialogFragment.show(getFragmentManager(), message, "PhotoCarousel");
			} else {
				requestStoragePermission();
			}
		} else {
			downloadImage();
		}
	}

	public void requestStoragePermission() {
		// Asks for both read and write storage at once with request code 2; because the request
		// goes through the activity, the result is delivered to the activity.
		androidx.core.app.ActivityCompat.requestPermissions(
				getActivity(),
				new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE},
				2
		);
	}

	@SuppressLint("NewApi")
	public void downloadImage() {
		// Both fields must be set, otherwise only an error is logged.
		if (downloadUrl != null && fileName != null) {
			Uri image = Uri.parse(downloadUrl);
			DownloadManager.Request request = new DownloadManager.Request(image);
			// Saves into the public Pictures directory under fileName.
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_PICTURES,
					fileName);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}

			// The DownloadManager system service is fetched through the application context.
			DownloadManager manager = (DownloadManager) getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
		} else {
			Log.e("PhotoCarousel", "no data to download");
		}

	}

	/**
	 * Photo or Empty space in ViewPager has been tapped.
	 */
	public void onPhotoTap() {
		Log.v("PhotoCarousel", "onPhotoTap");
		androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
		if (activity == null) {
			Log.e("PhotoCarousel", "activity is null!");
		} else {
			// When the toggled mode is 0, the slideshow stops and the enabled flag is cleared so
			// onActivityCreated will not restart it.
			mode = toggleImmersive(mode, activity);
			if (mode == 0) {
				pager.stopSlideshow();
				carouselData.setEnabled(false);
			}
		}
	}

	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// args must carry the "fav" URL put there by showPhoto.
		String link = args.getString("fav");
		Log.v("PhotoCarousel", "onCreateLoader:" + link);
		// Looks up favorite rows whose Url equals the current photo URL, ordered by _id.
		return new androidx.loader.content.CursorLoader(
				getActivity(),
				FavContentProvider.CONTENT_URI,
				FavColumns.PROJECTION,
				"Url = ?",
				new String[]{link},
				"_id");
	}

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
		int count = data.getCount();
		Log.v("PhotoCarousel", "onLoadFinished:" + count);
		// Any matching row counts as a favorite, duplicates included.
		if (count > 0) {
			setFavoriteOn();
		} else {
			setFavoriteOff();
		}
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
	}
}
