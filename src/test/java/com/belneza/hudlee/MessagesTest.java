/*
 * Drives the messages list and the one-to-one chat screen end to end under Robolectric, through
 * helpers inherited from AppTestBase that sign in, start activities, run queued background tasks
 * and timers, and return the next started intent. Each test signs in, starts a screen, and flushes
 * its work with runTasks or awaitTimer. It then checks list rows, row colours, extras of the
 * launched intent, toasts or the message queue. Process-wide state that a test changes, the
 * default locale or the active network, is put back within that test.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hudlee.objects.HobnobMessagesInfoBean;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessagesTest extends AppTestBase {

	@Test
	public void listsEachConversationWithUnreadOnesHighlighted() throws Exception {
		signIn("alice@example.com", "alice123");
		api("user_message_listing.php?", "userId1", "1", "userId2", "2");
		MessagesListActivity messages = start(MessagesListActivity.class);
		runTasks();
		ListView list = (ListView) messages.findViewById(R.id.lv_msgList);
		assertEquals(2, list.getAdapter().getCount());
		View chloe = list.getAdapter().getView(0, null, list);
		assertEquals("Hi Alice, we met at the park", ((android.widget.TextView) chloe.findViewById(R.id.tv_msg)).getText().toString());
		// The first row is an unread conversation, so it gets the light blue tint; the read row at
		// index 1 keeps a white background.
		assertEquals(Color.parseColor("#D2E6F5"), ((ColorDrawable) chloe.findViewById(R.id.ll_background).getBackground()).getColor());
		View ben = list.getAdapter().getView(1, null, list);
		assertEquals(Color.WHITE, ((ColorDrawable) ben.findViewById(R.id.ll_background).getBackground()).getColor());

		// Tapping the first row starts the personal chat; its extras carry the other user's id and
		// display name.
		tap(list, 0);
		Intent chat = next(messages);
		assertEquals("3", chat.getStringExtra("user_id2"));
		assertEquals("Chloe Nguyen", chat.getStringExtra("user2_name"));
	}

	@Test
	public void theTimeLabelReadsTheServersEnglishDatesInAnyLocale() throws Exception {
		signIn("alice@example.com", "alice123");
		api("send_message_user.php?", "userId1", "2", "userId2", "1", "message", "now");
		Locale locale = Locale.getDefault();
		// French is made the default so that dates parsed with the default locale would meet
		// English month names they cannot read; the finally block restores the saved locale so
		// later tests are unaffected.
		Locale.setDefault(Locale.FRANCE);
		try {
			MessagesListActivity messages = start(MessagesListActivity.class);
			runTasks();
			ListView list = (ListView) messages.findViewById(R.id.lv_msgList);
			View ben = list.getAdapter().getView(0, null, list);
			// For a message created today the label must equal the bean's own time string,
			// whatever the default locale is.
			assertEquals(messages.lastMsgsList.get(0).getTime(), ((TextView) ben.findViewById(R.id.tv_time)).getText().toString());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void returningWhileAReplyIsInFlightKeepsOnePollChain() {
		signIn("alice@example.com", "alice123");
		start(MessagesListActivity.class);
		// Cycles the list screen through pause, stop, restart and resume. Afterwards exactly one
		// pending task must run, so returning to the screen does not start a second polling chain
		// beside the first.
		controller(1).pause().stop().restart().resume();
		assertEquals(1, tasks.runAll());
	}

	@Test
	public void aPersonalPollOrSendInFlightHoldsTheNextOneSoNoMessageShowsTwice() throws Exception {
		signIn("alice@example.com", "alice123");
		PersonalChatActivity chat = start(PersonalChatActivity.class, "user_id2", "2", "user2_name", "Ben Carter");
		runTasks();
		awaitQueued();
		// A reply "hi" arrives from the other user just before the viewer sends a message of their
		// own, so a poll and the send can overlap.
		api("send_message_user.php?", "userId1", "2", "userId2", "1", "message", "hi");
		type(chat, R.id.et_chat, "hello");
		click(chat, R.id.iv_send_msg);
		// Sleeps past five seconds of real time, then runs whatever came due, so that polling
		// continues after the send.
		Thread.sleep(5200);
		runTasks();
		// Counts rows reading "hi": exactly one, so no overlapping poll or send added it twice,
		// and msgQueue must be drained.
		int his = 0;
		for (HobnobMessagesInfoBean m : chat.hobnobMsgsList) {
			his += m.getMessage().equals("hi") ? 1 : 0;
		}
		assertEquals(1, his);
		assertEquals(0, chat.msgQueue.size());
	}

	@Test
	public void aChatOpenedOfflineListsOnceTheConnectionIsBack() throws Exception {
		signIn("alice@example.com", "alice123");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the chat must show the offline dialog instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		PersonalChatActivity chat = start(PersonalChatActivity.class, "user_id2", "2", "user2_name", "Ben Carter");
		assertEquals("Draveren Offline", shadowOf(dialog()).getTitle());
		// Putting the saved network back and waiting for the timer lets the next tick fetch the
		// conversation, oldest message first.
		shadowOf(cm).setActiveNetworkInfo(online);
		awaitTimer();
		assertEquals("Are you coming to pool tonight?", chat.hobnobMsgsList.get(0).getMessage());
	}

	@Test
	public void aPersonalSendThatCannotReachTheServerIsTakenBack() {
		signIn("alice@example.com", "alice123");
		PersonalChatActivity chat = start(PersonalChatActivity.class, "user_id2", "2", "user2_name", "Ben Carter");
		runTasks();
		int rows = chat.hobnobMsgsList.size();
		// Stopping the server makes the send fail. The toast reports it, and the row count returns
		// to the value captured before sending, so no row for the lost message remains.
		server.stop();
		type(chat, R.id.et_chat, "lost");
		click(chat, R.id.iv_send_msg);
		runTasks();
		assertEquals("Message not sent", toast());
		assertEquals(rows, chat.hobnobMsgsList.size());
	}

	@Test
	public void personalChatSendsPollsAndLoadsEarlierMessages() throws Exception {
		// Seeds 35 messages, b1 to b35, from user 2 to user 1, so the conversation is longer than
		// the first page.
		for (int i = 1; i <= 35; i++) {
			api("send_message_user.php?", "userId1", "2", "userId2", "1", "message", "b" + i);
		}
		signIn("alice@example.com", "alice123");
		PersonalChatActivity chat = start(PersonalChatActivity.class, "user_id2", "2", "user2_name", "Ben Carter");
		runTasks();
		assertEquals("Ben Carter", text(chat, R.id.tv_name));
		// Only the newest 30 load, oldest first: index 29 is b35, so the window is b6 to b35.
		assertEquals(30, chat.hobnobMsgsList.size());
		assertEquals("b35", chat.hobnobMsgsList.get(29).getMessage());

		type(chat, R.id.et_chat, "see you at eight");
		click(chat, R.id.iv_send_msg);
		runTasks();
		// The sent text is read back from the other user's reload endpoint, where it must be the
		// first entry.
		assertEquals("see you at eight", api("reload_messages.php?", "user_id", "2").getJSONArray("messages")
				.getJSONObject(0).getString("message"));

		api("send_message_user.php?", "userId1", "2", "userId2", "1", "message", "great");
		// A message arriving after the chat opened is picked up by the polling timer and appended
		// at the end.
		awaitTimer();
		assertEquals("great", chat.hobnobMsgsList.get(chat.hobnobMsgsList.size() - 1).getMessage());

		ListView list = (ListView) chat.findViewById(R.id.lv_hobnobs_listing);
		// While older messages remain, the list has one header view: the load-earlier button.
		assertEquals(1, list.getHeaderViewsCount());
		click(chat, R.id.bt_loadEarlierMsgs);
		runTasks();
		// Loading earlier messages prepends the rest of the history. The oldest message is now at
		// index 0 and b6 has moved to index 7, and the header is removed because nothing older
		// remains.
		assertEquals("Are you coming to pool tonight?", chat.hobnobMsgsList.get(0).getMessage());
		assertEquals("b6", chat.hobnobMsgsList.get(7).getMessage());
		assertTrue(list.getHeaderViewsCount() == 0);
	}
}
