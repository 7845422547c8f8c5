package com.caldetro.olehui.adapter;

import android.content.Context;

import com.caldetro.olehui.model.AddressObject;

import java.util.ArrayList;

/**
 * Home's map channel menu: one row per channel name, drawn as the city picker's rows. It keeps a
 * reference to the caller's list, so rows added to that list show after notifyDataSetChanged.
 */
public class MenuAdapter extends CityAdapter {

	public MenuAdapter(Context ctx, ArrayList<AddressObject> li) {
		super(ctx, li);
	}
}
