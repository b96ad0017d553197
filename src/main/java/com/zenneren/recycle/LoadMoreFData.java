package com.zenneren.recycle;

/**
 * State of the load-more footer row: what it shows and the message of an ERROR footer.
 */
public class LoadMoreFData {

    /**
     * PROGRESS shows the loading row, ERROR shows the message, NONE shows nothing.
     */
    public enum ViewType {
        NONE, PROGRESS, ERROR
    }

    private ViewType viewType = ViewType.NONE;
    private String message;

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A page is being loaded while the footer shows progress.
     */
    public boolean isLoading() {
        return viewType == ViewType.PROGRESS;
    }
}
