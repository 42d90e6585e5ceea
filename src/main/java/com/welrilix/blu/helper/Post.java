/*
 * Holds one post's content, who made it, and its state while account apps post it. Gson turns
 * single posts and lists into JSON strings for the requests to account apps, skipping the
 * transient selection and schedules. Because it is Serializable, it also passes whole as an intent
 * extra. toString gives the shown title, and PostComparator sorts by it.
 */
package com.welrilix.blu.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrilix.blu.scheduler.Schedule;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * A post as stored in posts.db and sent to the account apps. The string forms are Gson JSON; the
 * transient fields (the row's selection and the schedules) stay in this app.
 */
public class Post implements Serializable {

    private int id;
    private String title;
    private String post;
    private String postLink;
    private String postPicture;
    private String postName;
    private String postDescription;
    private String postCaption;
    private int postType;
    private boolean comment;
    private boolean spin;
    private String creator;
    private boolean draft;
    /**
     * Transient, so neither Gson nor Java serialization carries it; a post read back from either
     * form starts unselected.
     */
    private transient boolean selected;
    private boolean beingPosted;
    private boolean currentlyPosted;
    private String activity;
    /**
     * Also transient, so a post read from JSON or deserialized has null schedules until they are
     * set again.
     */
    private transient List<Schedule> schedules;

    public static String getAsString(Post post) {
        // Null maps to null rather than to the JSON text "null".
        return post == null ? null : new Gson().toJson(post);
    }

    public static String getListAsString(List<Post> posts) {
        return posts == null ? null : new Gson().toJson(posts);
    }

    public static List<Post> getListFromString(String posts) {
        // A null string gives null, so callers must check before iterating.
        return new Gson().fromJson(posts, new TypeToken<List<Post>>() {}.getType());
    }

    /**
     * The title as the row shows it, which is what the list's search matches.
     */
    @Override
    public String toString() {
        // A null title falls back to a fixed text, so search and sorting never see null.
        return title == null ? "Default title" : title;
    }

    /**
     * Orders posts by their shown title, ignoring case.
     */
    public static class PostComparator implements Comparator<Post> {
        @Override
        public int compare(Post lhs, Post rhs) {
            // Posts without a title compare as "Default title"; "apple" against "Banana" is
            // negative because case is ignored.
            return lhs.toString().compareToIgnoreCase(rhs.toString());
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The message of the post.
     */
    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getPostLink() {
        return postLink;
    }

    public void setPostLink(String postLink) {
        this.postLink = postLink;
    }

    public String getPostPicture() {
        return postPicture;
    }

    public void setPostPicture(String postPicture) {
        this.postPicture = postPicture;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public String getPostCaption() {
        return postCaption;
    }

    public void setPostCaption(String postCaption) {
        this.postCaption = postCaption;
    }

    /**
     * 0 text, 1 photo, 2 link.
     */
    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean isSpin() {
        return spin;
    }

    public void setSpin(boolean spin) {
        this.spin = spin;
    }

    /**
     * The accounts that made the post, as an Account list string.
     */
    public String getCreator() {
        // CommentActivity reads this through Account.getListFromString to find which account apps
        // get a bump.
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isBeingPosted() {
        return beingPosted;
    }

    public void setIsBeingPosted(boolean beingPosted) {
        this.beingPosted = beingPosted;
    }

    public boolean isCurrentlyPosted() {
        return currentlyPosted;
    }

    public void setIsCurrentlyPosted(boolean currentlyPosted) {
        this.currentlyPosted = currentlyPosted;
    }

    /**
     * What an account app is doing with the post, e.g. "posting...".
     */
    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }
}
