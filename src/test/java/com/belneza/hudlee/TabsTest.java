/*
 * Checks navigation shared by the five tab screens and the timer handling of the polling screens.
 * For every tab, the top-bar buttons must open create, settings and messages. Tapping each bottom
 * bar must open the other tabs, open nothing for the current one, and leave the screen finishing.
 * The second test captures each polling screen's Timer after start and requires it to be cancelled
 * once that screen is paused and resumed.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Timer;

import org.junit.Test;

public class TabsTest extends AppTestBase {

	@Test
	public void eachTabOpensItsScreenAndTheTopBarOpensItsOwn() {
		signIn("alice@example.com", "alice123");
		Class<?>[] tabs = { HobnobsShowActivity.class, LinksFriendsActivity.class, PhotosActivity.class,
				TrendingHuddleesActivity.class, SearchActivity.class };
		int[] bars = { R.id.ll_bar_1, R.id.ll_bar_2, R.id.ll_bar_3, R.id.ll_bar_4, R.id.ll_bar_5 };
		for (Class<?> from : tabs) {
			Activity screen = start(from.asSubclass(Activity.class));
			// The three top-bar buttons open create, settings and messages, whichever tab is
			// showing.
			click(screen, R.id.iv_createhuddlee);
			assertEquals(CreateDraverenActivity.class.getName(), next(screen).getComponent().getClassName());
			click(screen, R.id.iv_hobnobs_settings);
			assertEquals(SettingsActivity.class.getName(), next(screen).getComponent().getClassName());
			click(screen, R.id.iv_msgs);
			assertEquals(MessagesListActivity.class.getName(), next(screen).getComponent().getClassName());

			// Tapping the current tab's own bar starts nothing and leaves the screen open.
			click(screen, bars[java.util.Arrays.asList(tabs).indexOf(from)]);
			assertEquals(null, next(screen));
			assertEquals(false, screen.isFinishing());
			// Then each bar in turn: the current tab's opens nothing and every other opens its
			// screen, after which the screen is finishing.
			for (int i = 0; i < tabs.length; i++) {
				click(screen, bars[i]);
				Intent opened = next(screen);
				assertEquals(tabs[i] == from ? null : tabs[i].getName(), opened == null ? null : opened.getComponent().getClassName());
			}
			assertEquals(true, screen.isFinishing());
		}
	}

	@Test
	public void aPollingScreenPausedAndResumedKeepsOneTimer() {
		signIn("alice@example.com", "alice123");
		HobnobsShowActivity home = start(HobnobsShowActivity.class);
		LinksFriendsActivity links = start(LinksFriendsActivity.class);
		TrendingHuddleesActivity trending = start(TrendingHuddleesActivity.class);
		HobnobChatActivity huddle = start(HobnobChatActivity.class, "hobnob_id", "1");
		PersonalChatActivity chat = start(PersonalChatActivity.class, "user_id2", "2", "user2_name", "Ben Carter");
		// Each screen's Timer, captured right after start and before any lifecycle change.
		Timer[] before = { home.t, links.t, trending.t, huddle.t, chat.t };
		for (int i = 0; i < before.length; i++) {
			// Pausing and resuming each screen must cancel its earlier Timer, so a resume replaces
			// the timer instead of adding a second.
			controller(i + 1).pause().resume();
			assertTrue(cancelled(before[i]));
		}
	}
}
