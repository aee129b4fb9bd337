/*
 * Tests the list adapters directly, with no server. Each test builds beans from JSON with Gson,
 * hands them to an adapter on a bare Activity, and inspects the rows that getView returns. The
 * preferences file "draveren" holds user_id 1 as the signed-in user. The chat adapters compare
 * message ids with it to choose the sender or receiver side. Covered are the last-message time
 * label and unread tint, the three feed row types shared by two adapters, and the date separators
 * and sides of both chat adapters.
 */
package com.draveren.controller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.hudlee.R;
import com.google.gson.Gson;
import com.hudlee.objects.HobnobListInfoBean;
import com.hudlee.objects.HobnobMessagesInfoBean;
import com.hudlee.objects.LastMessagesInfoBean;
import com.hudlee.objects.TrendingListInfoBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
	Activity activity;
	ListView parent;
	Gson gson = new Gson();

	@Before
	public void setUp() {
		// A bare activity supplies the context and layout inflater, and user_id 1 is stored for
		// the adapters to read.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getSharedPreferences("draveren", 0).edit().putString("user_id", "1").commit();
		// Parent for the getView calls; it is never attached to a window.
		parent = new ListView(activity);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String day(int daysAgo) {
		// Formats the current time minus whole days with MMM dd yyyy, the created_on format. The
		// long literal keeps day(30) from overflowing int: 30 × 86400000 is 2592000000, above the
		// int maximum of 2147483647.
		return new SimpleDateFormat("MMM dd yyyy").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	<T> ArrayList<T> beans(Class<T> type, String... json) {
		// One bean per JSON string, in order; Gson's fromJson accepts the single-quoted strings
		// used here.
		ArrayList<T> list = new ArrayList<T>();
		for (String j : json) {
			list.add(gson.fromJson(j, type));
		}
		return list;
	}

	@Test
	public void lastMessageTimeLabelIsTimeTodayWeekdayThisWeekDateBefore() {
		// Three conversations: one created today and unread, and two read ones from three and
		// thirty days ago.
		String row = "{'id':'2','name':'Ben','image':'','message':'hi','time':'9:05 AM','created_on':'%s','read':'%s'}";
		ArrayList<LastMessagesInfoBean> msgs = beans(LastMessagesInfoBean.class, String.format(row, day(0), "n"),
				String.format(row, day(3), "y"), String.format(row, day(30), "y"));
		LastMessagesListAdapter adapter = new LastMessagesListAdapter(activity, msgs);

		// Today's row shows the bean's clock time with the unread tint. Three days ago shows that
		// day's short weekday name, and thirty days ago shows the created_on date itself.
		View today = adapter.getView(0, null, parent);
		assertEquals("9:05 AM", text(today, R.id.tv_time));
		assertEquals(Color.parseColor("#D2E6F5"), ((ColorDrawable) today.findViewById(R.id.ll_background).getBackground()).getColor());
		View thisWeek = adapter.getView(1, null, parent);
		assertEquals(new SimpleDateFormat("EEE").format(new Date(System.currentTimeMillis() - 3 * 86400000L)),
				text(thisWeek, R.id.tv_time));
		assertEquals(Color.WHITE, ((ColorDrawable) thisWeek.findViewById(R.id.ll_background).getBackground()).getColor());
		assertEquals(day(30), text(adapter.getView(2, null, parent), R.id.tv_time));
	}

	void checkRowTypes(BaseAdapter adapter) {
		// Each later row reuses the previous view as convertView, so the adapter must reset
		// whatever the earlier row type hid or showed.
		View live = adapter.getView(0, null, parent);
		assertEquals("Ben wants to grab a coffee", text(live, R.id.tv_rowhobnob_action));
		assertEquals("Blue Bean Coffee", text(live, R.id.tv_rowhobnob_location));
		assertEquals("42", text(live, R.id.tv_rowhobnobs_txt));
		// Type 2 puts the second user's name where the location goes and hides the minutes and the
		// "in" view.
		View linked = adapter.getView(1, live, parent);
		assertEquals("Ben is now linked with", text(linked, R.id.tv_rowhobnob_action));
		assertEquals("Alice", text(linked, R.id.tv_rowhobnob_location));
		assertEquals(View.GONE, linked.findViewById(R.id.tv_rowhobnobs_txt).getVisibility());
		assertEquals(View.GONE, linked.findViewById(R.id.tv_in).getVisibility());
		// Type 3 is drawn from the reused type-2 view, so the minutes, "in" and time views must be
		// visible again.
		View joined = adapter.getView(2, linked, parent);
		assertEquals("Chloe joined Ben", text(joined, R.id.tv_rowhobnob_action));
		assertEquals("Blue Bean Coffee", text(joined, R.id.tv_rowhobnob_location));
		assertEquals(true, shown(joined, R.id.tv_rowhobnobs_txt) && shown(joined, R.id.tv_in)
				&& shown(joined, R.id.tv_rowhobnobs_time));
	}

	/**
	 * One row of each feed type: 1 a live huddle, 2 a link between two users, 3 someone joining a
	 * huddle.
	 */
	static final String[] ROWS = {
			"{'type':'1','uname1':'Ben','action':'wants to grab a coffee','locationName':'Blue Bean Coffee','minutes':'42','image':''}",
			"{'type':'2','uname1':'Ben','action':'is now linked with','uname2':'Alice','image':''}",
			"{'type':'3','uname1':'Chloe','action':'joined Ben','locationName':'Blue Bean Coffee','minutes':'40','image':''}" };

	@Test
	public void feedRowsAreDrawnByType() {
		// The home feed adapter and the trending adapter must draw the same rows the same way.
		checkRowTypes(new HobnobShowListAdapter(activity, beans(HobnobListInfoBean.class, ROWS)));
		checkRowTypes(new TrendingsListAdapter(activity, beans(TrendingListInfoBean.class, ROWS)));
	}

	@Test
	public void huddleChatPutsOwnMessagesOnSenderSideAndDateOnlyWhereItChanges() {
		String m = "{'user_id':'%s','name':'%s','message':'m','time':'1:00 PM','created_on':'%s'}";
		// Messages from user 1, the viewer, and user 2 on one day, then from user 2 on the next
		// day.
		HobnobMessagesListAdapter adapter = new HobnobMessagesListAdapter(activity, beans(HobnobMessagesInfoBean.class,
				String.format(m, "1", "Alice", "Mar 05 2025"), String.format(m, "2", "Ben", "Mar 05 2025"),
				String.format(m, "2", "Ben", "Mar 06 2025")));
		// The viewer's own message uses the sender layout with no name, and the first row shows
		// its date.
		View own = adapter.getView(0, null, parent);
		assertEquals(true, shown(own, R.id.ll_sender) && !shown(own, R.id.ll_receiver) && !shown(own, R.id.tv_sendername));
		assertEquals("Mar 05 2025", text(own, R.id.tv_date));
		View other = adapter.getView(1, null, parent);
		assertEquals(true, shown(other, R.id.ll_receiver) && !shown(other, R.id.ll_sender));
		assertEquals("Ben", text(other, R.id.tv_receivername));
		// A date shows only where created_on differs from the row above, so it is hidden for the
		// second message of the same day.
		assertEquals(false, shown(other, R.id.tv_date));
		View nextDay = adapter.getView(2, null, parent);
		assertEquals(true, shown(nextDay, R.id.tv_date));
		assertEquals("Mar 06 2025", text(nextDay, R.id.tv_date));
	}

	@Test
	public void personalChatSidesFollowTheFirstUser() {
		String m = "{'userId1':'%s','message':'%s','time':'1:00 PM','created_on':'Mar 05 2025'}";
		// Sides follow userId1: the row whose userId1 equals the stored user id goes on the sender
		// side.
		PersonalChatListAdapter adapter = new PersonalChatListAdapter(activity, beans(HobnobMessagesInfoBean.class,
				String.format(m, "1", "mine"), String.format(m, "2", "theirs")));
		View mine = adapter.getView(0, null, parent);
		assertEquals(true, shown(mine, R.id.ll_sender) && !shown(mine, R.id.ll_receiver));
		assertEquals("mine", text(mine, R.id.tv_sender));
		// The other user's row, drawn from the reused view, switches to the receiver side with no
		// name label.
		View theirs = adapter.getView(1, mine, parent);
		assertEquals(true, shown(theirs, R.id.ll_receiver) && !shown(theirs, R.id.ll_sender)
				&& !shown(theirs, R.id.tv_receivername));
		assertEquals("theirs", text(theirs, R.id.tv_messages_receiver));
	}
}
