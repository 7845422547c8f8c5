/*
 * Checks the app's entry points: the launcher sends a guest to login for orders but opens
 * OrderActivity and AccountActivity after login. Home's grid shows the city's channels plus a
 * final 全部 tile, and a tile opens SearchListActivity with its id and name. For a logged-in member
 * the grid shows his own channels instead. The test checks this through the replies logged under
 * the tag 返回数据, none of which may carry the city's 甜品 channel.
 */
package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.caldetro.olehui.model.MainObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start and Home's channels through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

	@Test
	public void launcherOpensHomeOrdersAndAccount() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), click(launcher, R.id.tv_home).getComponent().getClassName());
		// Without a login, the orders entry leads to LoginActivity.
		assertEquals(LoginActivity.class.getName(), click(launcher, R.id.tv_order).getComponent().getClassName());

		login("13800000000");
		Intent orders = click(launcher, R.id.tv_order);
		Intent account = click(launcher, R.id.tv_account);
		assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		// Building both screens checks that they start without error for a logged-in member.
		Robolectric.buildActivity(OrderActivity.class, orders).setup();
		Robolectric.buildActivity(AccountActivity.class, account).setup();
	}

	@Test
	public void homeShowsTheCityChannelsAndATileOpensItsMerchants() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.grid_view);
		// The expected channels are the tags of city 1 whose parentid is not "0".
		int channels = server.store().where("tags",
				t -> t.getString("cityid").equals("1") && !t.getString("parentid").equals("0")).size();
		// More than one tile means the channels have arrived alongside the 全部 tile.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);

		ListAdapter tiles = grid.getAdapter();
		assertEquals(channels + 1, tiles.getCount());
		assertEquals("全部", ((MainObject) tiles.getItem(tiles.getCount() - 1)).name);
		MainObject first = (MainObject) tiles.getItem(0);
		// Clicking tile 0 must pass that tile's id and name on to SearchListActivity.
		grid.performItemClick(grid, 0, 0);
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(first.id, list.getStringExtra("id"));
		assertEquals(first.name, list.getStringExtra("name"));

		// A member sees his own channels: the city's (with 甜品) are not asked for, so they can't answer last.
		ShadowLog.clear();
		login("13800000000");
		GridView own = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.grid_view);
		// The member's expected tiles are his membertags rows, plus the 全部 tile.
		int mine = server.store().where("membertags", "member_id", "1").size();
		waitFor(() -> own.getAdapter() != null && own.getAdapter().getCount() == mine + 1);
		// A pause and another idle let any late reply arrive and be logged before the log is
		// searched.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem reply : ShadowLog.getLogsForTag("返回数据")) {
			assertFalse(reply.msg, reply.msg.contains("\"name\":\"甜品\""));
		}
	}
}
