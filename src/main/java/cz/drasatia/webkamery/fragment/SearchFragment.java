/*
 * A webcam list that shows search results: the base class supplies searchQuery, latitude and
 * longitude, and this subclass chooses the call type, the action bar title and the API request.
 */
package cz.drasatia.webkamery.fragment;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.api.model.GeneralResponse;
import cz.drasatia.webkamery.fragment2.WebcamListFragment;

import retrofit2.Call;

public class SearchFragment extends WebcamListFragment {

	@Override
	protected int getCallType() {
		return 2;
	}

	@Override
	protected String getActionBarTitle(androidx.appcompat.app.AppCompatActivity activity) {
		String search_strings = getActivity().getResources().getString(R.string.search_results);
		// Example: a query of "Praha" gives "Praha - " followed by the localized search-results
		// string.
		return searchQuery + " - " + search_strings;
	}

	@Override
	protected String getScreenName() {
		return "SearchFragment";
	}

	@Override
	protected Call<GeneralResponse> createRequest(ApiClient api) {
		// The location is sent only when both coordinates are non-zero; if either is exactly 0,
		// the text-only search is used.
		if (latitude != 0 && longitude != 0) {
			return api.getWebcamsSearch(searchQuery, latitude, longitude);
		} else {
			return api.getWebcamsSearch(searchQuery);
		}
	}
}
