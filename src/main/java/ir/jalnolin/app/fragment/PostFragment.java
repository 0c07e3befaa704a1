/*
 * Base screen for a single post: a comments list whose non-selectable header is the post view.
 * onCreate reads the post id from the "id" argument and onCreateView builds the list. Subclasses
 * fetch the post, then call populatePostDetail and loadComments. The header's add-comment button
 * sends a logged-out user to sign in; otherwise it opens the upload dialog for a top-level
 * comment.
 */
package ir.jalnolin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.adapter.CommentsListAdapter;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Comment;
import ir.jalnolin.app.api.model.Post;
import ir.jalnolin.app.api.model.UploadComment;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.view.PostView;
import ir.jalnolin.app.util.ActivityUtil;

import java.util.List;

public class PostFragment extends BaseFragment {

    /**
     * Null until populatePostDetail runs; the add-comment listener checks it.
     */
    private Post mPost;
    protected int mPostId;
    protected PostView mPostView;
    protected ListView mLstComments;
    protected CommentsListAdapter mCommentAdapter;

    private View.OnClickListener mOnAddCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserProfile.isUserLogin(mContext)) {
                ActivityUtil.startAuthActivity(getActivity());
            } else if (mPost != null) {
                // Top-level comment, so parent id and thread are empty. Before populatePostDetail
                // has set mPost, whose post type is read here, the tap does nothing.
                UploadComment uploadComment = new UploadComment();
                uploadComment.setParentId("");
                uploadComment.setPostId(mPostId + "");
                uploadComment.setPostType(mPost.getPostType());
                uploadComment.setThread("");
                mCommentAdapter.showUploadCommentDialog(uploadComment, -1);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here; PostsListFragment.showSinglePostFragment supplies
        // a bundle with this key. If the key is absent, getInt yields 0.
        mPostId = getArguments().getInt("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_post, null);
        initViews();
        return view;
    }

    /**
     * Fetches comments for post.getId() with the given type. On success it replaces the adapter
     * contents: the adapter is cleared first, then each comment is added in the order received. A
     * failure only shows the message as a toast and leaves earlier comments in place.
     */
    protected void loadComments(Post post, PostType postType) {
        Comment.loadComments(mContext, postType, post.getId(), new ResultListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(List<?> list) {
                super.onSuccess(list);
                // The listener hands back an untyped list; its elements are treated as Comment
                // objects.
                List<Comment> listComments = (List<Comment>) list;
                mCommentAdapter.clear();
                for (Comment comment : listComments) {
                    mCommentAdapter.add(comment);
                }
            }

            @Override
            public void onFaild(String message) {
                super.onFaild(message);
                NToast.show(mContext, message);
            }
        });
    }

    protected void populatePostDetail(Post post) {
        // Storing the post first lets the add-comment button act for this post.
        mPost = post;
        mPostView.populatePostDetail(post, true);
    }

    private void initViews() {
        mLstComments = (ListView) view.findViewById(R.id.fragment_post_comments_list);
        mCommentAdapter = new CommentsListAdapter(mContext, mPostId);
        // The header is added before setAdapter, the order ListView requires on older Android
        // versions.
        addPostHeaderView(mLstComments);
        mLstComments.setAdapter(mCommentAdapter);
    }

    private void addPostHeaderView(ListView listView) {
        // Inflated without a parent, then wrapped in a PostView built on the host activity.
        LinearLayout viewHeader = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_post, null);
        mPostView = new PostView(getActivity(), viewHeader);
        mPostView.setAddCommentButtonVisibility(View.VISIBLE);
        mPostView.setOnAddCommentClickListener(mOnAddCommentClickListener);
        listView.addHeaderView(viewHeader, null, false);
    }


}
