/*
 * Holds a search keyword and result url given at construction, plus an engine name that stays null
 * until setEngine is called. SearchItem copies the keyword and url, and Serializable lets the
 * whole query be written out as one object.
 */
package ca.lorrolio.maxinran.converstory.model;

import java.io.Serializable;

public class SearchQuery implements Serializable {
    private String keyword;
    private String url;
    private String engine;

    public SearchQuery (String keyword, String url) {
        this.keyword = keyword;
        this.url = url;
    }

    public String getEngine() {
        return engine;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getUrl() {
        return url;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    @Override
    public String toString() {
        return("\nKeyword: " + keyword + " Url: " + url + " Engine: " + engine);
    }
}
