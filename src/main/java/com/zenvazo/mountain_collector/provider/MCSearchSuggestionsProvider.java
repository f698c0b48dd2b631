/*
 * Keeps the user's recent search queries as suggestions: the constructor registers AUTHORITY and
 * MODE with the platform's recent-suggestions base class, which stores and serves them.
 */
package com.zenvazo.mountain_collector.provider;

import android.content.SearchRecentSuggestionsProvider;

public class MCSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
	
	public final static String AUTHORITY = ".provider.MCSearchSuggestionsProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public MCSearchSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

}
