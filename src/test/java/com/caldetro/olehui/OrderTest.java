package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Order jobs (E1, E2) through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends ServerTest {

	@Test
	public void reasonCancelsTheOrderAndAnswers101() throws Exception {
		Intent intent = new Intent().putExtra("order_id", "D1001").putExtra("states", "3");
		JuJueActivity screen = Robolectric.buildActivity(JuJueActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_content)).setText("不想要了");
		screen.findViewById(R.id.tv_submit).performClick();
		waitFor(screen::isFinishing);

		assertEquals(101, shadowOf(screen).getResultCode());
		assertEquals("3", server.store().order("D1001").getString("orderstate"));
		assertEquals("不想要了", server.store().order("D1001").getString("note"));
	}
}
