/*
 * Reuses the post editor to write a comment and sends it as a bump request. The editor opens
 * empty. On save, the written post is marked as a comment and sent as JSON strings to the request
 * service of each installed account app listed in the bumped post's creator, together with that
 * post wrapped in a one-item list. The comment is never stored in the database, and the screen
 * stays open if no request went out.
 */
package com.welrilix.blu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welrilix.blu.constants.Constant;
import com.welrilix.blu.helper.Account;
import com.welrilix.blu.helper.Post;
import com.welrilix.blu.notification.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Bump: composes a comment of the "post type" extra and sends it, with the "post" extra,
 * to the installed account apps that made that post.
 */
public class CommentActivity extends PostActivity {

    /**
     * The comment starts empty: the "post" extra is the post to bump, not to edit.
     */
    @Override
    protected Post getPostToEdit() {
        return null;
    }

    @Override
    protected void onSave(Post comment) {
        // The post being bumped comes from the same "post" extra that the base editor would
        // otherwise open for editing.
        Post bumped = (Post) getIntent().getSerializableExtra("post");
        comment.setComment(true);
        List<Post> posts = new ArrayList<>();
        // Requests carry a list of posts, so the single bumped post is wrapped.
        posts.add(bumped);

        int sent = 0;
        // The creator string is parsed as an Account list; Gson gives null for a null string,
        // which the next check covers.
        List<Account> accounts = Account.getListFromString(bumped.getCreator());
        if (accounts != null) {
            for (Account account : accounts) {
                // Null entries and apps the package manager does not know are skipped, so only
                // existing packages get a service start.
                if (account != null && isPackageInstalled(account.getPackageName())) {
                    Intent intent = new Intent();
                    intent.putExtra(Constant.PostService.REQUEST_TYPE, Constant.PostService.RequestType.TYPE_BUMP);
                    intent.putExtra(Constant.Feature.REQUIRE_FEATURE, Constant.Feature.FEATURE_BUMP);
                    intent.putExtra(Constant.PostService.POSTS, Post.getListAsString(posts));
                    intent.putExtra(Constant.PostService.POST, Post.getAsString(comment));
                    intent.setComponent(new ComponentName(account.getPackageName(), "com.welrilix.blu_user.service.RequestService"));
                    startService(intent);
                    sent++;
                }
            }
        }

        // With zero sends the editor stays open with its text, so nothing written is lost.
        if (sent == 0) {
            Notification.toast(this, "No installed account made this post");
        } else {
            Notification.toast(this, "Bump sent");
            finish();
        }
    }

    private boolean isPackageInstalled(String packageName) {
        try {
            // Only whether the lookup succeeds matters; the flag just sets what the returned info
            // holds.
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
