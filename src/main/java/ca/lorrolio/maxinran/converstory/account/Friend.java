/*
 * Immutable holder for one friend, set once by the constructor; callers read the name and picture
 * url through the getters.
 */
package ca.lorrolio.maxinran.converstory.account;

/**
 * One entry of the "/me/friends" answer: the friend's id, name and picture url.
 */
public class Friend {
    private final String id;
    private final String name;
    private final String pictureUrl;

    public Friend(String id, String name, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
