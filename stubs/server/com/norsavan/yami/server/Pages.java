/*
 * 应用 HTTP 服务器的测试替身（the replacement of the app's HTTP server for tests）：应用在 WebView 里打开的网页（/page/*）。
 * 启动：java -cp <test-classes>:<gson.jar> com.norsavan.yami.server.YamiServer [端口，缺省 8080]
 */
package com.norsavan.yami.server;

import static com.norsavan.yami.server.Api.s;
import static com.norsavan.yami.server.Api.n;

import com.google.gson.JsonObject;
import com.norsavan.yami.server.YamiServer.Req;

import java.util.List;

/**
 * 页面按钮调用应用的 JS 接口 window.injs（钱包页为 window.stub）：
 * JsToPay(0, 菜单 JSON) 订厨师菜单，JsToPay(1, 商品 JSON) 买商品，JsToPay(2|3, '{}') 申请 1421 / 世界厨房会员，
 * bridgeLogin() 登录，bridgeBinding() 换手机号（登录行），bridgePushVC(url, 0, 0) 新开页面，
 * showPayActivity(订单类型, 订单号) 支付已有订单，bridgeJumpToPay(0|1, 订单 JSON, 'payBack') 订单页支付宝 / 微信支付，
 * showBaseDialog(提示, 'cancelOrder') 确认后撤销订单，showContactKF() 联系客服，
 * addressManager() 选用餐地址、ScreenShot() 截屏（厨师页），
 * bridgeShowNavRightInfo(0 协议图标：厨师页 | 1 协议文字：活动页 | 2 客服：订单页 | 3 评论：活动页)；
 * 线下支付页（新开的页）载入时 removeActivityList(0) 关掉先前登记的一页再 addActivityToList() 登记自己，
 * “我已转账” cleanAllActivityList()，“返回” finishActivity()。
 * 应用回调页面的 loginMessage(userId, tel)、loginTel(tel)、sendAddress(site, name, tel)、payBack()、cancelOrder()；
 * 后两者向服务器问订单状态 / 撤销订单（POST /api/order/status、/api/order/cancel），把状态写在页面上。
 */
final class Pages {

	private static final String[] STATUS = { "无效", "待确认", "处理中", "待支付", "已支付", "已完成", "退款中", "已撤销", "已发货" };

	private static final String SCRIPT = "function pay(t,e){window.injs.JsToPay(t,e.getAttribute('data-pay'));}"
			+ "function go(u){window.injs.bridgePushVC(u,0,0);}"
			+ "function show(id,t){var e=document.getElementById(id);if(e)e.textContent=t;}"
			+ "function loginMessage(id,tel){show('login','已登录：用户 '+id);show('tel',tel&&tel!='0'?'手机：'+tel:'');"
			+ "var b=document.getElementById('bind');if(b)b.hidden=false;}"
			+ "function loginTel(tel){show('tel','手机：'+tel);}"
			+ "function sendAddress(site,name,tel){show('addr',name+' '+tel+' '+site);}"
			+ "var ST=['" + String.join("','", STATUS) + "'];"
			+ "function ask(u){var x=new XMLHttpRequest();x.open('POST',u);x.onload=function(){var r=JSON.parse(x.responseText);"
			+ "show('state',r.success==0?ST[r.data.status]:r.errorMessage);};x.send();}";

	private Pages() {
	}

	/** 路径不认识或数据不存在时回 null（404） */
	static String render(Api api, String path, Req r) {
		try {
			switch (path) {
			case "page/cook":
				return cook(api, api.get("cooks", "cookId", r, "cookId", "厨师"), api.userOpt(r));
			case "page/store":
				return store(api, api.get("stores", "merchantId", r, "merchantId", "商铺"), api.userOpt(r));
			case "page/activity":
				return activity(api, api.get("activities", "activityId", r, "activityId", "活动"), api.userOpt(r));
			case "page/order":
				return order(api, api.ownOrder(r));
			case "page/offlinepay":
				return offline(api, api.get("orders", "orderNum", r, "orderNum", "订单"));
			case "page/wallet":
				return wallet(api, api.user(r));
			case "page/cards":
				return cards(api, api.userOpt(r));
			default:
				if (path.startsWith("page/agreement/") && api.db.getAsJsonObject("agreements").has(path.substring(15))) {
					JsonObject a = api.db.getAsJsonObject("agreements").getAsJsonObject(path.substring(15));
					StringBuilder b = new StringBuilder("<h2>" + esc(s(a, "title")) + "</h2><ol>");
					a.getAsJsonArray("text").forEach(t -> b.append("<li>").append(esc(t.getAsString())).append("</li>"));
					return doc(s(a, "title"), b + "</ol>");
				}
				return null;
			}
		} catch (Api.Fail f) {
			return null;
		}
	}

