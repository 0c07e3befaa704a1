/*
 * Holds the search and paging settings for a feed of links or tweets and turns them into HTTP
 * request parameters. The static factories genNewLinkFilter and genNewTwittFilter build a filter
 * and run initGeneral, whose defaults depend on whether a user is logged in. Callers then adjust
 * fields through the setters. getTweetParams and getLinkparams both start from setGeneralParams
 * and then add their own sort and page keys; for links they also add group, subject and category.
 * The filter type is stored, but neither parameter builder reads it, so the caller must pick the
 * matching builder.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import java.util.Random;

public class PostFilter {

    /**
     * When true, setGeneralParams sends a "follow" key with the value "!"; when false the key is
     * left out.
     */
    private boolean follow;

    public enum FilterType {
        LINK_FILTER,
        TWITT_FILTER
    }

    private FilterType filterType;
    private boolean needHots;
    /**
     * Starts as true, and initGeneral sets it to true again, so a new filter sorts descending
     * unless setSortDescMode(false) is called later.
     */
    private boolean sortDescMode = true;
    private int interval;
    private String category;
    private String sortType;
    private String group = null;
    private String subject = null;

    /**
     * Stays 0 for a filter built with the plain constructor; initGeneral starts it at 1. It is
     * sent as a decimal string under Twitt_page or Link_page.
     */
    private int page;

    private String user = null;
    private String tag = null;

    /**
     * Set to true only by genNewLinkFilter; neither parameter builder sends this value.
     */
    private Boolean isSharpImagesEnable = false;

    private int currentTabView = 0;

    public RequestParams getTweetParams(Context context) {
        RequestParams rp = new RequestParams();
        setGeneralParams(context, rp);
        // A descending sort appends ".desc" to the sort type, so "htime" is sent as "htime.desc";
        // with no sort type none is sent.
        rp.put("Twitt_sort", isSortDescMode() && getSortType() != null ? getSortType() + ".desc" : getSortType());
        rp.put("Twitt_page", String.valueOf(getPage()));
        return rp;
    }

    public RequestParams getLinkparams(Context context) {
        RequestParams rp = new RequestParams();
        setGeneralParams(context, rp);

        if (getGroup() != null) {
            rp.put("group", getGroup());
        }
        if (getSubject() != null) {
            rp.put("subject", getSubject());
        }
        // Link requests carry the show_audio key every time, with the fixed value "!".
        rp.put("show_audio", "!");
        if (getCategory() != null) {
            rp.put("category", getCategory());
        }
        // Uses the same descending-sort rule as the tweet request, but under the Link_sort key.
        rp.put("Link_sort", isSortDescMode() && getSortType() != null ? getSortType() + ".desc" : getSortType());
        rp.put("Link_page", String.valueOf(getPage()));

        return rp;
    }

    public void setGeneralParams(Context context, RequestParams params) {
        // The key entry is added only when UserProfile.getKey returns a non-null value; otherwise
        // the request has no key at all.
        String key = UserProfile.getKey(context);
        if (key!=null) {
            params.put("key", key);
        }
        if (getTag() != null) {
            params.put("tag", getTag());
        }
        if (getUser() != null) {
            params.put("user", getUser());
        }
        if (isFollow()) {
            params.put("follow", "!");
        }
        // A fresh random integer is drawn on each call, so two requests built from the same filter
        // still differ in this value; the number may be negative.
        params.put("rand", new Random().nextInt() + "");
        // The hot flag is encoded as "1" or "0", and interval as its decimal string, so 24 becomes
        // "24".
        params.put("hot", isHot() ? "1" : "0");
        params.put("interval", String.valueOf(getInterval()));
    }

    public static PostFilter genNewLinkFilter(Context context) {
        PostFilter f = new PostFilter();
        f.setFilterType(FilterType.LINK_FILTER);
        initGeneral(context, f);
        // Link filters start with group and category set to "0", so getLinkparams sends both
        // unless they are set back to null.
        f.setGroup("0");
        f.setCategory("0");
        f.setIsSharpImagesEnable(true);
        return f;
    }

    public static PostFilter genNewTwittFilter(Context context) {
        PostFilter f = new PostFilter();
        f.setFilterType(FilterType.TWITT_FILTER);
        initGeneral(context, f);
        return f;
    }

    /**
     * Shared defaults are a descending sort, page 1 and interval 0. A logged-in user gets hot off
     * and no sort type, so no sort is sent. Otherwise hot is on, the sort type is "htime" (sent as
     * "htime.desc") and interval becomes 24.
     */
    private static void initGeneral(Context context, PostFilter f) {
        f.setSortDescMode(true);
        f.setPage(1);
        f.setInterval(0);
        if (UserProfile.isUserLogin(context)) {
            f.setHot(false);
        } else {
            f.setHot(true);
            f.setSortType("htime");
            f.setInterval(24);
        }
    }



    //Getter Setters

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public boolean isHot() {
        return needHots;
    }

    public void setHot(boolean hot) {
        this.needHots = hot;
    }

    public boolean isSortDescMode() {
        return sortDescMode;
    }

    public void setSortDescMode(boolean sortDescMode) {
        this.sortDescMode = sortDescMode;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {

        this.page = page;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setSubject(String id) {
        this.subject = id;
    }

    public String getSubject() {
        return subject;
    }

    public Boolean isSharpImagesEnable() {
        return isSharpImagesEnable;
    }

    public void setIsSharpImagesEnable(Boolean doGetLargeImages) {
        this.isSharpImagesEnable = doGetLargeImages;
    }

    public int getCurrentTabView() {
        return currentTabView;
    }

    public void setCurrentTabView(int currentTabView) {
        this.currentTabView = currentTabView;
    }



}
