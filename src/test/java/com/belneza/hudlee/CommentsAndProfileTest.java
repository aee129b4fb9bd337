/*
 * Checks the photo comments screen and the signed-in user's profile against the server's seeded
 * data. Each test signs in, starts the screen and calls runTasks so its loading request completes,
 * then inspects fields and views. Posting a comment is checked in two ways. On success, the box
 * clears at once and the list grows once the reply is handled. With the server stopped, the text
 * goes back into the box.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CommentsAndProfileTest extends AppTestBase {

	@Test
	public void showsThePhotoWithItsCommentsAndPostsOne() {
		signIn("alice@example.com", "alice123");
		CommentsActivity comments = start(CommentsActivity.class, "photo_id", "1");
		runTasks();
		assertEquals("Coffee Corner", text(comments, R.id.tv_name));
		assertEquals(1, comments.commentsList.size());
		assertEquals("Nice shot!", comments.commentsList.get(0).getComment_text());

		ListView list = (ListView) comments.findViewById(R.id.lv_comments);
		View first = list.getChildAt(0);
		first.findViewById(R.id.iv_post).performClick();
		// Clicking post while the box is empty must queue no request.
		assertEquals(false, tasks.hasQueuedTasks());

		EditText box = (EditText) first.findViewById(R.id.et_comment);
		shadowOf(comments).setCurrentFocus(box);
		box.setText("Très bon café");
		first.findViewById(R.id.iv_post).performClick();
		// The box is emptied as soon as post is clicked, before the request has run.
		assertEquals("", box.getText().toString());
		runTasks();
		assertEquals(2, comments.commentsList.size());
		assertEquals("Très bon café", comments.commentsList.get(1).getComment_text());
		assertEquals("Alice Moreno", comments.commentsList.get(1).getName());
	}

	@Test
	public void aCommentThatCannotBePostedGoesBackInTheBox() {
		signIn("alice@example.com", "alice123");
		CommentsActivity comments = start(CommentsActivity.class, "photo_id", "1");
		runTasks();
		View first = ((ListView) comments.findViewById(R.id.lv_comments)).getChildAt(0);
		EditText box = (EditText) first.findViewById(R.id.et_comment);
		shadowOf(comments).setCurrentFocus(box);
		box.setText("Lovely light");
		// Stopping the server makes the queued post fail when runTasks runs it.
		server.stop();
		first.findViewById(R.id.iv_post).performClick();
		runTasks();
		assertEquals("Comment not posted", toast());
		assertEquals("Lovely light", box.getText().toString());
	}

	@Test
	public void aProfileRecreatedWhileLoadingLeavesNoDialogBehind() {
		signIn("alice@example.com", "alice123");
		start(MyProfileActivity.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Controller 1 is the profile, because signIn started the login screen as controller 0.
		// Recreating the profile while its loading dialog is up must dismiss that dialog.
		controller(1).recreate();
		assertFalse(loading.isShowing());
	}

	@Test
	public void myProfileShowsMeAndMyHuddlees() {
		signIn("alice@example.com", "alice123");
		MyProfileActivity profile = start(MyProfileActivity.class);
		runTasks();
		assertEquals("Alice Moreno", text(profile, R.id.tv_username));
		assertEquals("Springfield", text(profile, R.id.tv_usercity));
		assertEquals("1", text(profile, R.id.tv_rating));
		assertEquals(1, profile.lstLiveHuddlees.size());
		assertEquals(4, profile.lstPastHuddlees.size());
		((ExpandableListView) profile.findViewById(R.id.lv_myHuddlees)).performItemClick(null, 1, 0);
		assertEquals("2", next(profile).getStringExtra("hobnob_id"));
	}
}
