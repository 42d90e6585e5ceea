/*
 * Edits a post in one form whose sections are shown or hidden by post type. onCreate takes the
 * post from getPostToEdit, or none, and the type from that post or from the extra. initialise then
 * binds the fields, fills them from the post, and sets up the link-description toggle and the save
 * button. Saving reads every field into a post through readPost and hands it to onSave; subclasses
 * change both ends by overriding getPostToEdit and onSave.
 */
package com.welrilix.blu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.melnykov.fab.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welrilix.blu.database.Accessor;
import com.welrilix.blu.helper.Post;

/**
 * The post editor: a new post of the "post type" extra, or the "post" extra to edit.
 * The fields are shown per type as the preview dialog shows them; the text is kept as written.
 */
public class PostActivity extends BaseActivity {

    /**
     * Null for a new post; onSave uses that to choose between insert and update.
     */
    private Post post;
    /**
     * Fixed when the screen opens; readPost writes it into the post, so a saved post always takes
     * the editor's type.
     */
    private int postType;
    private MaterialEditText etPost, etLink, etPicture, etName, etDescription, etCaption;
    private LinearLayout llLinkDescriptionContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        setUpToolbar();

        post = getPostToEdit();
        // A missing extra gives type 0, the text post.
        postType = post == null ? getIntent().getIntExtra("post type", 0) : post.getPostType();
        initialise();
    }

    /**
     * The post that the editor opens on, or null for a new post of the "post type" extra.
     */
    protected Post getPostToEdit() {
        return (Post) getIntent().getSerializableExtra("post");
    }

    private void initialise() {
        LinearLayout llMessage = (LinearLayout) findViewById(R.id.ll_message);
        LinearLayout llWebLink = (LinearLayout) findViewById(R.id.ll_web_link);
        LinearLayout llPictureLink = (LinearLayout) findViewById(R.id.ll_picture_link);
        LinearLayout llPictureTitle = (LinearLayout) findViewById(R.id.ll_picture_title);
        LinearLayout llPictureDescription = (LinearLayout) findViewById(R.id.ll_picture_description);
        llLinkDescriptionContent = (LinearLayout) findViewById(R.id.ll_link_description_content);
        etPost = (MaterialEditText) findViewById(R.id.et_post);
        etLink = (MaterialEditText) findViewById(R.id.et_post_link);
        etPicture = (MaterialEditText) findViewById(R.id.et_post_picture);
        etName = (MaterialEditText) findViewById(R.id.et_post_name);
        etDescription = (MaterialEditText) findViewById(R.id.et_post_description);
        etCaption = (MaterialEditText) findViewById(R.id.et_post_caption);

        if (post != null) {
            // Fields are filled before the watchers are attached below, so prefilled text does not
            // fire them.
            etPost.setText(post.getPost());
            etLink.setText(post.getPostLink());
            etPicture.setText(post.getPostPicture());
            etName.setText(post.getPostName());
            etDescription.setText(post.getPostDescription());
            etCaption.setText(post.getPostCaption());
        }

        // the link description shows only while there is a link or a picture
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLinkDescriptionContent();
            }
        };
        etLink.addTextChangedListener(watcher);
        etPicture.addTextChangedListener(watcher);
        // One direct call makes the section match prefilled text from the start, since setText ran
        // before the watcher existed.
        updateLinkDescriptionContent();

        // Type 0 keeps the message and hides the links. Type 1 hides the message, web link, title
        // and description, and relabels picture and caption for a photo. Any other type, such as
        // 2, keeps every section.
        switch (postType) {
            case 0:
                llWebLink.setVisibility(View.GONE);
                llPictureLink.setVisibility(View.GONE);
                break;

            case 1:
                llMessage.setVisibility(View.GONE);
                llWebLink.setVisibility(View.GONE);
                etPicture.setFloatingLabelText("Photo");
                etCaption.setFloatingLabelText("Photo Caption");
                llPictureTitle.setVisibility(View.GONE);
                llPictureDescription.setVisibility(View.GONE);
                break;
        }

        // the preview's spin button is the editor's save button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setImageResource(android.R.drawable.ic_menu_save);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing writes into the same Post object that was loaded, so its id and other
                // fields are kept; a new post starts blank.
                onSave(readPost(post == null ? new Post() : post));
            }
        });
    }

    private void updateLinkDescriptionContent() {
        // Any character in either field, spaces included, shows the section; it hides only when
        // both are empty.
        boolean empty = etLink.getText().length() == 0 && etPicture.getText().length() == 0;
        llLinkDescriptionContent.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Writes the fields and the editor's type into the post.
     */
    protected Post readPost(Post post) {
        // Hidden sections are read as well, so values loaded into them from the post are saved
        // back unchanged.
        post.setPost(etPost.getText().toString());
        post.setPostLink(etLink.getText().toString());
        post.setPostPicture(etPicture.getText().toString());
        post.setPostName(etName.getText().toString());
        post.setPostDescription(etDescription.getText().toString());
        post.setPostCaption(etCaption.getText().toString());
        post.setPostType(postType);
        return post;
    }

    /**
     * Stores the post: a new one as a draft, an edited one in its own row. Then closes.
     */
    protected void onSave(Post post) {
        // Checks the field, not the argument, since the argument is always set; the field is null
        // only for a new post.
        if (this.post == null) {
            post.setDraft(true);
            Accessor.Posts.add(this, post);
        } else {
            Accessor.Posts.update(this, post);
        }
        finish();
    }
}
