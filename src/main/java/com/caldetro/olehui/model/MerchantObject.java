/*
 * Serializable, so a merchant can travel as an Intent extra; the test reads one back as the
 * mMerchantObject extra. The coordinates lat and lng are text.
 */
package com.caldetro.olehui.model;

import java.io.Serializable;

/** Holds one merchant: place, name, address, picture, average spend and services offered, hours and push id. */
public class MerchantObject implements Serializable {
	public String id;
	public String name;
	public String lat;
	public String lng;
	public String address;
	public String seller_pic;
	public String average_consume;
	public String isyu;
	public String iswai;
	public String isdian;
	public String times;
	public String RegistrationId;
}
