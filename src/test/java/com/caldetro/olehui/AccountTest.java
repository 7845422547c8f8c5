package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Account jobs (F1–F13) through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

	@Test
	public void agreementShowsTheStoredHtml() throws Exception {
		UserXieyiActivity screen = Robolectric.buildActivity(UserXieyiActivity.class).setup().get();
		WebView page = screen.findViewById(R.id.wv_pay);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);

		assertEquals(server.store().rows("appinfo").get(0).getString("webservice"),
				shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void contactCallsTheNumber() {
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
		screen.findViewById(R.id.tv_call).performClick();

		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
