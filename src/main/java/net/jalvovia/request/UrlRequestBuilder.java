/*
 * Concrete builder that only binds RequestBuilder's self type to itself.
 */
package net.jalvovia.request;

public class UrlRequestBuilder extends RequestBuilder<UrlRequestBuilder> {
    public UrlRequestBuilder(String url) {
        super(url);
    }
}
