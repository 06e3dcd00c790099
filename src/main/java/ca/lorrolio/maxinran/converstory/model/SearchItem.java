/*
 * Describes one entry in four kinds, chosen by the constructor used. Type 1 comes from a
 * SearchQuery and keeps its keyword and url, type 0 holds only an index, type 2 holds only a url,
 * and type 3 holds nothing. Fields a kind does not set stay null or 0.
 */
package ca.lorrolio.maxinran.converstory.model;

public class SearchItem {
    private int index;
    private final int type;
    private String keyword;
    private String url;
    private String engine;
    private SearchQuery query;

    public SearchItem(SearchQuery query) {
        type = 1;
        keyword = query.getKeyword();
        url = query.getUrl();
        this.query = query;
    }

    public SearchItem(int index) {
        type = 0;
        this.index = index;
    }

    public SearchItem(String urlString) {
        type = 2;
        url = urlString;
    }

    public SearchItem() {
        type = 3;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns the text after the last dot, so photo.JPG gives JPG; with no dot, lastIndexOf gives
     * -1 and the whole url comes back. A null url throws.
     */
    public String getExtension() {
        return(url.substring(url.lastIndexOf(".") + 1));
    }

    public String getKeyword() {
        return(keyword);
    }

    public int getType() {
        return(type);
    }

    public String getUrl() {
        return(url);
    }

    /**
     * Checking type first keeps types 0 and 3, whose url is null, away from getExtension. The
     * comparison is case-sensitive, so an .SVG url counts as raster.
     */
    public boolean isRasterImage() {
        // Filter out only VectorSVG
        return (getType() == 1 || getType() == 2) && !getExtension().equals("svg");
    }

    @Override
    public String toString() {
        return("\nKeyword: " + keyword + " Url: " + url + " Engine: " + engine);
    }
}
