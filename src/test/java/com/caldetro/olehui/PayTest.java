package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Payment jobs (D1–D3) through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends ServerTest {

	@Test
	public void pickedMethodAnswers101WithItsPayType() {
		PaybottomActivity screen = Robolectric.buildActivity(PaybottomActivity.class).setup().get();
		screen.findViewById(R.id.rl_yl).performClick();

		assertEquals(101, shadowOf(screen).getResultCode());
		assertEquals("yl", shadowOf(screen).getResultIntent().getStringExtra("payType"));
	}
}
