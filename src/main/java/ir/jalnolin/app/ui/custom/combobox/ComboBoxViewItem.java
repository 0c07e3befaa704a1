/*
 * One row of ComboBoxView. It holds a title and a payload picked by the constructor: a PostFilter,
 * a relation status, or a flag for showing top groups. The payloads the constructor doesn't set
 * stay null or false. ComboBoxView reads the title field directly, since the field is
 * package-private.
 */
package ir.jalnolin.app.ui.custom.combobox;

import ir.jalnolin.app.api.model.PostFilter;
import ir.jalnolin.app.api.model.Relation;

public class ComboBoxViewItem {

    String title;
    PostFilter postFilter = null;
    Relation.RelationStatus mRelationStatus = null;
    boolean needShowTopGroups;

    public ComboBoxViewItem(String title, PostFilter postFilter) {
        this.title = title;
        this.postFilter = postFilter;
    }

    public ComboBoxViewItem(String title, Relation.RelationStatus relationStatus) {
        this.title = title;
        this.mRelationStatus = relationStatus;
    }

    public ComboBoxViewItem(String title, boolean showTopGroups) {
        this.title = title;
        needShowTopGroups = showTopGroups;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Changing the title doesn't update a row or title view that is already on screen.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public PostFilter getPostFilter() {
        return postFilter;
    }

    public void setPostFilter(PostFilter postFilter) {
        this.postFilter = postFilter;
    }

    public boolean isNeedShowTopGroups() {
        return needShowTopGroups;
    }

    public Relation.RelationStatus getRelationStatus() {
        return mRelationStatus;
    }
}
