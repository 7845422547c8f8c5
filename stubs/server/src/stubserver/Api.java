/*
 * Stand-in for the app's own server (outside code that can't be had): the calls.
 * A dispatch table from each "fun" name to a handler that reads or writes the store and answers
 * the rows of the reply; a handler throws Fail for a failure (unknown id, missing
 * param). Reply keys are the field names the app reads; every value is a string.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

final class Api {

	/** One server call: the request's params in, the reply's rows out. */
	interface Fun {
		List<JSONObject> call(Params p);
	}

	/** A failed call; its message becomes the reply's meta msg. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg);
		}
	}

	/** The request's params; a missing one reads as "". */
	static final class Params {
		private final Map<String, String> map;

		Params(Map<String, String> map) {
			this.map = map;
		}

		String get(String key) {
			String v = map.get(key);
			return v == null ? "" : v.trim();
		}

		/** Like get, but a call without the param fails. */
		String req(String key) {
			String v = get(key);
			if (v.isEmpty()) {
				throw new Fail("missing param " + key);
			}
			return v;
		}
	}

	/** Order state once paid, by order type: delivery waits to be sent, reservation to be checked in. */
	private static final Map<String, String> PAID_STATE = Map.of("1", "8", "2", "10", "3", "6", "4", "6");
	/** Refused, cancelled, cancelled by the seller, finished, expired. */
	private static final Set<String> CLOSED_STATES = Set.of("2", "3", "4", "6", "7");
	private static final String[] KIND_FLAGS = { "is_deliver", "is_appointment", "is_order", "is_pay" };

	private final Store store;
	private final Map<String, Fun> funs = new LinkedHashMap<>();

	Api(Store store) {
		this.store = store;
		places();
		merchants();
		orders();
		members();
		money();
		misc();
	}

	Fun fun(String name) {
		return funs.get(name);
	}

	/** The reply text: {"meta":{"msg":…},"response":[…]}. */
	static String envelope(String msg, List<JSONObject> rows) {
		JSONObject meta = new JSONObject(true);
		meta.put("msg", msg);
		JSONObject reply = new JSONObject(true);
		reply.put("meta", meta);
		reply.put("response", rows == null ? new JSONArray() : rows);
		return reply.toJSONString();
	}

	/** A failure reply; it never holds "OK", since some screens look for that in the raw text. */
	static String failure(String reason) {
		return envelope(("ERROR: " + reason).replace("OK", "Ok"), null);
	}

	// ---- cities, channels and a member's home channels -------------------------------------

	private void places() {
		funs.put("getcity", p -> copies(store.rows("cities")));
		// Home's tiles: the city's channels (tags under a group), as MainObject rows.
		funs.put("getCityTag", p -> map(cityTags(p.req("city"), false), this::tile));
		// Every tag of the city, groups (parentid "0") and channels; key "name" (the app renames it).
		funs.put("getAllTag", p -> map(cityTags(p.req("city"), true), t -> label(t, "name")));
		funs.put("getUserTag", p -> map(memberTags(member(p.req("uid")), p.get("city")), this::tile));
		funs.put("getUsertagss", p -> favourites(p.get("uid"), p.get("city")));
		funs.put("getMemberTag", p -> favourites(p.get("m_id"), p.get("city")));
		funs.put("serMemberTag", p -> {
			JSONObject member = member(p.req("m_id"));
			JSONObject tag = store.find("tags", "id", p.get("tagid"));
			if (tag == null) {
				tag = first(cityTags(p.req("city"), true), t -> t.getString("name").equals(p.get("tagname")));
			}
			tag = need(tag, "tag");
			String tagId = tag.getString("id");
			if (first(store.where("membertags", "member_id", member.getString("id")),
					mt -> mt.getString("tagid").equals(tagId)) == null) {
				store.insert("membertags", row("member_id", member.getString("id"), "tagid", tagId));
			}
			return favourites(member.getString("id"), p.get("city"));
		});
		funs.put("upMemberTag", p -> {
			JSONObject member = member(p.req("member_id"));
			String id = p.req("id");
			JSONObject mt = need(first(store.where("membertags", "member_id", member.getString("id")),
					r -> r.getString("tagid").equals(id)), "home channel");
			store.delete("membertags", mt);
			return favourites(member.getString("id"), p.get("city"));
		});
	}

	/** The tags of a city (by name or id): with groups, or the channels only. */
	private List<JSONObject> cityTags(String city, boolean withGroups) {
		JSONObject c = city(city);
		if (c == null) {
			return new ArrayList<>();
		}
		return store.where("tags", t -> t.getString("cityid").equals(c.getString("id"))
				&& (withGroups || !"0".equals(t.getString("parentid"))));
	}

	/** A member's home channels, in one city when one is named. */
	private List<JSONObject> memberTags(JSONObject member, String city) {
		JSONObject c = city.isEmpty() ? null : city(city);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject mt : store.where("membertags", "member_id", member.getString("id"))) {
			JSONObject tag = store.find("tags", "id", mt.getString("tagid"));
			if (tag != null && (city.isEmpty() || c != null && c.getString("id").equals(tag.getString("cityid")))) {
				out.add(tag);
			}
		}
		return out;
	}

	/** A member's home channels as LableObject rows (key "tagname"); a guest ("") has none. */
	private List<JSONObject> favourites(String memberId, String city) {
		if (memberId.isEmpty()) {
			return new ArrayList<>();
		}
		return map(memberTags(member(memberId), city), t -> label(t, "tagname"));
	}

	private JSONObject tile(JSONObject tag) {
		return row("id", tag.getString("id"), "name", tag.getString("name"), "icoUrl", tag.getString("icoUrl"),
				"cityid", tag.getString("cityid"), "parentid", tag.getString("parentid"));
	}

	private JSONObject label(JSONObject tag, String nameKey) {
		return row("id", tag.getString("id"), "parentid", tag.getString("parentid"), nameKey, tag.getString("name"),
				"cityid", tag.getString("cityid"));
	}

	// ---- merchants, their terms and goods --------------------------------------------------

	private void merchants() {
		funs.put("getSellers", p -> copies(store.where("merchants", m -> inCity(m, p.get("city")))));
		funs.put("getMapList", p -> {
			String city = p.req("city");
			return copies(store.where("merchants", m -> inCity(m, city)));
		});
		funs.put("searchSellerList", p -> {
			String category = p.req("category_id");
			return copies(store.where("merchants", m -> inCity(m, p.get("city")) && inCategory(m, category)));
		});
		funs.put("getSellerinfos", p -> {
			JSONObject seller = need("merchants", "id", p.req("sellerid"), "seller");
			String kind = p.get("iswaimai").isEmpty() ? "1" : p.get("iswaimai");
			return one(need(first(store.where("sellerinfos", "seller_id", seller.getString("id")),
					s -> s.getString("iswaimai").equals(kind)), "seller terms"));
		});
		funs.put("getsellertype", p -> {
			JSONObject seller = need("merchants", "id", p.req("id"), "seller");
			String ctype = p.get("ctype");
			return copies(store.where("goodstypes", t -> t.getString("seller_id").equals(seller.getString("id"))
					&& (ctype.isEmpty() || ctype.equals(t.getString("ctype")))));
		});
		funs.put("getgoodwaimai", p -> goodsOf(p.req("id"), "1"));
		funs.put("getgoodyuding", p -> goodsOf(p.req("id"), "2"));
		funs.put("getdiandan", p -> goodsOf(p.req("id"), "3"));
		funs.put("getGoodsInfo", p -> one(need("goods", "id", p.req("id"), "goods")));
		// Discount in percent, answered only when the seller gives one.
		funs.put("getrealprice", p -> {
			JSONObject seller = need("merchants", "id", p.req("sellerid"), "seller");
			double rate = number(seller.getString("discount"));
			if (rate <= 0) {
				return new ArrayList<>();
			}
			double amount = number(p.get("money"));
			return list(row("price_send", seller.getString("discount"), "money", money(amount), "realprice",
					money(amount * rate / 100)));
		});
		// Points usable on an order, in percent of its amount.
		funs.put("getSalesIntegral", p -> {
			JSONObject seller = need("merchants", "id", p.req("seller_id"), "seller");
			double rate = number(seller.getString("integral_rate"));
			if (rate <= 0) {
				return new ArrayList<>();
			}
			return list(row("integral", seller.getString("integral_rate"), "money", p.get("money"), "maxintegral",
					String.valueOf((long) Math.floor(rate * number(p.get("money")) / 100))));
		});
		funs.put("getCollectList", p -> collects(member(p.req("member_id"))));
	}

	/** The LBS search stand-in: merchants by tag (channel or group name), region (city) and name, paged. */
	List<JSONObject> lbs(Params p) {
		String[] tags = p.get("tags").isEmpty() ? new String[0] : p.get("tags").split("\\s+");
		String q = p.get("q").toLowerCase(Locale.ROOT);
		List<JSONObject> found = store.where("merchants", m -> inCity(m, p.get("region"))
				&& (tags.length == 0 || hasTag(m, tags))
				&& m.getString("name").toLowerCase(Locale.ROOT).contains(q));
		int size = Math.max(1, Math.min(50, (int) number(p.get("page_size"), 10)));
		int from = Math.max(0, (int) number(p.get("page_index"), 0)) * size;
		return copies(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())));
	}

	private List<JSONObject> goodsOf(String typeId, String kind) {
		need("goodstypes", "id", typeId, "goods category");
		return copies(store.where("goods", g -> g.getString("type_id").equals(typeId)
				&& g.getString("kind").equals(kind)));
	}

	private boolean inCity(JSONObject merchant, String city) {
		return city.isEmpty() || sameCity(merchant.getString("city"), city) || city.equals(merchant.getString("cityid"));
	}

	/** Whether the merchant's channel is the tag or lies under it. */
	private boolean inCategory(JSONObject merchant, String tagId) {
		JSONObject tag = store.find("tags", "id", merchant.getString("tagid"));
		return tagId.equals(merchant.getString("tagid")) || tag != null && tagId.equals(tag.getString("parentid"));
	}

	/** Whether the merchant's channel, or the group it lies under, has one of the names. */
	private boolean hasTag(JSONObject merchant, String[] names) {
		JSONObject tag = store.find("tags", "id", merchant.getString("tagid"));
		JSONObject group = tag == null ? null : store.find("tags", "id", tag.getString("parentid"));
		for (String name : names) {
			if (name.equals(merchant.getString("tag")) || group != null && name.equals(group.getString("name"))) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> collects(JSONObject member) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : store.where("collects", "member_id", member.getString("id"))) {
			JSONObject seller = store.find("merchants", "id", c.getString("seller_id"));
			if (seller != null) {
				out.add(copy(seller));
			}
		}
		return out;
	}

	// ---- orders, their lines and comments --------------------------------------------------

	private void orders() {
		funs.put("setDeliverOrder", p -> createOrder(p, "1"));
		funs.put("setAppointmentOrder", p -> createOrder(p, "2"));
		funs.put("setDianDan", p -> createOrder(p, "3"));
		funs.put("setPayOrder", p -> createOrder(p, "4"));
		funs.put("setGoodsDianDan", p -> {
			JSONObject order = order(p.req("orderid"));
			int quantity = (int) number(p.req("quantity"), 0);
			if (quantity < 1) {
				throw new Fail("bad quantity");
			}
			return one(store.insert("orderlines", row("orderid", order.getString("orderid"), "good_id", p.get("good_id"),
					"goods_name", p.req("goods_name"), "quantity", String.valueOf(quantity), "price", p.req("price"))));
		});
		funs.put("getDeliverrderList", p -> memberOrders(p, "1"));
		funs.put("getAppointmentOrderList", p -> memberOrders(p, "2"));
		funs.put("getOrderList", p -> memberOrders(p, "3"));
		funs.put("getpayOrderList", p -> memberOrders(p, "4"));
		// Per kind: orders still under way / all orders.
		funs.put("getMemberOrderNum", p -> {
			JSONObject member = member(p.req("member_id"));
			JSONObject counts = new JSONObject(true);
			String[][] kinds = { { "is_deliver", "1" }, { "is_appointment", "2" }, { "is_order", "3" }, { "is_pay", "4" } };
			for (String[] kind : kinds) {
				List<JSONObject> all = store.where("orders", o -> o.getString("member_id").equals(member.getString("id"))
						&& o.getString("ordertype").equals(kind[1]));
				long open = all.stream().filter(o -> !CLOSED_STATES.contains(o.getString("orderstate"))).count();
				counts.put(kind[0], String.valueOf(open));
				counts.put(kind[0] + "1", String.valueOf(all.size()));
			}
			return list(counts);
		});
		funs.put("getOrdeDetails", p -> one(order(p.req("id"))));
		funs.put("getOutHistoryDetails", p -> one(order(p.req("order_id"))));
		funs.put("getGoodsList", p -> copies(store.where("orderlines", "orderid",
				order(p.req("order_id")).getString("orderid"))));
		// Sets an order's state (1-10); "remark" is the reason. A paid order cancelled is refunded.
		funs.put("upCancelOrder", p -> {
			JSONObject order = order(p.req("order_id"));
			String state = p.req("states");
			if (!state.matches("[1-9]|10")) {
				throw new Fail("bad state " + state);
			}
			if ("3".equals(state) && "1".equals(order.getString("paystate"))) {
				refund(order);
			}
			order.put("orderstate", state);
			if (!p.get("remark").isEmpty()) {
				order.put("note", p.get("remark"));
			}
			order.put("modify_time", now());
			return one(order);
		});
		funs.put("upPayOrder", this::payOrder);
		funs.put("upOrderList", p -> {
			JSONObject order = order(p.req("id"));
			store.delete("orders", order);
			store.rows("orderlines").removeIf(l -> l.getString("orderid").equals(order.getString("orderid")));
			return new ArrayList<>();
		});
		funs.put("getcomments", p -> map(store.where("comments", "orderid",
				order(p.req("id")).getString("orderid")), this::commentRow));
		funs.put("getCommentsNum", p -> {
			String number = order(p.req("order_id")).getString("orderid");
			String memberId = p.get("member_id");
			long n = store.where("comments", c -> c.getString("orderid").equals(number)
					&& (memberId.isEmpty() || c.getString("member_id").equals(memberId))).size();
			return list(row("nums", String.valueOf(n)));
		});
		funs.put("setComments", this::setComments);
		funs.put("getMyComments", p -> {
			JSONObject member = member(p.req("member_id"));
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject c : store.where("comments", "member_id", member.getString("id"))) {
				JSONObject order = store.order(c.getString("orderid"));
				if (order != null) {
					JSONObject r = copy(order);
					for (String key : new String[] { "rating", "rating_quality", "rating_environment", "rating_service",
							"rating_distribution", "comment", "create_time" }) {
						r.put(key, c.getString(key));
					}
					out.add(r);
				}
			}
			return newestFirst(out);
		});
	}

	/** setDeliverOrder / setAppointmentOrder / setDianDan / setPayOrder: a new order, answered as [{orderid, id}]. */
	private List<JSONObject> createOrder(Params p, String type) {
		JSONObject member = member(p.req("member_id"));
		JSONObject seller = need("merchants", "id", p.req("seller_id"), "seller");
		double amount = number(p.req("amount"), -1);
		if (amount < 0) {
			throw new Fail("bad amount");
		}
		String id = store.nextId("orders");
		// The client's order number is kept (the temporary payment goes on using it), unless taken.
		String number = p.get("orderid");
		if (number.isEmpty() || store.order(number) != null) {
			number = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + id;
		}
		JSONObject order = row("id", id, "orderid", number, "ordertype", type, "member_id", member.getString("id"),
				"seller_id", seller.getString("id"), "orderstate", "4".equals(type) ? "5" : "1", "paystate", "0",
				"amount", money(amount), "deliver_fee", p.get("deliver_fee"), "guarantee_fee", p.get("guarantee_fee"),
				"deliver_address", p.get("deliver_address"),
				"appointment_arrangement_id", p.get("appointment_arrangement_id"), "time", p.get("time"),
				"remark", p.get("remark"), "create_time", now(), "modify_time", now());
		if ("4".equals(type)) {
			order.put("cell_no", p.get("phone"));
			order.put("comments", p.get("note"));
		}
		// Goods are charged at the seller's discount (as getrealprice answers it), the delivery fee in full.
		double rate = number(seller.getString("discount"));
		if (rate > 0 && !"4".equals(type)) {
			double fee = number(p.get("deliver_fee"));
			order.put("actualamount", money((amount - fee) * rate / 100 + fee));
		}
		store.completeOrder(order);
		store.insert("orders", order);
		return list(row("orderid", number, "id", id));
	}

	/** upPayOrder: marks an order paid (after UnionPay, payway "2"). */
	private List<JSONObject> payOrder(Params p) {
		JSONObject order = order(p.req("order_id"));
		if ("1".equals(order.getString("paystate"))) {
			throw new Fail("already paid");
		}
		JSONObject member = member(order.getString("member_id"));
		if (!p.get("member_id").isEmpty() && !p.get("member_id").equals(member.getString("id"))) {
			throw new Fail("not this member's order");
		}
		String way = p.req("payway");
		double amount = number(order.getString("actualamount").isEmpty() ? order.getString("amount")
				: order.getString("actualamount"));
		order.put("paymoney", money(amount));
		order.put("payway", way);
		order.put("paystate", "1");
		order.put("orderstate", PAID_STATE.get(order.getString("ordertype")));
		order.put("modify_time", now());
		for (JSONObject tn : store.where("tns", "orderid", order.getString("orderid"))) {
			tn.put("state", "1");
		}
		store.insert("moneylogs", row("member_id", member.getString("id"), "orderid", order.getString("orderid"),
				"seller_id", order.getString("seller_id"), "money", money(amount), "kind", "pay",
				"payway", way, "content", "订单支付", "create_time", now()));
		return one(order);
	}

	/** A paid order cancelled: the money goes back to the member's balance. */
	private void refund(JSONObject order) {
		JSONObject member = member(order.getString("member_id"));
		double paid = number(order.getString("paymoney")) + number(order.getString("yue"));
		member.put("amount", money(number(member.getString("amount")) + paid));
		order.put("paystate", "2");
		store.insert("returns", row("member_id", member.getString("id"), "orderid", order.getString("orderid"),
				"seller_id", order.getString("seller_id"), "money", money(paid), "content", "取消订单退款",
				"create_time", now()));
	}

	/** setComments: rates a finished order once; the order keeps the rating and is marked commented. */
	private List<JSONObject> setComments(Params p) {
		JSONObject order = order(p.req("order_id"));
		JSONObject member = member(p.req("member_id"));
		if (!"6".equals(order.getString("orderstate"))) {
			throw new Fail("order not finished");
		}
		if ("1".equals(order.getString("iscomment"))) {
			throw new Fail("already rated");
		}
		JSONObject c = row("orderid", order.getString("orderid"), "seller_id", order.getString("seller_id"),
				"member_id", member.getString("id"));
		for (String key : new String[] { "rating", "rating_quality", "rating_environment", "rating_service",
				"rating_distribution" }) {
			c.put(key, p.req(key));
		}
		c.put("comment", p.get("comment"));
		c.put("create_time", now());
		store.insert("comments", c);
		for (String key : new String[] { "rating", "rating_quality", "rating_environment", "rating_service",
				"rating_distribution", "comment" }) {
			order.put(key, c.getString(key));
		}
		order.put("iscomment", "1");
		return one(commentRow(c));
	}

	private List<JSONObject> memberOrders(Params p, String type) {
		JSONObject member = member(p.req("member_id"));
		return newestFirst(copies(store.where("orders", o -> o.getString("member_id").equals(member.getString("id"))
				&& o.getString("ordertype").equals(type))));
	}

	/** A comment with its writer's current name and avatar. */
	private JSONObject commentRow(JSONObject c) {
		JSONObject r = copy(c);
		JSONObject member = store.find("members", "id", c.getString("member_id"));
		r.put("name", member == null ? "" : member.getString("name"));
		r.put("avatar", member == null ? "" : member.getString("avatar"));
		return r;
	}

	// ---- members, addresses, points --------------------------------------------------------

	private void members() {
		funs.put("loginMember", p -> {
			JSONObject member = store.find("members", "cell_no", p.req("username"));
			if (member == null || !member.getString("password").equalsIgnoreCase(p.req("password"))) {
				// the app reads OK with no member as "用户名不存在或密码错误"
				return new ArrayList<>();
			}
			return one(memberRow(member));
		});
		funs.put("findUsername", p -> list(row("count",
				String.valueOf(store.where("members", "cell_no", p.req("username")).size()))));
		funs.put("regMember", p -> {
			String phone = p.req("cell_no");
			if (!phone.matches("\\d{11}")) {
				throw new Fail("bad phone");
			}
			if (store.find("members", "cell_no", phone) != null) {
				throw new Fail("phone already registered");
			}
			JSONObject member = store.insert("members", row("name", phone, "cell_no", phone, "password",
					p.req("password"), "avatar", "", "amount", "0.00", "integral", "0", "RegistrationId", ""));
			// The invite code is the inviter's phone.
			JSONObject inviter = store.find("members", "cell_no", p.get("invite"));
			if (inviter != null) {
				store.insert("invites", row("member_id", inviter.getString("id"), "phone", phone, "integral", "10",
						"create_time", now()));
				addIntegral(inviter, 10, "邀请好友");
			}
			return one(memberRow(member));
		});
		funs.put("UPdatePwd", p -> {
			JSONObject member = need("members", "cell_no", p.req("cell_no"), "member");
			member.put("password", p.req("password"));
			return one(memberRow(member));
		});
		funs.put("upUserInfo", p -> {
			JSONObject member = member(p.req("id"));
			if (!p.get("name").isEmpty()) {
				member.put("name", p.get("name"));
			}
			if (!p.get("avatar").isEmpty()) {
				member.put("avatar", p.get("avatar"));
			}
			return one(memberRow(member));
		});
		funs.put("getMemberInteAmt", p -> one(memberRow(need("members", "cell_no", p.req("cell_no"), "member"))));
		funs.put("getAddress", p -> copies(store.where("addresses", "member_id", member(p.req("member_id")).getString("id"))));
		funs.put("setAddress", p -> {
			JSONObject member = member(p.req("member_id"));
			return one(store.insert("addresses", row("member_id", member.getString("id"), "member_name",
					p.req("member_name"), "cell_no", p.req("cell_no"), "address", p.req("address"), "note", p.get("note"))));
		});
		funs.put("delAddress", p -> {
			JSONObject member = member(p.req("member_id"));
			JSONObject address = need(first(store.where("addresses", "member_id", member.getString("id")),
					a -> a.getString("id").equals(p.get("id"))), "address");
			store.delete("addresses", address);
			return copies(store.where("addresses", "member_id", member.getString("id")));
		});
		// Points: gifts to claim (state "0" open, "1" claimed) and records (isconsumption "0" earned, "1" spent).
		funs.put("getMemberInteSong", p -> newestFirst(copies(store.where("gifts", "member_id",
				member(p.req("member_id")).getString("id")))));
		funs.put("getMemberIntegralList", p -> {
			JSONObject member = member(p.req("member_id"));
			String spent = p.get("isconsumption");
			return newestFirst(copies(store.where("integrals", i -> i.getString("member_id").equals(member.getString("id"))
					&& (spent.isEmpty() || spent.equals(i.getString("isconsumption"))))));
		});
		funs.put("UpMemberIntegral", p -> {
			JSONObject member = member(p.req("member_id"));
			JSONObject gift = need(first(store.where("gifts", "member_id", member.getString("id")),
					g -> g.getString("id").equals(p.get("id"))), "gift");
			if ("1".equals(gift.getString("state"))) {
				throw new Fail("already claimed");
			}
			gift.put("state", "1");
			addIntegral(member, (long) number(gift.getString("integral")), gift.getString("name"));
			return one(memberRow(member));
		});
		funs.put("getInviteList", p -> newestFirst(copies(store.where("invites", "member_id",
				member(p.req("member_id")).getString("id")))));
	}

	private void addIntegral(JSONObject member, long points, String why) {
		member.put("integral", String.valueOf((long) number(member.getString("integral")) + points));
		store.insert("integrals", row("member_id", member.getString("id"), "name", why, "integral", String.valueOf(points),
				"isconsumption", "0", "state", "1", "create_time", now()));
	}

	/** A member as the app reads it; the password hash stays in the store. */
	private static JSONObject memberRow(JSONObject member) {
		JSONObject r = copy(member);
		r.remove("password");
		return r;
	}

	// ---- money: payments, recharges, refunds, UnionPay numbers -----------------------------

	private void money() {
		// isconsumption "1": what the member paid; "0": recharges.
		funs.put("getMoneyLog", p -> {
			JSONObject member = member(p.req("member_id"));
			String spent = p.get("isconsumption");
			return moneyRows(member, log -> spent.isEmpty()
					|| ("0".equals(spent) ? "recharge".equals(log.getString("kind")) : !"recharge".equals(log.getString("kind"))));
		});
		// The member's recharges (充值记录).
		funs.put("getMemberPayAmount", p -> moneyRows(member(p.req("member_id")),
				log -> "recharge".equals(log.getString("kind"))));
		funs.put("getMemberOrderCancle", p -> {
			JSONObject member = member(p.req("member_id"));
			return newestFirst(copies(store.where("orders", o -> o.getString("member_id").equals(member.getString("id"))
					&& ("3".equals(o.getString("orderstate")) || "4".equals(o.getString("orderstate"))))));
		});
		funs.put("getHistoryList", p -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject r : store.where("returns", "member_id", member(p.req("member_id")).getString("id"))) {
				JSONObject row = copy(r);
				JSONObject seller = store.find("merchants", "id", r.getString("seller_id"));
				row.put("name", seller == null ? r.getString("content") : seller.getString("name"));
				out.add(row);
			}
			return newestFirst(out);
		});
		// A UnionPay transaction number for an order (order_id) or a recharge (amount).
		funs.put("getTn", p -> {
			String number = p.get("order_id");
			String memberId = p.get("member_id");
			String amount;
			if (!number.isEmpty()) {
				JSONObject order = order(number);
				if ("1".equals(order.getString("paystate"))) {
					throw new Fail("already paid");
				}
				number = order.getString("orderid");
				memberId = order.getString("member_id");
				amount = order.getString("actualamount").isEmpty() ? order.getString("amount") : order.getString("actualamount");
			} else {
				double value = number(p.req("amount"), -1);
				if (value <= 0) {
					throw new Fail("bad amount");
				}
				amount = money(value);
			}
			String id = store.nextId("tns");
			String tn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
					+ String.format(Locale.US, "%06d", Long.parseLong(id));
			store.insert("tns", row("id", id, "tn", tn, "orderid", number, "member_id", memberId, "amount", amount,
					"state", "0", "create_time", now()));
			return list(row("tn", tn, "orderid", number, "amount", amount));
		});
		// Credits the balance after a paid recharge; a tn, when sent, is used once.
		funs.put("setRecharge", p -> {
			JSONObject member = member(p.req("member_id"));
			double amount = number(p.req("amount"), -1);
			if (amount <= 0) {
				throw new Fail("bad amount");
			}
			if (!p.get("tn").isEmpty()) {
				JSONObject tn = need("tns", "tn", p.get("tn"), "tn");
				if ("1".equals(tn.getString("state"))) {
					throw new Fail("tn used");
				}
				tn.put("state", "1");
			}
			member.put("amount", money(number(member.getString("amount")) + amount));
			store.insert("moneylogs", row("member_id", member.getString("id"), "orderid", "", "seller_id", "",
					"money", money(amount), "kind", "recharge", "payway", "2", "content", "账户充值", "create_time", now()));
			return one(memberRow(member));
		});
	}

	/** Money records with the seller's name and the kind flags of their order. */
	private List<JSONObject> moneyRows(JSONObject member, Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject log : store.where("moneylogs", l -> l.getString("member_id").equals(member.getString("id"))
				&& test.test(l))) {
			JSONObject r = copy(log);
			JSONObject seller = store.find("merchants", "id", log.getString("seller_id"));
			JSONObject order = log.getString("orderid").isEmpty() ? null : store.order(log.getString("orderid"));
			r.put("name", seller == null ? log.getString("content") : seller.getString("name"));
			for (String flag : KIND_FLAGS) {
				r.put(flag, order == null ? "0" : order.getString(flag));
			}
			out.add(r);
		}
		return newestFirst(out);
	}

	// ---- ads, keys, version, texts, news ---------------------------------------------------

	private void misc() {
		funs.put("getAddInfo", p -> ads(p.req("type"), p.get("city"), "", ""));
		funs.put("getSellerChannelAdInfo", p -> ads(p.get("type").isEmpty() ? "8" : p.get("type"), p.get("city"),
				p.get("channelid"), p.get("seller_id")));
		funs.put("getad", p -> ads(p.get("type").isEmpty() ? "8" : p.get("type"), p.get("city"), "", ""));
		funs.put("getWebKey", p -> copies(store.rows("webkeys")));
		funs.put("getnewversion", p -> {
			String os = p.get("os").isEmpty() ? "1" : p.get("os");
			return one(need("versions", "os", os, "version"));
		});
		funs.put("getappinfo", p -> copies(store.rows("appinfo")));
		funs.put("getNewsList", p -> newestFirst(copies(store.where("news", n -> n.getString("member_id").isEmpty()
				|| n.getString("member_id").equals(p.get("member_id"))))));
		funs.put("getNewsInfo", p -> one(need("news", "id", p.req("id"), "news")));
	}

	/** Ads of a type in a city; an ad tied to a channel or seller shows only there when one is named. */
	private List<JSONObject> ads(String type, String city, String channel, String seller) {
		return copies(store.where("ads", a -> a.getString("type").equals(type)
				&& (city.isEmpty() || sameCity(a.getString("city"), city))
				&& (a.getString("channelid").isEmpty() || channel.isEmpty() || a.getString("channelid").equals(channel))
				&& (a.getString("seller_id").isEmpty() || seller.isEmpty() || a.getString("seller_id").equals(seller))));
	}

	// ---- shared helpers --------------------------------------------------------------------

	private JSONObject member(String id) {
		return need("members", "id", id, "member");
	}

	private JSONObject order(String idOrNumber) {
		return need(store.order(idOrNumber), "order");
	}

	/** A city by name (with or without "市") or id, or null. */
	private JSONObject city(String nameOrId) {
		return first(store.rows("cities"), c -> sameCity(c.getString("name"), nameOrId) || c.getString("id").equals(nameOrId));
	}

	private static boolean sameCity(String a, String b) {
		return a != null && b != null && a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
	}

	private JSONObject need(String table, String field, String value, String what) {
		return need(store.find(table, field, value), what);
	}

	private static JSONObject need(JSONObject row, String what) {
		if (row == null) {
			throw new Fail("no such " + what);
		}
		return row;
	}

	private static JSONObject first(List<JSONObject> rows, Predicate<JSONObject> test) {
		for (JSONObject row : rows) {
			if (test.test(row)) {
				return row;
			}
		}
		return null;
	}

	/** An ordered row from key, value pairs. */
	private static JSONObject row(String... kv) {
		JSONObject row = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return row;
	}

	private static JSONObject copy(JSONObject row) {
		JSONObject c = new JSONObject(true);
		c.putAll(row);
		return c;
	}

	private static List<JSONObject> copies(List<JSONObject> rows) {
		return map(rows, Api::copy);
	}

	private static List<JSONObject> one(JSONObject row) {
		return list(copy(row));
	}

	private static List<JSONObject> list(JSONObject row) {
		List<JSONObject> out = new ArrayList<>();
		out.add(row);
		return out;
	}

	private static List<JSONObject> map(List<JSONObject> rows, Function<JSONObject, JSONObject> f) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows) {
			out.add(f.apply(row));
		}
		return out;
	}

	/** Newest create_time first, then highest id. */
	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		rows.sort((a, b) -> {
			int c = String.valueOf(b.getString("create_time")).compareTo(String.valueOf(a.getString("create_time")));
			return c != 0 ? c : Double.compare(number(b.getString("id")), number(a.getString("id")));
		});
		return rows;
	}

	private static double number(String s) {
		return number(s, 0);
	}

	private static double number(String s, double otherwise) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
