package com.galnovex.chaoke.base.esn.events;

/**
 * Event posted on the EventBus.
 */
public class FavoriteUpdateEvent {

    private int type;
    private String favId;

    public int getType() {
        return type;
    }

    public String getFavId() {
        return favId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFavId(String favId) {
        this.favId = favId;
    }
}
