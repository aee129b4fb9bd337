/*
 * Covers photo posting and the paged photos tab. A past huddle is chosen on the profile screen, an
 * image is picked through a shadowed content resolver and posted, and the result then shows in the
 * tab. The pull helper reaches the list's private two-way refresh listener by reflection, so a
 * reload or an older-page load can be fired without a touch gesture. The last test checks the
 * cached-list readers of DraverenJSONParsing directly against shared preferences.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draveren.utilities.DraverenJSONParsing;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Base64;

import org.junit.Test;

public class PhotosTest extends AppTestBase {
	/**
	 * Bytes that the content resolver serves for the picked image URI when the poster reads it.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	/** Pulls the list down (reload) or up (older entries), as the list's refresh listener hears it. */
	@SuppressWarnings("unchecked")
	void pull(PhotosActivity photos, boolean down) throws Exception {
		// The pull-to-refresh library keeps its listener in a private field, so it is read by
		// reflection; this throws NoSuchFieldException if the library has no field of that name.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshListView list = photos.lv_photos;
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
		if (down) {
			listener.onPullDownToRefresh(list);
		} else {
			listener.onPullUpToRefresh(list);
		}
		// Runs the loads the listener started, so the list is filled before the caller asserts.
		runTasks();
	}

	@Test
	public void aPhotoPostedToAPastHuddleShowsInThePhotosTab() throws Exception {
		signIn("alice@example.com", "alice123");
		MyProfileActivity profile = start(MyProfileActivity.class);
		runTasks();
		ExpandableListView huddlees = (ExpandableListView) profile.findViewById(R.id.lv_myHuddlees);
		// flat positions: active header, huddle 2, past header, huddle 3 ...
		huddlees.performItemClick(null, 3, 0);
		// A past huddle's row starts the photo-posting screen, and its hobnob_id extra is passed
		// on to the poster.
		Intent post = next(profile);
		assertEquals(PostPhotosActivity.class.getName(), post.getComponent().getClassName());

		PostPhotosActivity poster = start(PostPhotosActivity.class, "hobnob_id", post.getStringExtra("hobnob_id"));
		click(poster, R.id.iv_pick);
		Intent pick = next(poster);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked URI is backed by the PNG bytes, and then the pick result is delivered as a
		// successful activity result.
		shadowOf(poster.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PNG));
		shadowOf(poster).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		runTasks();
		assertEquals("Photo posted", toast());

		PhotosActivity photos = start(PhotosActivity.class);
		pull(photos, true);
		// After a reload the newest past huddle comes first and now holds two images.
		assertEquals("Coffee Corner", photos.photosList.get(0).getLocationName());
		assertEquals(2, photos.photosList.get(0).getImagesList().size());
	}

	@Test
	public void pullingReloadsAndPagesAndATapOpensTheComments() throws Exception {
		signIn("alice@example.com", "alice123");
		PhotosActivity photos = start(PhotosActivity.class);
		// Nothing loads when the screen starts; the list fills only on a pull.
		assertEquals(0, photos.photosList.size());
		pull(photos, true);
		// A reload fetches a first page of five and also stores it, which getPastPhotos reads back
		// from preferences.
		assertEquals(5, photos.photosList.size());
		assertEquals(5, DraverenJSONParsing.getPastPhotos(photos).size());
		// Pulling up appends the next page: one more entry, six in all. A second pull up adds
		// nothing, and the cache still holds only the first five.
		pull(photos, false);
		assertEquals(6, photos.photosList.size());
		assertEquals("Main Street Diner", photos.photosList.get(5).getLocationName());
		pull(photos, false);
		assertEquals(6, photos.photosList.size());
		assertEquals(5, DraverenJSONParsing.getPastPhotos(photos).size());

		// Builds the first row and clicks its first thumbnail, which opens the comments for photo
		// id 1.
		View row = photos.adapter.getView(0, null, photos.lv_photos.getRefreshableView());
		((LinearLayout) row.findViewById(R.id.ll_photos)).getChildAt(0).performClick();
		Intent comments = next(photos);
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("photo_id"));
		click(photos, R.id.iv_addPhotos);
		assertEquals(MyProfileActivity.class.getName(), next(photos).getComponent().getClassName());

		// A new instance starts with the five entries cached by the reload, unlike the empty start
		// before any cache existed.
		assertEquals(5, start(PhotosActivity.class).photosList.size());
	}

	@Test
	public void cachedListsAreEmptyWhenMissingAndEndAtAnEntryWithoutImages() {
		PhotosActivity photos = start(PhotosActivity.class);
		// With nothing cached, each reader returns an empty list.
		assertEquals(0, DraverenJSONParsing.getHobnobs(photos).size());
		assertEquals(0, DraverenJSONParsing.getFriendsLinks(photos).size());
		assertEquals(0, DraverenJSONParsing.getTrendingList(photos).size());
		// Three cached entries: A has one image, B has no images key, and C has an empty array.
		// Only A comes back, so reading stops at B, the first entry without images.
		prefs.edit().putString("past_hobnob_images", "[{'name':'A','images':[{'id':'1','image':''}]},{'name':'B'},"
				+ "{'name':'C','images':[]}]").commit();
		assertEquals(1, DraverenJSONParsing.getPastPhotos(photos).size());
	}
}