	static String notFound() {
		return doc("页面不存在", "<p>页面不存在</p>");
	}

	private static String doc(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}img{max-width:100%}"
				+ ".item{border-bottom:1px solid #ddd;padding:8px 0}button{padding:6px 14px;margin:4px 0}</style>"
				+ "<script>" + SCRIPT + "</script></head><body>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String img(Api api, String rel) {
		return "<img src=\"" + esc(api.url(rel)) + "\">";
	}

	private static String payButton(int type, JsonObject json, String label) {
		return "<button data-pay=\"" + esc(json.toString()) + "\" onclick=\"pay(" + type + ",this)\">" + esc(label) + "</button>";
	}

	/** 登录行：未登录时是登录按钮；登录后（或 loginMessage 回调后）显示用户、手机号和“更换手机号” */
	private static String loginLine(JsonObject user) {
		return "<p><span id=\"login\">" + (user == null ? "<button onclick=\"window.injs.bridgeLogin()\">登录</button>"
				: "已登录：" + esc(s(user, "userName"))) + "</span> <span id=\"tel\">" + (user == null ? "" : "手机：" + esc(s(user, "userTel")))
				+ "</span> <button id=\"bind\" onclick=\"window.injs.bridgeBinding()\"" + (user == null ? " hidden" : "") + ">更换手机号</button></p>";
	}

	/** 标题栏右上的协议图标（0）或文字（1），点开协议页 */
	private static String navAgreement(Api api, int type, String title, String key) {
		return "<script>if(window.injs&&window.injs.bridgeShowNavRightInfo)window.injs.bridgeShowNavRightInfo(" + type + ",'" + title + "','"
				+ api.base + "page/agreement/" + key + "','','');</script>";
	}

	/** 会员申请按钮（厨师或活动提供的会员） */
	private static String memberButtons(Api api, String cookId) {
		StringBuilder b = new StringBuilder();
		api.filter("members", m -> cookId.equals(s(m, "cookId"))).forEach(m -> b.append(memberCard(api, m)));
		return b.toString();
	}

	private static String memberCard(Api api, JsonObject m) {
		return "<div class=\"item\"><b>" + esc(s(m, "memberTitle")) + "</b> ￥" + n(m, "price") + "，剩余名额 " + api.remain(m) + "<br>"
				+ esc(s(m, "desc")) + "<br><button onclick=\"window.injs.JsToPay(" + (s(m, "kind").equals("1421") ? 2 : 3)
				+ ",'{}')\">申请会员</button></div>";
	}

	private static String cook(Api api, JsonObject c, JsonObject user) {
		JsonObject info = api.cookInfo(c, user);
		StringBuilder b = new StringBuilder(img(api, s(c, "coverImage")));
		b.append("<h2>").append(esc(s(c, "name"))).append("</h2><p>").append(esc(s(c, "title1"))).append(" · ")
				.append(esc(s(c, "cookType"))).append("</p><p>").append(esc(s(c, "story"))).append("</p><p>粉丝 ")
				.append(s(info, "fansCount")).append(" · 已服务 ").append(s(info, "servicePeopleCount")).append(" 人</p>")
				.append(loginLine(user)).append("<h3>菜单</h3>");
		for (JsonObject m : Api.objs(c.getAsJsonArray("menus"))) {
			JsonObject p = new JsonObject();
			p.addProperty("title", s(m, "title"));
			p.addProperty("orderPrice", String.valueOf(n(m, "price")));
			p.addProperty("menuId", s(m, "menuId"));
			p.addProperty("cookerId", s(c, "cookId"));
			p.addProperty("typeString", s(m, "typeString"));
			p.addProperty("picUrl", api.url(s(m, "picUrl")));
			b.append("<div class=\"item\">").append(img(api, s(m, "picUrl"))).append("<b>").append(esc(s(m, "title")))
					.append("</b> ￥").append(n(m, "price")).append("/人<br>").append(esc(s(m, "desc"))).append("<br>")
					.append(payButton(0, p, "预订")).append("</div>");
		}
		// 选地址、截屏只在有这两个接口的页面（通用网页页面）显示
		return doc(s(c, "name"), b + memberButtons(api, s(c, "cookId")) + "<p id=\"tools\" hidden>"
				+ "<button onclick=\"window.injs.addressManager()\">选择用餐地址</button> <span id=\"addr\"></span><br>"
				+ "<button onclick=\"window.injs.ScreenShot()\">截屏</button></p>"
				+ "<script>if(window.injs&&window.injs.addressManager)document.getElementById('tools').hidden=false;</script>"
				+ navAgreement(api, 0, "", "personal"));
	}

	private static String store(Api api, JsonObject st, JsonObject user) {
		StringBuilder b = new StringBuilder(img(api, s(st, "coverImage")));
		b.append("<h2>").append(esc(s(st, "name"))).append("</h2><p>").append(esc(s(st, "desc"))).append("</p>").append(loginLine(user));
		for (JsonObject g : api.filter("goods", g -> s(st, "merchantId").equals(s(g, "merchantId")))) {
			JsonObject p = new JsonObject();
			p.addProperty("title", s(g, "name"));
			p.addProperty("orderPrice", String.valueOf(n(g, "price")));
			p.addProperty("menuId", s(g, "goodsId"));
			p.addProperty("cookerId", s(st, "merchantId"));
			p.addProperty("typeString", s(g, "unit"));
			p.addProperty("picUrl", api.url(s(g, "image")));
			b.append("<div class=\"item\">").append(img(api, s(g, "image"))).append("<b>").append(esc(s(g, "name")))
					.append("</b> ￥").append(n(g, "price")).append("/").append(esc(s(g, "unit"))).append("<br>")
					.append(esc(s(g, "desc"))).append("<br>").append(payButton(1, p, "购买")).append("</div>");
		}
		return doc(s(st, "name"), b.toString());
	}

	private static String activity(Api api, JsonObject a, JsonObject user) {
		String cookId = s(a, "cookId");
		JsonObject c = api.find("cooks", "cookId", cookId);
		List<JsonObject> offers = api.filter("members", m -> cookId.equals(s(m, "cookId")));
		String cookUrl = api.base + "page/cook?cookId=" + cookId + (user != null ? "&userId=" + s(user, "id") : "");
		return doc(s(a, "title"), img(api, s(a, "coverImage")) + "<h2>" + esc(s(a, "title")) + "</h2><p>" + esc(s(a, "desc"))
				+ "</p><p><a href=\"#\" onclick=\"go('" + esc(cookUrl) + "');return false\">主厨：" + esc(s(c, "name")) + "</a></p>"
				+ loginLine(user) + memberButtons(api, cookId)
				+ (offers.isEmpty() ? "" : navAgreement(api, 1, "会员协议", s(offers.get(0), "kind")))
				+ "<script>if(window.injs&&window.injs.bridgeShowNavRightInfo)window.injs.bridgeShowNavRightInfo(3,'','','','"
				+ esc(cookId) + "');</script>");
	}

	private static String order(Api api, JsonObject o) {
		int status = n(o, "status");
		StringBuilder b = new StringBuilder(img(api, s(o, "coverImage")));
		b.append("<h2>").append(esc(s(o, "title"))).append("</h2><p>订单号 ").append(esc(s(o, "orderNum"))).append(" · ")
				.append("<span id=\"state\">").append(status >= 0 && status < STATUS.length ? STATUS[status] : "未知").append("</span></p><p>下单时间 ")
				.append(esc(s(o, "createTime"))).append("</p><p>联系人 ").append(esc(s(o, "contactName"))).append(" ")
				.append(esc(s(o, "contactTel"))).append("</p>");
		for (String[] f : new String[][] { { "serviceTime", "服务时间" }, { "serviceAddress", "地址" }, { "contactAddress", "地址" },
				{ "personCount", "人数" }, { "subjectNum", "数量" }, { "freightAmount", "运费" } }) {
			if (o.has(f[0])) {
				b.append("<p>").append(f[1]).append(" ").append(esc(s(o, f[0]))).append("</p>");
			}
		}
		b.append("<p>总价 ￥").append(n(o, "totalPrice")).append("，余额抵扣 ￥").append(n(o, "useAccountBalance"))
				.append("，未付 ￥").append(n(o, "unpayAmount")).append("</p>");
		if (status == 3) {
			JsonObject p = new JsonObject();
			for (String k : new String[] { "orderNum", "orderType", "toPayAmount" }) {
				p.addProperty(k, s(o, k));
			}
			String pay = esc(p.toString().replace("\\", "\\\\").replace("'", "\\'"));
			b.append("<p>本次应付 ￥").append(n(o, "toPayAmount")).append("</p><button onclick=\"window.injs.showPayActivity(")
					.append(n(o, "orderType")).append(",'").append(esc(s(o, "orderNum"))).append("')\">去支付</button> ")
					.append("<button onclick=\"window.injs.bridgeJumpToPay(0,'").append(pay).append("','payBack')\">支付宝</button> ")
					.append("<button onclick=\"window.injs.bridgeJumpToPay(1,'").append(pay).append("','payBack')\">微信</button> ")
					.append("<a href=\"#\" onclick=\"go('").append(esc(api.base + "page/offlinepay?orderNum=" + s(o, "orderNum")))
					.append("');return false\">线下支付</a>");
		}
		// 未付款（待确认、待支付）的订单可撤销：确认后页面的 cancelOrder() 请服务器撤销
		if (status == 1 || status == 3) {
			b.append("<p><button onclick=\"window.injs.showBaseDialog('确定取消订单？','cancelOrder')\">取消订单</button></p>");
		}
		String q = "?orderNum=" + s(o, "orderNum") + "&userId=" + s(o, "userId");
		return doc("订单详情", b + "<p><a href=\"#\" onclick=\"window.injs.showContactKF();return false\">联系客服</a></p><script>"
				+ "function payBack(){ask('" + api.base + "api/order/status" + q + "');}function cancelOrder(){ask('" + api.base
				+ "api/order/cancel" + q + "');}if(window.injs&&window.injs.bridgeShowNavRightInfo)window.injs.bridgeShowNavRightInfo(2,'','','"
				+ esc(s(api.db, "serviceTel")) + "','');</script>");
	}

	private static String offline(Api api, JsonObject o) {
		JsonObject bank = api.db.getAsJsonObject("offlinePay");
		return doc("线下支付", "<h2>线下支付</h2><p>订单号 " + esc(s(o, "orderNum")) + "，" + esc(s(o, "title")) + "</p><p>请转账 ￥"
				+ (n(o, "status") == 3 ? n(o, "toPayAmount") : 0) + " 到：</p><p>" + esc(s(bank, "bank")) + "<br>账号 "
				+ esc(s(bank, "account")) + "<br>户名 " + esc(s(bank, "holder")) + "</p><p>转账时请备注订单号，客服电话 "
				+ esc(s(api.db, "serviceTel")) + "</p><p><button onclick=\"window.injs.cleanAllActivityList()\">我已转账</button> "
				+ "<button onclick=\"window.injs.finishActivity()\">返回</button></p>"
				// 支付流程新开的页：只留一页线下支付，关掉先前登记的那页，再登记自己
				+ "<script>if(window.injs&&window.injs.addActivityToList){window.injs.removeActivityList(0);window.injs.addActivityToList();}</script>");
	}

	private static String wallet(Api api, JsonObject u) {
		StringBuilder b = new StringBuilder("<h2>我的钱包</h2><p>可用余额 ￥" + n(u, "balance") + "</p><h3>余额抵扣记录</h3>");
		for (JsonObject o : api.filter("orders", o -> s(u, "id").equals(s(o, "userId")) && n(o, "useAccountBalance") > 0 && n(o, "status") != 7)) {
			b.append("<div class=\"item\">").append(esc(s(o, "createTime"))).append(" ").append(esc(s(o, "title"))).append(" -￥")
					.append(n(o, "useAccountBalance")).append("</div>");
		}
		return doc("我的钱包", b + "<script>if(window.stub)window.stub.bridgeShowNavRightInfo(1,'协议','"
				+ esc(api.base + "page/agreement/wallet") + "','');</script>");
	}

	private static String cards(Api api, JsonObject u) {
		StringBuilder b = new StringBuilder("<h2>会员卡</h2>");
		for (JsonObject m : api.filter("members", m -> true)) {
			b.append(memberCard(api, m));
			if (u != null) {
				for (JsonObject o : api.filter("orders", o -> s(u, "id").equals(s(o, "userId")) && s(m, "memberId").equals(s(o, "memberId")))) {
					b.append("<p>我的申请：订单 ").append(esc(s(o, "orderNum"))).append(" ").append(STATUS[n(o, "status")]).append("</p>");
				}
			}
		}
		return doc("会员卡", b.toString());
	}
}
