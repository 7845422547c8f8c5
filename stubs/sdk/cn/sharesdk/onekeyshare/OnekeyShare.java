// Stand-in for ShareSDK's OnekeyShare: keeps what the caller sets and, on show, hands the title,
// text and link to Android's own share chooser (ACTION_SEND, text/plain).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title;

	private String titleUrl;

	private String text;

	private String url;

	private String comment;

	private String site;

	private String siteUrl;

	private boolean ssoDisabled;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * comment, site and siteUrl are only kept, and show never uses them, whereas ShareSDK passes
	 * them on to some of its share platforms.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/** Android's chooser has no single sign-on, so this is only kept. */
	public void disableSSOWhenAuthorize() {
		this.ssoDisabled = true;
	}

	/** Opens the share chooser: subject = title, text = text and then the link (url, else titleUrl). */
	public void show(Context context) {
		String link = url != null ? url : titleUrl;
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		} else if (title != null) {
			body.append(title);
		}
		if (link != null && body.indexOf(link) < 0) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
