/*
 * Shows one tweet. After the base PostFragment builds its views, the tweet with id mPostId is
 * fetched behind a loading dialog, shown in the post header, and its comments are requested. On
 * failure the dialog is closed and no message is shown.
 */
package ir.jalnolin.app.fragment;

import android.os.Bundle;
import android.view.View;

import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Tweet;
import ir.jalnolin.app.dialog.LoadingDialog;

public class TweetFragment extends PostFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadTweetDetail();
    }

    private void downloadTweetDetail() {
        Tweet.loadTweet(mContext, mPostId, new ResultListener() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingDialog.show(mContext);
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                Tweet tweet = (Tweet) result;
                populatePostDetail(tweet);
                loadComments(tweet, PostType.TWEET);
                // The dialog closes only after the header is filled and the comment request has
                // started.
                LoadingDialog.dismiss(mContext);
            }

            @Override
            public void onFaild(String message) {
                super.onFaild(message);
                LoadingDialog.dismiss(mContext);
            }
        });
    }

}
