/*
 * Stand-in for the app's own server (outside code that can't be had): the in-memory store.
 * Named tables of rows, every value a string, loaded from the seed file the server ships
 * (stubs/server/seed.json, or the path in system property "stub.seed"). Every call of the
 * stand-in reads or writes these tables; uploaded files are kept here too.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

	/** Every key an order row carries, so the detail screens never read a null. */
	static final String[] ORDER_KEYS = { "id", "orderid", "ordertype", "member_id", "seller_id", "name", "sname",
			"saddress", "phone_no", "lat", "lng", "member_name", "cell_no", "address", "notes", "deliver_address",
			"appointment_arrangement_id", "time", "note", "remark", "deliver_fee", "guarantee_fee", "logistics", "amount",
			"actualamount", "money", "integral", "yue", "payway", "paymoney", "paystate", "orderstate", "returnreason",
			"comments", "create_time", "modify_time", "is_deliver", "is_appointment", "is_order", "is_pay", "iscomment",
			"rating", "rating_quality", "rating_environment", "rating_service", "rating_distribution", "comment" };

	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final File imgDir;
	private int uploads;

	private Store(File imgDir) {
		this.imgDir = imgDir;
	}

	/** The seed path: system property "stub.seed", else stubs/server/seed.json under the working directory. */
	public static String seedPath() {
		return System.getProperty("stub.seed", "stubs/server/seed.json");
	}

	/** A fresh store from the seed file; the placeholder images are read from "img" beside it. */
	public static Store load(String seedPath) throws IOException {
		File seed = new File(seedPath).getAbsoluteFile();
		String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
		JSONObject root = JSON.parseObject(text, Feature.OrderedField);
		Store store = new Store(new File(seed.getParentFile(), "img"));
		for (String table : root.keySet()) {
			List<JSONObject> rows = store.rows(table);
			JSONArray array = root.getJSONArray(table);
			for (int i = 0; i < array.size(); i++) {
				JSONObject row = new JSONObject(true);
				JSONObject src = array.getJSONObject(i);
				for (String key : src.keySet()) {
					row.put(key, src.getString(key));
				}
				rows.add(row);
			}
		}
		for (JSONObject order : store.rows("orders")) {
			store.completeOrder(order);
		}
		return store;
	}

	// ---- generic table access -------------------------------------------------------------

	/** The live rows of a table (made empty when it does not exist yet). */
	public synchronized List<JSONObject> rows(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	/** Rows of a table that pass the test, in table order. */
	public synchronized List<JSONObject> where(String table, Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows(table)) {
			if (test.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	/** Rows whose field equals the value. */
	public synchronized List<JSONObject> where(String table, String field, String value) {
		return where(table, row -> value != null && value.equals(row.getString(field)));
	}

	/** The first row whose field equals the value, or null. */
	public synchronized JSONObject find(String table, String field, String value) {
		List<JSONObject> found = where(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row, giving it the next numeric id when it has none; answers the row. */
	public synchronized JSONObject insert(String table, JSONObject row) {
		if (row.getString("id") == null || row.getString("id").isEmpty()) {
			JSONObject rest = new JSONObject(true);
			rest.putAll(row);
			rest.remove("id");
			row.clear();
			row.put("id", nextId(table));
			row.putAll(rest);
		}
		rows(table).add(row);
		return row;
	}

	/** Removes a row (the same object); answers whether it was there. */
	public synchronized boolean delete(String table, JSONObject row) {
		return rows(table).remove(row);
	}

	/** One more than the largest numeric id in the table. */
	public synchronized String nextId(String table) {
		long max = 0;
		for (JSONObject row : rows(table)) {
			try {
				max = Math.max(max, Long.parseLong(row.getString("id")));
			} catch (NumberFormatException | NullPointerException e) {
				// ids that are not numbers take no part
			}
		}
		return String.valueOf(max + 1);
	}

	// ---- read access for tests ------------------------------------------------------------

	/** An order by its order number ("orderid") or its row id, or null. */
	public synchronized JSONObject order(String idOrNumber) {
		JSONObject order = find("orders", "orderid", idOrNumber);
		return order != null ? order : find("orders", "id", idOrNumber);
	}

	/** A member by id or phone, or null. */
	public synchronized JSONObject member(String idOrPhone) {
		JSONObject member = find("members", "id", idOrPhone);
		return member != null ? member : find("members", "cell_no", idOrPhone);
	}

	/** What the push path was asked to send, oldest first. */
	public synchronized List<JSONObject> pushes() {
		return new ArrayList<>(rows("pushes"));
	}

	// ---- files ----------------------------------------------------------------------------

	/** Keeps an uploaded file; answers its name (up_<n>.<ext>). */
	public synchronized String saveFile(String ext, byte[] data) {
		uploads++;
		String name = "up_" + uploads + "." + ext;
		files.put(name, data);
		return name;
	}

	/** An uploaded file, else a placeholder image from the img folder, else null. */
	public synchronized byte[] file(String name) {
		if (files.containsKey(name)) {
			return files.get(name);
		}
		File f = new File(imgDir, name);
		if (!name.contains("/") && !name.contains("\\") && !name.startsWith(".") && f.isFile()) {
			try {
				return Files.readAllBytes(f.toPath());
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	// ---- orders ---------------------------------------------------------------------------

	/**
	 * Fills what an order row can take from elsewhere in the store (the seller's name, address,
	 * phone and place; the receiver from the address; the kind flags) and gives every other key
	 * a value, so each order answers with every field the screens read.
	 */
	synchronized void completeOrder(JSONObject order) {
		JSONObject given = new JSONObject(true);
		given.putAll(order);
		order.clear();
		for (String key : ORDER_KEYS) {
			order.put(key, given.getString(key) == null ? "" : given.getString(key));
		}
		order.putAll(given);
		for (String key : new String[] { "integral", "yue", "payway", "paymoney", "paystate", "deliver_fee",
				"iscomment" }) {
			if (order.getString(key).isEmpty()) {
				order.put(key, "0");
			}
		}
		JSONObject seller = find("merchants", "id", order.getString("seller_id"));
		if (seller != null) {
			fill(order, "name", seller.getString("name"));
			fill(order, "sname", seller.getString("name"));
			fill(order, "saddress", seller.getString("address"));
			fill(order, "phone_no", seller.getString("phone"));
			fill(order, "lat", seller.getString("lat"));
			fill(order, "lng", seller.getString("lng"));
		}
		String addressId = order.getString("deliver_address").isEmpty() ? order.getString("appointment_arrangement_id")
				: order.getString("deliver_address");
		JSONObject address = find("addresses", "id", addressId);
		if (address != null) {
			fill(order, "member_name", address.getString("member_name"));
			fill(order, "cell_no", address.getString("cell_no"));
			if ("1".equals(order.getString("ordertype"))) {
				fill(order, "address", address.getString("address"));
				fill(order, "notes", address.getString("note"));
			}
		}
		JSONObject member = find("members", "id", order.getString("member_id"));
		if (member != null) {
			fill(order, "member_name", member.getString("name"));
			fill(order, "cell_no", member.getString("cell_no"));
		}
		// Only a delivery has a receiving address; the other kinds take place at the seller's.
		if (seller != null && !"1".equals(order.getString("ordertype"))) {
			fill(order, "address", seller.getString("address"));
		}
		fill(order, "actualamount", order.getString("amount"));
		fill(order, "money", order.getString("amount"));
		String type = order.getString("ordertype");
		order.put("is_deliver", "1".equals(type) ? "1" : "0");
		order.put("is_appointment", "2".equals(type) ? "1" : "0");
		order.put("is_order", "3".equals(type) ? "1" : "0");
		order.put("is_pay", "4".equals(type) ? "1" : "0");
	}

	private static void fill(JSONObject row, String key, String value) {
		if (value != null && (row.getString(key) == null || row.getString(key).isEmpty())) {
			row.put(key, value);
		}
	}
}
