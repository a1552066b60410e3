/*
 * Base class with empty handlers; subclasses override only what they need.
 */
package com.galsaza.utils.http;

/**
 * Answer of one HTTP request, delivered on the main looper. onSuccess gets an HttpResponse.
 */
public class ResponseCallback {

    public void onSuccess(Object object) {
    }

    public void onFailure(Exception e) {
    }
}
