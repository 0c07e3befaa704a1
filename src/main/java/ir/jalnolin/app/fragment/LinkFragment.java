/*
 * Shows one link post. Once the base PostFragment has built its views, the link with id mPostId is
 * fetched behind a loading dialog, shown in the post header, and followed by a load of its
 * comments. On failure the dialog closes and the server message appears as a toast.
 */
package ir.jalnolin.app.fragment;

import android.os.Bundle;
import android.view.View;

import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Link;
import ir.jalnolin.app.dialog.LoadingDialog;
import ir.jalnolin.app.ui.custom.NToast;

public class LinkFragment extends PostFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so that mPostView and the comment adapter, made in
        // PostFragment.onCreateView, exist before results arrive.
        downloadLinkDetail();
    }

    private void downloadLinkDetail() {
        Link.loadLink(mContext, mPostId, new ResultListener() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingDialog.show(mContext);
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                LoadingDialog.dismiss(mContext);
                Link link = (Link) result;
                populatePostDetail(link);
                loadComments(link, PostType.LINK);
            }

            @Override
            public void onFaild(String message) {
                super.onFaild(message);
                LoadingDialog.dismiss(mContext);
                NToast.show(mContext, message);
            }
        });
    }

}
