package com.lordelor.mainmatka.models;

/**
 * One entry of listvids.php, filled by Gson: the video with its counts and the user's loved flag.
 */
public class VideoViewModel {

    private Video video;
    private int views;
    private int commentsCount;
    private boolean loved;

    public Video getVideo() {
        return video;
    }

    public int getViews() {
        return views;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean isLoved() {
        return loved;
    }

    public void setLoved(boolean loved) {
        this.loved = loved;
    }
}
