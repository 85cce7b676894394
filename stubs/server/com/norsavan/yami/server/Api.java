/*
 * 应用 HTTP 服务器的测试替身（the replacement of the app's HTTP server for tests）：/api/* 各接口与内存中的数据。
 * 启动：java -cp <test-classes>:<gson.jar> com.norsavan.yami.server.YamiServer [端口，缺省 8080]
 */
package com.norsavan.yami.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.norsavan.yami.server.YamiServer.Part;
import com.norsavan.yami.server.YamiServer.Req;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * 每个接口回 {success, errorMessage, data}：success 0 为成功；3040 手机号已被他人使用；
 * 4001 参数缺失或无效，4004 找不到，4010 未登录或用户不存在，4030 无权操作，4090 状态冲突。
 * 列表接口出错时 data 仍是空数组。
 */
final class Api {

	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	final String base;
	final JsonObject db;
	final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, Function<Req, JsonElement>> routes = new HashMap<>();
	private final Set<String> lists = new HashSet<>();

	Api(String base) {
		this.base = base;
		try {
			db = JsonParser.parseString(Files.readString(Path.of(System.getProperty("yami.seed", "stubs/server/seed.json"))))
					.getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException("种子数据读不到", e);
		}
		list("api/city/list", this::cities);
		list("api/cook/list", this::pager);
		on("api/cook/info", r -> cookInfo(get("cooks", "cookId", r, "cookId", "厨师"), userOpt(r)));
		on("api/store/info", this::storeInfo);
		on("api/activity/info", this::activityInfo);
		list("api/banner/list", this::banners);
		list("api/point/list", this::points);
		list("api/search", this::search);
		list("api/focus/list", this::focusList);
		list("api/focus/add", r -> focus(r, true));
		list("api/focus/cancel", r -> focus(r, false));
		on("api/user/login", this::login);
		on("api/user/logout", r -> {
			user(r).addProperty("online", false);
			return null;
		});
		on("api/user/info", r -> userInfo(user(r)));
		on("api/user/nickname", this::nickname);
		list("api/user/tel", this::tel);
		on("api/user/avatar", this::avatar);
		list("api/address/list", r -> {
			String id = user(r).get("id").getAsString();
			return array(filter("addresses", a -> id.equals(s(a, "userId"))), this::address);
		});
		on("api/address/add", r -> saveAddress(r, null));
		on("api/address/edit", r -> saveAddress(r, get("addresses", "id", r, "id", "地址")));
		on("api/address/del", this::deleteAddress);
		list("api/comment/list", this::comments);
		list("api/comment/upload", this::upload);
		list("api/comment/mine", this::myComments);
		on("api/comment/detail", this::commentDetail);
		on("api/comment/reply", this::reply);
		on("api/comment/del", r -> deleteComment(r, false));
		on("api/comment/reply/del", r -> deleteComment(r, true));
		on("api/order/ratio", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("orderRatio", s(db, "depositRatio"));
			return o;
		});
		on("api/wallet/balance", r -> {
			// 未登录（userId -1 或未知）时余额为 0
			JsonObject u = userOpt(r), o = new JsonObject();
			o.addProperty("userId", u == null ? r.get("userId") : s(u, "id"));
			o.addProperty("availableBalance", u == null ? "0" : String.valueOf(n(u, "balance")));
			return o;
		});
		on("api/goods/info", this::goodsInfo);
		list("api/goods/send", r -> {
			get("goods", "goodsId", r, "goodsId", "商品");
			return db.getAsJsonArray("delivery").deepCopy();
		});
		on("api/member/1421", r -> member(r, "1421"));
		on("api/member/wk", r -> member(r, "wk"));
		on("api/order/quick", r -> placeDinner(r, null));
		on("api/order/menu", r -> placeDinner(r, get("cooks", "cookId", r, "cookId", "厨师")));
		on("api/order/goods", this::placeGoods);
		on("api/order/1421", r -> placeMember(r, "1421"));
		on("api/order/wk", r -> placeMember(r, "wk"));
		on("api/order/status", this::orderStatus);
		on("api/order/cancel", this::cancelOrder);
		on("api/order/info", r -> orderView(ownOrder(r), false));
		list("api/order/list", r -> {
			String id = s(user(r), "id");
			List<JsonObject> mine = filter("orders", o -> id.equals(s(o, "userId")));
			Collections.reverse(mine);
			return page(array(mine, o -> orderView(o, true)), r);
		});
		list("api/cellar/list", r -> page(array(objs(user(r).getAsJsonArray("cellar")), w -> {
			JsonObject o = new JsonObject();
			o.addProperty("wineName", s(w, "wineName"));
			o.addProperty("wineImage", url(s(w, "wineImage")));
			return o;
		}), r));
	}

	private void on(String path, Function<Req, JsonElement> h) {
		routes.put(path, h);
	}

	private void list(String path, Function<Req, JsonElement> h) {
		routes.put(path, h);
		lists.add(path);
	}

	/** 没有这个接口时回 null */
	JsonObject call(String path, Req r) {
		Function<Req, JsonElement> h = routes.get(path);
		if (h == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		try {
			JsonElement data = h.apply(r);
			o.addProperty("success", 0);
			o.addProperty("errorMessage", "");
			if (data != null) {
				o.add("data", data);
			}
		} catch (Fail f) {
			o.addProperty("success", f.code);
			o.addProperty("errorMessage", f.getMessage());
			if (lists.contains(path)) {
				o.add("data", new JsonArray());
			}
		}
		return o;
	}

	// ---------- 数据工具 ----------

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static int n(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() || s(o, k).isEmpty() ? 0 : e.getAsInt();
	}

	static List<JsonObject> objs(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		if (a != null) {
			a.forEach(e -> l.add(e.getAsJsonObject()));
		}
		return l;
	}

	List<JsonObject> filter(String table, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>(objs(db.getAsJsonArray(table)));
		l.removeIf(p.negate());
		return l;
	}

	static JsonArray array(List<JsonObject> l, Function<JsonObject, JsonElement> f) {
		JsonArray a = new JsonArray();
		l.forEach(o -> a.add(f.apply(o)));
		return a;
	}

	JsonObject find(String table, String key, String id) {
		for (JsonObject o : objs(db.getAsJsonArray(table))) {
			if (id != null && id.equals(s(o, key))) {
				return o;
			}
		}
		return null;
	}

	JsonObject get(String table, String key, Req r, String param, String what) {
		JsonObject o = find(table, key, r.need(param));
		if (o == null) {
			throw new Fail(4004, what + "不存在: " + r.get(param));
		}
		return o;
	}

	int nextId(String table, String key, int min) {
		int max = min - 1;
		for (JsonObject o : objs(db.getAsJsonArray(table))) {
			max = Math.max(max, n(o, key));
		}
		return max + 1;
	}

	static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) {
			if (from.has(k)) {
				to.add(k, from.get(k).deepCopy());
			}
		}
	}

	String url(String rel) {
		return rel == null || rel.startsWith("http") ? rel : base + rel;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** 分页：start/count（首页列表）或 page/size（其它列表，page 从 1 起）；都没有时回全部 */
	static JsonArray page(JsonArray all, Req r) {
		int from = 0, size = all.size();
		if (r.has("start") || r.has("count")) {
			from = r.num("start", 0);
			size = r.num("count", 10);
		} else if (r.has("page") || r.has("size")) {
			size = r.num("size", 10);
			from = (r.num("page", 1) - 1) * size;
		}
		if (from < 0 || size < 0) {
			throw new Fail(4001, "分页参数无效");
		}
		JsonArray a = new JsonArray();
		for (int i = from; i < all.size() && i < from + size; i++) {
			a.add(all.get(i));
		}
		return a;
	}

	JsonObject user(Req r) {
		JsonObject u = userOpt(r);
		if (u == null) {
			throw new Fail(4010, "请先登录");
		}
		return u;
	}

	JsonObject userOpt(Req r) {
		return find("users", "id", r.get("userId"));
	}

	static boolean follows(JsonObject user, String cookId) {
		return user != null && user.getAsJsonArray("focus").contains(new JsonPrimitive(cookId));
	}

	// ---------- 首页 ----------

	private JsonElement cities(Req r) {
		JsonObject near = null;
		if (r.has("latitude") && r.has("longitude")) {
			double lat, lon, best = Double.MAX_VALUE;
			try {
				lat = Double.parseDouble(r.get("latitude"));
				lon = Double.parseDouble(r.get("longitude"));
			} catch (NumberFormatException e) {
				throw new Fail(4001, "经纬度无效");
			}
			for (JsonObject c : objs(db.getAsJsonArray("cities"))) {
				double d = Math.pow(lat - c.get("latitude").getAsDouble(), 2) + Math.pow(lon - c.get("longitude").getAsDouble(), 2);
				if ((lat != 0 || lon != 0) && d < best) {
					best = d;
					near = c;
				}
			}
		}
		final JsonObject nearest = near;
		return array(objs(db.getAsJsonArray("cities")), c -> {
			JsonObject o = new JsonObject();
			copy(c, o, "cityCode", "cityName");
			o.addProperty("defaultFlag", nearest == null ? s(c, "defaultFlag") : nearest == c ? "1" : "0");
			return o;
		});
	}

	JsonObject city(String code) {
		if (code == null || code.isEmpty()) {
			return filter("cities", c -> "1".equals(s(c, "defaultFlag"))).get(0);
		}
		JsonObject c = find("cities", "cityCode", code);
		if (c == null) {
			throw new Fail(4004, "没有这个城市: " + code);
		}
		return c;
	}

	/** 首页翻页的条目：01 厨师、04 商铺、02 活动，按城市种子里的顺序 */
	private JsonElement pager(Req r) {
		List<JsonObject> items = objs(city(r.get("cityCode")).getAsJsonArray("pager"));
		items.removeIf(i -> {
			String t = s(i, "type"), id = s(i, "id");
			return find(t.equals("01") ? "cooks" : t.equals("04") ? "stores" : "activities",
					t.equals("01") ? "cookId" : t.equals("04") ? "merchantId" : "activityId", id) == null;
		});
		return page(array(items, JsonObject::deepCopy), r);
	}

	/** 厨师的关注数、接单数、服务人数随用户的关注与订单变化 */
	JsonObject cookInfo(JsonObject c, JsonObject user) {
		String id = s(c, "cookId");
		JsonObject o = new JsonObject();
		copy(c, o, "cookId", "name", "title1", "title2", "title1BgColor", "title1Color", "cookType", "storyCount", "latestStoryId", "location");
		o.addProperty("type", "01");
		o.addProperty("avatarImage", url(s(c, "avatarImage")));
		o.addProperty("coverImage", url(s(c, "coverImage")));
		o.addProperty("originX", "0");
		o.addProperty("originY", "0");
		o.addProperty("fansCount", String.valueOf(n(c, "fans") + filter("users", u -> follows(u, id)).size()));
		o.addProperty("focusFlag", follows(user, id) ? 1 : 0);
		List<JsonObject> orders = filter("orders", x -> "menu".equals(s(x, "kind")) && id.equals(s(x, "cookId")) && n(x, "status") != 0 && n(x, "status") != 7);
		o.addProperty("orderCount", String.valueOf(n(c, "orderCount") + orders.size()));
		o.addProperty("servicePeopleCount", String.valueOf(n(c, "servicePeople") + orders.stream().mapToInt(x -> n(x, "personCount")).sum()));
		o.addProperty("infoUrl", base + "page/cook?cookId=" + id + (user != null ? "&userId=" + s(user, "id") : ""));
		JsonObject share = new JsonObject();
		share.addProperty("shareTitle", s(c, "name"));
		share.addProperty("shareUrl", base + "page/cook?cookId=" + id);
		share.addProperty("shareDesc", s(c, "title1"));
		share.addProperty("shareImageURl", url(s(c, "coverImage")));
		o.add("shareInfo", share);
		return o;
	}

	/** 商铺；ActivityStoreWebViewActivity 把活动 id 当 merchantId 发来，这时回活动页 */
	private JsonElement storeInfo(Req r) {
		JsonObject st = find("stores", "merchantId", r.need("merchantId")), o = new JsonObject();
		if (st == null) {
			JsonObject a = get("activities", "activityId", r, "merchantId", "商铺");
			o.addProperty("merchantId", s(a, "activityId"));
			o.addProperty("name", s(a, "title"));
			o.addProperty("title1", s(a, "title"));
			o.addProperty("title1BgColor", "#333333");
			o.addProperty("title1Color", "#FFFFFF");
			o.addProperty("coverImage", url(s(a, "coverImage")));
			o.addProperty("infoUrl", base + "page/activity?activityId=" + s(a, "activityId"));
			return o;
		}
		copy(st, o, "merchantId", "name", "title1", "title1BgColor", "title1Color", "storyCount", "latestStoryId", "location");
		o.addProperty("avatarImage", url(s(st, "avatarImage")));
		o.addProperty("coverImage", url(s(st, "coverImage")));
		o.addProperty("originX", "0");
		o.addProperty("originY", "0");
		o.addProperty("infoUrl", base + "page/store?merchantId=" + s(st, "merchantId"));
		return o;
	}

	private JsonElement activityInfo(Req r) {
		JsonObject a = get("activities", "activityId", r, "activityId", "活动"), u = userOpt(r), o = new JsonObject();
		copy(a, o, "activityId", "title", "desc");
		o.addProperty("coverImage", url(s(a, "coverImage")));
		o.addProperty("url", base + "page/activity?activityId=" + s(a, "activityId") + (u != null ? "&userId=" + s(u, "id") : ""));
		return o;
	}

	/** 该城市的横幅加上不分城市（cityCode 为空）的横幅 */
	private JsonElement banners(Req r) {
		String code = s(city(r.get("cityCode")), "cityCode");
		return array(filter("banners", b -> code.equals(s(b, "cityCode")) || "".equals(s(b, "cityCode"))), b -> {
			JsonObject o = new JsonObject();
			o.addProperty("activityUrl", b.has("activityId") ? base + "page/activity?activityId=" + s(b, "activityId")
					: base + "page/cook?cookId=" + s(b, "cookId"));
			o.addProperty("activityType", s(b, "activityType"));
			o.addProperty("activityImageUrl", url(s(b, "image")));
			o.addProperty("activitySnapImageUrl", url(s(b, "snapImage")));
			return o;
		});
	}

	/** 1 关注的厨师有新评论，2 我的评论有新回复，3 待支付订单，4-7 种子里的账户/酒窖/礼品/会员消息 */
	private JsonElement points(Req r) {
		JsonObject u = user(r);
		String id = s(u, "id");
		int focusSeen = n(u, "focusSeen"), commentSeen = n(u, "commentSeen");
		Map<String, Integer> count = new HashMap<>();
		count.put("1", filter("comments", c -> !c.has("parentId") && !id.equals(s(c, "userId")) && follows(u, s(c, "cookId"))
				&& n(c, "commentId") > focusSeen).size());
		count.put("2", filter("comments", c -> c.has("parentId") && !id.equals(s(c, "userId")) && n(c, "commentId") > commentSeen
				&& (id.equals(s(find("comments", "commentId", s(c, "parentId")), "userId"))
						|| id.equals(s(find("comments", "commentId", s(c, "replyToId")), "userId")))).size());
		count.put("3", filter("orders", o -> id.equals(s(o, "userId")) && n(o, "status") == 3).size());
		JsonArray a = new JsonArray();
		for (int t = 1; t <= 7; t++) {
			JsonObject o = new JsonObject();
			o.addProperty("type", String.valueOf(t));
			String k = String.valueOf(t);
			o.addProperty("msgCount", count.containsKey(k) ? String.valueOf(count.get(k))
					: u.getAsJsonObject("notices").has(k) ? s(u.getAsJsonObject("notices"), k) : "0");
			a.add(o);
		}
		return a;
	}

	private JsonObject searchItem(JsonObject c) {
		JsonObject o = new JsonObject();
		copy(c, o, "cookId", "cityCode", "name", "title1", "title2");
		o.addProperty("cityName", s(find("cities", "cityCode", s(c, "cityCode")), "cityName"));
		o.addProperty("type", "01");
		o.addProperty("infoUrl", base + "page/cook?cookId=" + s(c, "cookId"));
		o.addProperty("avatarImage", url(s(c, "avatarImage")));
		return o;
	}

	/** 关键字出现在厨师名、标题、菜系或城市名里；菜系分类词（如“鲁菜”）按菜系匹配 */
	private JsonElement search(Req r) {
		String kw = r.need("keyword");
		return array(filter("cooks", c -> {
			String type = s(c, "cookType"), city = s(find("cities", "cityCode", s(c, "cityCode")), "cityName");
			return (s(c, "name") + " " + s(c, "title1") + " " + s(c, "title2") + " " + type).contains(kw) || kw.contains(type)
					|| kw.equals(city);
		}), this::searchItem);
	}

	private JsonElement focusList(Req r) {
		JsonObject u = user(r);
		u.addProperty("focusSeen", nextId("comments", "commentId", 1) - 1);
		List<JsonObject> cooks = new ArrayList<>();
		u.getAsJsonArray("focus").forEach(id -> cooks.add(0, find("cooks", "cookId", id.getAsString())));
		cooks.removeIf(c -> c == null);
		return page(array(cooks, this::searchItem), r);
	}

	private JsonElement focus(Req r, boolean add) {
		JsonObject u = user(r), c = get("cooks", "cookId", r, "cookId", "厨师");
		JsonPrimitive id = new JsonPrimitive(s(c, "cookId"));
		if (add == follows(u, s(c, "cookId"))) {
			throw new Fail(4090, add ? "已经关注了" : "还没有关注");
		}
		if (add) {
			u.getAsJsonArray("focus").add(id);
		} else {
			u.getAsJsonArray("focus").remove(id);
		}
		return new JsonArray();
	}

	// ---------- 个人 ----------

	private JsonElement login(Req r) {
		String type = r.need("type"), content = r.need("content");
		if (!type.equals("1") && !type.equals("2")) {
			throw new Fail(4001, "登录类型无效: " + type);
		}
		if (type.equals("1") && !content.matches("\\+?\\d{5,20}")) {
			throw new Fail(4001, "手机号无效: " + content);
		}
		List<JsonObject> found = filter("users", u -> type.equals("1") ? content.equals(s(u, "userTel"))
				: type.equals(s(u, "type")) && content.equals(s(u, "content")));
		JsonObject u;
		if (found.isEmpty()) {
			u = new JsonObject();
			String id = String.valueOf(nextId("users", "id", 1));
			u.addProperty("id", id);
			u.addProperty("type", type);
			u.addProperty("content", content);
			u.addProperty("userTel", type.equals("1") ? content : "");
			u.addProperty("userName", type.equals("1") ? "雅米" + content.substring(content.length() - 4) : "微信用户" + id);
			u.addProperty("avatarImage", "img/avatar_default.png");
			u.addProperty("balance", 0);
			u.add("focus", new JsonArray());
			u.add("notices", new JsonObject());
			u.add("cellar", new JsonArray());
			db.getAsJsonArray("users").add(u);
		} else {
			u = found.get(0);
		}
		u.addProperty("online", true);
		u.addProperty("clientChannel", r.get("clientChannel"));
		return new JsonPrimitive(s(u, "id"));
	}

	JsonObject userInfo(JsonObject u) {
		String id = s(u, "id");
		JsonObject o = new JsonObject();
		copy(u, o, "id", "userName", "userTel");
		o.addProperty("avatarImage", url(s(u, "avatarImage")));
		o.addProperty("focusCount", String.valueOf(u.getAsJsonArray("focus").size()));
		o.addProperty("commentCount", String.valueOf(filter("comments", c -> !c.has("parentId") && id.equals(s(c, "userId"))).size()));
		return o;
	}

	private JsonElement nickname(Req r) {
		JsonObject u = user(r);
		String name = r.need("nickName");
		if (name.length() > 20) {
			throw new Fail(4001, "昵称不能超过 20 个字");
		}
		u.addProperty("userName", name);
		return userInfo(u);
	}

	private JsonElement tel(Req r) {
		JsonObject u = user(r);
		String tel = r.need("phoneNo");
		if (!tel.matches("\\+?\\d{5,20}")) {
			throw new Fail(4001, "手机号无效: " + tel);
		}
		if (!filter("users", x -> tel.equals(s(x, "userTel")) && x != u).isEmpty()) {
			throw new Fail(3040, "该手机号已被其他用户使用");
		}
		u.addProperty("userTel", tel);
		return new JsonArray();
	}

	private String store(String name, byte[] data) {
		String path = "img/up/" + name + ".jpg";
		uploads.put(path, data);
		return path;
	}

	private JsonElement avatar(Req r) {
		JsonObject u = user(r);
		if (r.files.isEmpty() || r.files.get(0).data().length == 0) {
			throw new Fail(4001, "缺少头像图片");
		}
		String path = store("avatar" + s(u, "id") + "_" + (uploads.size() + 1), r.files.get(0).data());
		u.addProperty("avatarImage", path);
		return new JsonPrimitive(url(path));
	}

	private JsonObject address(JsonObject a) {
		JsonObject o = new JsonObject();
		copy(a, o, "id", "name", "phoneNo", "zipCode", "address", "defaultFlag");
		return o;
	}

	/** 新增（a 为 null）或修改；设为默认时同一用户的其它地址取消默认 */
	private JsonElement saveAddress(Req r, JsonObject a) {
		String userId = a == null ? s(user(r), "id") : s(a, "userId");
		if (a != null && r.has("userId") && !r.get("userId").equals(userId)) {
			throw new Fail(4030, "不能修改别人的地址");
		}
		String flag = r.has("defaultFlag") ? r.need("defaultFlag") : a == null ? "0" : s(a, "defaultFlag");
		if (!flag.equals("0") && !flag.equals("1")) {
			throw new Fail(4001, "defaultFlag 只能是 0 或 1");
		}
		if (a == null) {
			a = new JsonObject();
			a.addProperty("id", String.valueOf(nextId("addresses", "id", 1)));
			a.addProperty("userId", userId);
			a.addProperty("name", r.need("name"));
			a.addProperty("phoneNo", r.need("phoneNo"));
			a.addProperty("address", r.need("address"));
			db.getAsJsonArray("addresses").add(a);
		}
		for (String k : new String[] { "name", "phoneNo", "address", "zipCode" }) {
			if (r.get(k) != null) {
				a.addProperty(k, k.equals("zipCode") ? r.get(k).trim() : r.need(k));
			}
		}
		if (!a.has("zipCode")) {
			a.addProperty("zipCode", "");
		}
		if (flag.equals("1")) {
			filter("addresses", x -> userId.equals(s(x, "userId"))).forEach(x -> x.addProperty("defaultFlag", "0"));
		}
		a.addProperty("defaultFlag", flag);
		return address(a);
	}

	private JsonElement deleteAddress(Req r) {
		JsonObject u = user(r), a = get("addresses", "id", r, "id", "地址");
		if (!s(u, "id").equals(s(a, "userId"))) {
			throw new Fail(4030, "不能删除别人的地址");
		}
		db.getAsJsonArray("addresses").remove(a);
		return null;
	}

	// ---------- 评论 ----------

	private JsonObject reply(JsonObject c) {
		JsonObject o = new JsonObject(), u = find("users", "id", s(c, "userId"));
		copy(c, o, "commentId", "userId", "content", "createTime");
		o.addProperty("userNickName", s(u, "userName"));
		JsonObject to = find("comments", "commentId", s(c, "replyToId"));
		if (to != null) {
			o.addProperty("replyUserNickName", s(find("users", "id", s(to, "userId")), "userName"));
		}
		return o;
	}

	/** 一条评论及其回复和图片（评论列表与评论详情共用） */
	JsonObject comment(JsonObject c) {
		String id = s(c, "commentId");
		JsonObject o = reply(c), u = find("users", "id", s(c, "userId"));
		o.remove("replyUserNickName");
		o.addProperty("userHeadImage", url(s(u, "avatarImage")));
		o.addProperty("cookId", s(c, "cookId"));
		o.addProperty("cookName", s(find("cooks", "cookId", s(c, "cookId")), "name"));
		o.add("replyList", array(filter("comments", x -> id.equals(s(x, "parentId"))), this::reply));
		JsonArray images = new JsonArray();
		if (c.has("images")) {
			c.getAsJsonArray("images").forEach(i -> {
				JsonObject im = new JsonObject();
				im.addProperty("location", url(i.getAsString()));
				images.add(im);
			});
		}
		o.add("imageList", images);
		return o;
	}

	private JsonElement comments(Req r) {
		String cookId = s(get("cooks", "cookId", r, "cookId", "厨师"), "cookId");
		List<JsonObject> l = filter("comments", c -> !c.has("parentId") && cookId.equals(s(c, "cookId")));
		Collections.reverse(l);
		return page(array(l, this::comment), r);
	}

	/** multipart：userId、cookId、content，以及任意张 images 图片 */
	private JsonElement upload(Req r) {
		JsonObject u = user(r), cook = get("cooks", "cookId", r, "cookId", "厨师");
		String content = r.get("content") == null ? "" : r.get("content").trim();
		if (content.isEmpty() && r.files.isEmpty()) {
			throw new Fail(4001, "评论内容不能为空");
		}
		JsonObject c = new JsonObject();
		String id = String.valueOf(nextId("comments", "commentId", 1));
		c.addProperty("commentId", id);
		c.addProperty("cookId", s(cook, "cookId"));
		c.addProperty("userId", s(u, "id"));
		c.addProperty("content", content);
		c.addProperty("createTime", now());
		JsonArray images = new JsonArray();
		for (Part p : r.files) {
			if (p.data().length > 0) {
				images.add(store("comment" + id + "_" + (images.size() + 1), p.data()));
			}
		}
		c.add("images", images);
		db.getAsJsonArray("comments").add(c);
		JsonArray a = new JsonArray();
		a.add(comment(c));
		return a;
	}

	/** 我发表的评论和我回复过的评论，新的在前；查看后“新回复”红点清零 */
	private JsonElement myComments(Req r) {
		JsonObject u = user(r);
		String id = s(u, "id");
		u.addProperty("commentSeen", nextId("comments", "commentId", 1) - 1);
		List<JsonObject> l = filter("comments", c -> !c.has("parentId") && (id.equals(s(c, "userId"))
				|| !filter("comments", x -> s(c, "commentId").equals(s(x, "parentId")) && id.equals(s(x, "userId"))).isEmpty()));
		Collections.reverse(l);
		return page(array(l, c -> {
			JsonObject o = comment(c);
			o.remove("replyList");
			o.remove("imageList");
			return o;
		}), r);
	}

	private JsonObject thread(Req r, String param) {
		JsonObject c = get("comments", "commentId", r, param, "评论");
		return c.has("parentId") ? find("comments", "commentId", s(c, "parentId")) : c;
	}

	private JsonElement commentDetail(Req r) {
		return comment(thread(r, "commentId"));
	}

	/** replyId 是被回复的评论或回复；回复一条回复时记下被回复的人 */
	private JsonElement reply(Req r) {
		JsonObject u = user(r), to = get("comments", "commentId", r, "replyId", "评论"), top = thread(r, "replyId");
		JsonObject c = new JsonObject();
		c.addProperty("commentId", String.valueOf(nextId("comments", "commentId", 1)));
		c.addProperty("cookId", s(top, "cookId"));
		c.addProperty("userId", s(u, "id"));
		c.addProperty("parentId", s(top, "commentId"));
		if (to != top) {
			c.addProperty("replyToId", s(to, "commentId"));
		}
		c.addProperty("content", r.need("content"));
		c.addProperty("createTime", now());
		db.getAsJsonArray("comments").add(c);
		return reply(c);
	}

	/** 只能删自己的；删评论连同它的回复 */
	private JsonElement deleteComment(Req r, boolean isReply) {
		JsonObject u = user(r);
		String param = isReply && !r.has("commentId") ? "replyId" : "commentId";
		JsonObject c = get("comments", "commentId", r, param, isReply ? "回复" : "评论");
		if (isReply != c.has("parentId")) {
			throw new Fail(4001, isReply ? "这不是一条回复" : "这是一条回复，请用删除回复");
		}
		if (!s(u, "id").equals(s(c, "userId"))) {
			throw new Fail(4030, "只能删除自己的评论");
		}
		String id = s(c, "commentId");
		db.getAsJsonArray("comments").remove(c);
		filter("comments", x -> id.equals(s(x, "parentId"))).forEach(x -> db.getAsJsonArray("comments").remove(x));
		return null;
	}

	// ---------- 商品、会员 ----------

	private JsonElement goodsInfo(Req r) {
		JsonObject g = get("goods", "goodsId", r, "goodsId", "商品"), o = new JsonObject();
		copy(g, o, "goodsId", "merchantId", "name", "unit", "desc");
		o.addProperty("price", String.valueOf(n(g, "price")));
		o.addProperty("image", url(s(g, "image")));
		return o;
	}

	JsonObject offer(String kind) {
		return filter("members", m -> kind.equals(s(m, "kind"))).get(0);
	}

	int remain(JsonObject m) {
		return n(m, "limitCount") - filter("orders", o -> s(m, "memberId").equals(s(o, "memberId"))
				&& n(o, "status") != 0 && n(o, "status") != 7).size();
	}

	private JsonElement member(Req r, String kind) {
		JsonObject m = offer(kind), o = new JsonObject();
		if (r.has("cookId") && !r.need("cookId").equals(s(m, "cookId"))) {
			throw new Fail(4004, "该厨师没有这种会员: " + r.get("cookId"));
		}
		copy(m, o, "limitCount", "desc", "price", "memberId", "memberTitle");
		o.addProperty("remainCount", remain(m));
		o.addProperty("coverImage", url(s(m, "coverImage")));
		return o;
	}

	// ---------- 订单 ----------

	private JsonObject newOrder(JsonObject u, String kind, String type, Req r) {
		int num = nextId("orders", "orderNum", 100001);
		JsonObject o = new JsonObject();
		o.addProperty("orderNum", String.valueOf(num));
		o.addProperty("kind", kind);
		o.addProperty("orderType", type);
		o.addProperty("userId", s(u, "id"));
		o.addProperty("status", 3);
		o.addProperty("createTime", now());
		o.addProperty("contactName", r.need("contactName"));
		o.addProperty("contactTel", r.need("contactTel"));
		return o;
	}

	/** 记下金额（尚未支付：toPayAmount 是这次要付的钱，unpayAmount 是还没付的钱），扣掉用掉的余额 */
	private JsonElement placed(JsonObject o, JsonObject u, int total, int balance, int toPay) {
		o.addProperty("totalPrice", total);
		o.addProperty("useAccountBalance", balance);
		o.addProperty("payableAmount", total - balance);
		o.addProperty("toPayAmount", toPay);
		o.addProperty("unpayAmount", total - balance);
		o.addProperty("payedAmount", 0);
		u.addProperty("balance", n(u, "balance") - balance);
		db.getAsJsonArray("orders").add(o);
		return orderView(o, false);
	}

	/**
	 * 便利厨（cook 为 null，单价 expectAvgPrice）或厨师菜单（单价为菜单价）：全价 = 人数 × 单价；
	 * 发来的 totalPrice 比全价少的部分是用掉的余额；toPayAmount 是这次要付的（定金或全额）。
	 */
	private JsonElement placeDinner(Req r, JsonObject cook) {
		JsonObject u = user(r), menu = null;
		int people = r.num("personCount", 0);
		if (people < 1) {
			throw new Fail(4001, "缺少参数 personCount");
		}
		int price;
		if (cook != null) {
			String menuId = r.need("menuId");
			menu = objs(cook.getAsJsonArray("menus")).stream().filter(m -> menuId.equals(s(m, "menuId"))).findFirst()
					.orElseThrow(() -> new Fail(4004, "该厨师没有这个菜单: " + menuId));
			price = n(menu, "price");
		} else {
			price = r.num("expectAvgPrice", 0);
			if (price < 1) {
				throw new Fail(4001, "缺少参数 expectAvgPrice");
			}
		}
		int full = people * price, total = r.num("totalPrice", full), balance = full - total;
		if (balance < 0) {
			throw new Fail(4001, "totalPrice 与人数 × 单价（" + full + "）不符");
		}
		if (balance > n(u, "balance") || (r.has("userAccountBalance") && balance > r.num("userAccountBalance", 0))) {
			throw new Fail(4001, "余额不足");
		}
		int toPay = r.num("toPayAmount", total);
		if (toPay < 0 || toPay > total) {
			throw new Fail(4001, "toPayAmount 无效");
		}
		JsonObject o = newOrder(u, cook == null ? "quick" : "menu", "1", r);
		o.addProperty("serviceAddress", r.need("serviceAddress"));
		o.addProperty("serviceTime", r.need("serviceTime"));
		o.addProperty("personCount", String.valueOf(people));
		o.addProperty("expectAvgPrice", String.valueOf(price));
		if (cook == null) {
			JsonObject q = db.getAsJsonObject("quickOrder");
			copy(q, o, "title", "coverImage");
		} else {
			o.addProperty("title", s(menu, "title"));
			o.addProperty("coverImage", s(menu, "picUrl"));
			o.addProperty("cookId", s(cook, "cookId"));
			o.addProperty("cookName", s(cook, "name"));
			o.addProperty("menuId", s(menu, "menuId"));
		}
		return placed(o, u, full, balance, toPay);
	}

	/** 商品：单价 × 数量 + 运费（运费须是配送方式之一；0 免运费、-1 货到付款都不加钱） */
	private JsonElement placeGoods(Req r) {
		JsonObject u = user(r), g = get("goods", "goodsId", r, "goodsId", "商品");
		int num = r.num("goodsNum", 0), freight = r.num("freightAmount", 0);
		if (num < 1) {
			throw new Fail(4001, "缺少参数 goodsNum");
		}
		if (filter("delivery", d -> n(d, "amount") == freight).isEmpty()) {
			throw new Fail(4001, "没有运费为 " + freight + " 的配送方式");
		}
		JsonObject o = newOrder(u, "goods", "5", r);
		o.addProperty("serviceAddress", r.need("contactAddress"));
		o.addProperty("title", s(g, "name"));
		o.addProperty("coverImage", s(g, "image"));
		o.addProperty("subjectId", s(g, "goodsId"));
		o.addProperty("subjectNum", String.valueOf(num));
		o.addProperty("unit", s(g, "unit"));
		o.addProperty("freightAmount", String.valueOf(freight));
		int total = num * n(g, "price") + Math.max(freight, 0);
		return placed(o, u, total, 0, total);
	}

	/** 1421（orderType 4，要地址）与世界厨房（orderType 2）会员：价格取会员种子，名额用完不能再下单 */
	private JsonElement placeMember(Req r, String kind) {
		JsonObject u = user(r), m = offer(kind);
		if (!r.need("memberId").equals(s(m, "memberId"))) {
			throw new Fail(4004, "没有这种会员: " + r.get("memberId"));
		}
		if (r.has("totalPrice") && r.num("totalPrice", 0) != n(m, "price")) {
			throw new Fail(4001, "totalPrice 与会员价格（" + n(m, "price") + "）不符");
		}
		if (remain(m) <= 0) {
			throw new Fail(4090, "会员名额已满");
		}
		JsonObject o = newOrder(u, kind, kind.equals("1421") ? "4" : "2", r);
		if (kind.equals("1421")) {
			o.addProperty("contactAddress", r.need("contactAddress"));
		}
		copy(m, o, "memberId", "memberTypeName", "deadline", "partActivityTimes");
		o.addProperty("title", s(m, "memberTitle"));
		o.addProperty("coverImage", s(m, "coverImage"));
		o.addProperty("cookId", s(m, "cookId"));
		return placed(o, u, n(m, "price"), 0, n(m, "price"));
	}

	String orderPage(JsonObject o) {
		return base + "page/order?orderNum=" + s(o, "orderNum") + "&orderType=" + s(o, "orderType") + "&userId=" + s(o, "userId");
	}

	/** 订单的各种视图：下单结果与订单详情（金额为字符串）、订单列表（三种金额为数字） */
	JsonObject orderView(JsonObject x, boolean forList) {
		JsonObject o = new JsonObject();
		for (String k : x.keySet()) {
			if (!k.equals("kind") && !k.equals("memberId") && !k.equals("cookId")) {
				o.addProperty(k, s(x, k));
			}
		}
		o.addProperty("orderId", String.valueOf(n(x, "orderNum") - 100000));
		o.addProperty("coverImage", url(s(x, "coverImage")));
		o.addProperty("orderDetailUrl", orderPage(x));
		o.addProperty("detailUrl", orderPage(x));
		o.addProperty("successUrl", orderPage(x));
		o.addProperty("serviceTel", s(db, "serviceTel"));
		o.addProperty("lockFlag", "0");
		if (x.has("memberId")) {
			o.addProperty("member", s(x, "memberId"));
		}
		if (s(x, "cookId") != null && "menu".equals(s(x, "kind"))) {
			o.add("location", find("cooks", "cookId", s(x, "cookId")).get("location").deepCopy());
		}
		if (forList) {
			for (String k : new String[] { "payedAmount", "unpayAmount", "toPayAmount" }) {
				o.addProperty(k, n(x, k));
			}
		}
		return o;
	}

	/** 订单属于 userId 的用户（userId 为 -1 或不传时不查） */
	JsonObject ownOrder(Req r) {
		JsonObject o = get("orders", "orderNum", r, "orderNum", "订单");
		if (r.has("userId") && !r.get("userId").equals("-1") && !r.get("userId").equals(s(o, "userId"))) {
			throw new Fail(4030, "这不是你的订单");
		}
		return o;
	}

	/** 订单页“取消订单”：只撤销自己未付款（待确认、待支付）的订单，退回用掉的余额 */
	private JsonElement cancelOrder(Req r) {
		JsonObject u = user(r), o = ownOrder(r);
		if (n(o, "status") != 1 && n(o, "status") != 3) {
			throw new Fail(4090, "该订单不能撤销");
		}
		o.addProperty("status", 7);
		u.addProperty("balance", n(u, "balance") + n(o, "useAccountBalance"));
		return orderStatus(r);
	}

	private JsonElement orderStatus(Req r) {
		JsonObject x = ownOrder(r), o = new JsonObject();
		o.addProperty("status", n(x, "status"));
		for (String k : new String[] { "unpayAmount", "payableAmount", "toPayAmount", "payedAmount", "totalPrice" }) {
			o.addProperty(k, s(x, k));
		}
		return o;
	}
}
