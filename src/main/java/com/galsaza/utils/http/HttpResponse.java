/*
 * Holds the status code and the decoded body of one HTTP answer.
 */
package com.galsaza.utils.http;

public class HttpResponse {
    public int statusCode;
    public String content;

    public HttpResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }
}
