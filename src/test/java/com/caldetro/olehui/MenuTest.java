package com.caldetro.olehui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Menu and goods jobs (B1–B3) through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ServerTest {

	private static String text(TimeActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void sellerHoursAndTermsShow() throws Exception {
		Intent intent = new Intent().putExtra("sellerid", "1");
		TimeActivity screen = Robolectric.buildActivity(TimeActivity.class, intent).setup().get();
		waitFor(() -> text(screen, R.id.tv_paisong).length() > 0 && text(screen, R.id.tv_jine).length() > 0);

		assertEquals("10:00", text(screen, R.id.tv_time1));
		assertEquals("起订金额:50元", text(screen, R.id.tv_jine));
		assertEquals("09:00", text(screen, R.id.tv_time7));
		assertEquals("接单距离:5公里", text(screen, R.id.tv_juli));
		assertEquals("配送费:5元", text(screen, R.id.tv_paisong));
	}
}
