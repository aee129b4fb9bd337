/*
 * Checks the huddle chat screen: its header, joining, sending, paging in earlier messages,
 * invites, and the links to other screens. A sent message shows at once and waits in msgQueue
 * until background tasks send it. The screen's Timer polls for new messages, and tests post as
 * another user through api to give the poll something to find. Further tests cover a poll and a
 * send that overlap, a failed send being taken back, and a finished huddle refusing sends.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.hudlee.objects.HobnobMessagesInfoBean;

import org.json.JSONArray;
import org.junit.Test;

public class HuddleChatTest extends AppTestBase {

	/**
	 * Signs in as user 1 and opens the chat for the given huddle id, running its load request.
	 */
	HobnobChatActivity open(String hnid) {
		signIn("alice@example.com", "alice123");
		HobnobChatActivity chat = start(HobnobChatActivity.class, "hobnob_id", hnid);
		runTasks();
		return chat;
	}

	static String message(HobnobChatActivity chat, int i) {
		return chat.hobnobMsgsList.get(i).getMessage();
	}

	@Test
	public void showsTheHuddleJoinsAndSendsInOrder() throws Exception {
		HobnobChatActivity chat = open("1");
		assertEquals("Ben Carter wants to grab a coffee", text(chat, R.id.tv_rowhobnob_action));
		assertEquals("Blue Bean Coffee", text(chat, R.id.tv_rowhobnob_location));
		assertEquals(2, chat.hobnobMsgsList.size());
		assertEquals("On my way!", message(chat, 1));
		assertTrue(shown(chat, R.id.ll_joinInviteBar));

		click(chat, R.id.tv_chat_join);
		runTasks();
		// The button label switches between JOIN and UNJOIN after each reply; while joined, the
		// server lists two users linked to huddle 1.
		assertEquals("UNJOIN", text(chat, R.id.tv_chat_join));
		assertEquals(2, api("all_users_linked.php?", "user_id", "1", "hobnob_id", "1").getJSONArray("users").length());
		click(chat, R.id.tv_chat_join);
		runTasks();
		assertEquals("JOIN", text(chat, R.id.tv_chat_join));

		for (String m : new String[] { "one", "two", "three" }) {
			type(chat, R.id.et_chat, m);
			click(chat, R.id.iv_send_msg);
		}
		// Three quick sends show before any request runs, so the list holds 2 seeded messages plus
		// 3, that is 5.
		assertEquals(5, chat.hobnobMsgsList.size());
		runTasks();
		// runTasks drains the queue, and the server keeps the three messages in send order at
		// indices 2 to 4, each from user 1.
		assertEquals(0, chat.msgQueue.size());
		JSONArray sent = api("view_hobnob.php?", "user_id", "2", "hobnob_id", "1").getJSONArray("messages");
		assertEquals("one two three", sent.getJSONObject(2).getString("message") + " "
				+ sent.getJSONObject(3).getString("message") + " " + sent.getJSONObject(4).getString("message"));
		assertEquals("1", sent.getJSONObject(4).getString("user_id"));

		api("send_message_hobnob.php?", "user_id", "2", "hobnob_id", "1", "message", "hello from Ben", "time_stamp", "0");
		// A message posted as user 2 arrives through the poll and is appended with its sender's
		// name.
		awaitTimer();
		HobnobMessagesInfoBean last = chat.hobnobMsgsList.get(chat.hobnobMsgsList.size() - 1);
		assertEquals("hello from Ben", last.getMessage());
		assertEquals("Ben Carter", last.getName());
	}

	@Test
	public void invitesFriendsFromTheCachedLinks() throws Exception {
		HobnobChatActivity chat = open("2");
		assertEquals(false, shown(chat, R.id.tv_chat_join));
		click(chat, R.id.tv_chat_invite);
		assertEquals("Friend list is empty", toast());

		prefs.edit().putString("links", api("links.php?", "userId", "1").getJSONArray("friends").toString()).commit();
		click(chat, R.id.tv_chat_invite);
		shadowOf(dialog()).clickOnItem(0);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		runTasks();
		assertEquals("Successfully invited", toast());
	}

	@Test
	public void opensPeopleLocationAndShare() {
		HobnobChatActivity chat = open("1");
		click(chat, R.id.iv_peoplelist);
		Intent people = next(chat);
		assertEquals(JoinedPeopleActivity.class.getName(), people.getComponent().getClassName());
		assertEquals("1", people.getStringExtra("hobnob_id"));
		click(chat, R.id.iv_showLocation);
		click(chat, R.id.tv_rowhobnob_location);
		for (int i = 0; i < 2; i++) {
			Intent map = next(chat);
			assertEquals(LocationOnMapActivity.class.getName(), map.getComponent().getClassName());
			assertEquals("39.7990", map.getStringExtra("lat"));
			assertEquals("Blue Bean Coffee", map.getStringExtra("locationName"));
		}
		click(chat, R.id.iv_shareDraveren);
		Intent send = next(chat).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Let's draveren at Blue Bean Coffee"));
	}

	@Test
	public void loadsEarlierMessagesInTheServersOrder() throws Exception {
		// The server then holds 37 messages for huddle 1: the 2 seeded ones followed by m1 to m35.
		for (int i = 1; i <= 35; i++) {
			api("send_message_hobnob.php?", "user_id", "2", "hobnob_id", "1", "message", "m" + i, "time_stamp", "0");
		}
		HobnobChatActivity chat = open("1");
		ListView list = (ListView) chat.findViewById(R.id.lv_hobnobs_listing);
		// The first load shows only the newest 30, indices 7 to 36, that is m6 to m35, with a
		// header row above them for loading earlier messages.
		assertEquals(30, chat.hobnobMsgsList.size());
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("m6", message(chat, 0));
		api("send_message_hobnob.php?", "user_id", "2", "hobnob_id", "1", "message", "m36", "time_stamp", "0");
		awaitTimer();
		// The message m36 arrives through the poll: 30 + 1 = 31.
		assertEquals(31, chat.hobnobMsgsList.size());

		click(chat, R.id.bt_loadEarlierMsgs);
		runTasks();
		// Loading earlier adds the remaining 7 messages (the 2 seeded ones, then m1 to m5) in
		// front: 31 + 7 = 38, with m1 at index 2 and m6 at 7. The header is removed because
		// nothing earlier remains.
		assertEquals(38, chat.hobnobMsgsList.size());
		assertEquals("Grabbing a table by the window", message(chat, 0));
		assertEquals("m1", message(chat, 2));
		assertEquals("m6", message(chat, 7));
		assertEquals(0, list.getHeaderViewsCount());
	}

	@Test
	public void aPollOrSendInFlightHoldsTheNextOneSoNoMessageShowsTwice() throws Exception {
		HobnobChatActivity chat = open("1");
		// The first poll is left queued so that it overlaps the send; the sleep lets further timer
		// requests come due before all are run together, and "hi" must still appear exactly once.
		awaitQueued();
		api("send_message_hobnob.php?", "user_id", "2", "hobnob_id", "1", "message", "hi", "time_stamp", "0");
		type(chat, R.id.et_chat, "hello");
		click(chat, R.id.iv_send_msg);
		Thread.sleep(5200);
		runTasks();
		int his = 0;
		for (HobnobMessagesInfoBean m : chat.hobnobMsgsList) {
			his += m.getMessage().equals("hi") ? 1 : 0;
		}
		assertEquals(1, his);
		assertEquals(0, chat.msgQueue.size());
	}

	@Test
	public void aSendThatCannotReachTheServerIsTakenBack() throws Exception {
		HobnobChatActivity chat = open("1");
		// With the server stopped, the optimistic entry is removed again, leaving the 2 loaded
		// messages.
		server.stop();
		type(chat, R.id.et_chat, "lost");
		click(chat, R.id.iv_send_msg);
		runTasks();
		assertEquals("Message not sent", toast());
		assertEquals(2, chat.hobnobMsgsList.size());
	}

	@Test
	public void anOverHuddleRefusesSendsAndThePollClosesIt() throws Exception {
		// Both sends to this huddle are refused. The queue empties, sendMsgServiceRunning goes
		// false, and the next poll finishes the screen.
		HobnobChatActivity chat = open("3");
		assertEquals(2, chat.hobnobMsgsList.size());
		type(chat, R.id.et_chat, "late");
		click(chat, R.id.iv_send_msg);
		type(chat, R.id.et_chat, "later");
		click(chat, R.id.iv_send_msg);
		runTasks();
		assertEquals("This huddle is over", toast());
		assertEquals(2, chat.hobnobMsgsList.size());
		assertEquals(0, chat.msgQueue.size());
		assertEquals(false, chat.sendMsgServiceRunning);

		awaitTimer();
		assertTrue(chat.isFinishing());
	}
}
