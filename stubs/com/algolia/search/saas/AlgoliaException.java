// Stand-in for the Algolia search client (com.algolia:algoliasearch-android), which the registry
// does not serve: a failed search.
package com.algolia.search.saas;

public class AlgoliaException extends Exception {
    /**
     * No status code is kept here, unlike Algolia's.
     */
    public AlgoliaException(String message) {
        super(message);
    }
}
