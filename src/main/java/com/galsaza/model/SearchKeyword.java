/*
 * Carries the text of one submitted search keyword in a public field.
 */
package com.galsaza.model;

/** A keyword the user submitted in a search popup. */
public class SearchKeyword {
    public String text;

    public SearchKeyword(String text) {
        this.text = text;
    }
}
