/*
 * Records recent search queries for search suggestions under an authority equal to its class name;
 * DATABASE_MODE_QUERIES keeps only the query text.
 */
package cz.drasatia.webkamery.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SampleRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = SampleRecentSuggestionsProvider.class.getName();

    public SampleRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
