/*
 * Holds the fields shared by the post types, which subclass parsers such as Link.parseJson fill
 * directly through protected access. It extends ErrorHandler so subclasses inherit the callback
 * helpers.
 */
package ir.jalnolin.app.api.model;

import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.handler.ErrorHandler;

public class Post extends ErrorHandler {

    public static int LIMIT = 20;


    protected PostType postType;
    protected int id;
    protected String title;
    protected User user;
    protected long createTime;
    protected String createTimeText;
    protected int score;
    protected int commentCount;
    /**
     * A wrapper Boolean, so it is null until a parser or setUserVoted assigns it, and
     * getIsUserVoted can then return null.
     */
    protected Boolean isUserVoted;
    protected String url;
    protected String permaLink;


    public void setPostType(PostType postType) {
        this.postType = postType;
    }

    public PostType getPostType() {
        return postType;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }


    public User getUser() {
        return user;
    }

    public String getCreateTimeText() {
        return this.createTimeText;
    }


    public long getCreateTime() {
        // Scales the stored timestamp by 1000, treating it as seconds and returning milliseconds:
        // a stored 1500 returns 1500000.
        return this.createTime * 1000L;
    }


    public int getScore() {
        return score;
    }


    public void setScore(int score) {
        this.score = score;
    }


    public int getCommentCount() {
        return commentCount;
    }


    public Boolean getIsUserVoted() {
        return isUserVoted;
    }

    public void setUserVoted(boolean state) {
        this.isUserVoted = state;
    }


    public String getUrl() {
        return url;
    }


    public String getPermaLink() {
        return permaLink;
    }

}
