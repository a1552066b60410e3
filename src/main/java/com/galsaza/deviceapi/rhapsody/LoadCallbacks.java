/*
 * Callback interfaces ContentLoader answers through: for lists, for single items, for items tagged
 * with the id they were asked for, and for per-category search results. Each pairs a success
 * method with a failure one.
 */
package com.galsaza.deviceapi.rhapsody;

import java.util.List;

/** Answers of ContentLoader, on the main thread. */
public class LoadCallbacks {

    public interface ListCallback<T> {
        void onSuccess(List<T> result);

        void onFailure(Throwable error);
    }

    public interface ItemCallback<T> {
        void onSuccess(T result);

        void onFailure(Throwable error);
    }

    /** key: the id the item was asked for. */
    public interface ItemLoadCallback<T, K> {
        void onSuccess(T result, K key);

        void onFailure(Throwable error, K key);
    }

    /** One category of a search: the items and the encoded query they answer. */
    public interface SearchResultListener {
        /**
         * items is a raw List, so a listener must know the element type from category.
         */
        void onResult(List items, String category, String encodedQuery);

        void onError(Throwable error, String category);
    }
}
