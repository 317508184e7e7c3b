package com.miroren.backend;

import static com.miroren.backend.Store.now;
import static com.miroren.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Home, merchants, shop, orders, card package and payment.
 * <p>
 * Seeded (the server's own data): merchants, welfare_goods (car-welfare goods; category "wash" is
 * the car wash list), recommends (home and service recommendations; targetId is the id the app
 * opens), discover_configs (the service tab's grid), wechat_config (the WeChat Pay keys).
 * Written by the app: merchant_orders (bookings and their states), merchant_comments,
 * discover_records, welfare_orders (goods bought, waiting for payment), welfare_sms (codes sent).
 * A good's comments are the community answers (FaqRoutes' "answers") to its question (questionId).
 * vouchers are the goods' consumer vouchers, issued when a payment is confirmed to the server
 * (never by the app: the payment services stand in as unpaid); DrawBack asks a refund of one.
 * <p>
 * Order states: 1 booked, 2 billed by the merchant (unpaid), 3 paid (to appraise), 4 appraised,
 * 5 cancelled, -1 expired (a booking whose time passed unserved).
 */
class MerchantRoutes {

	/** Minutes an unpaid goods order stays payable. */
	static final int PAY_MINUTES = 30;

	private static final Random RANDOM = new Random();

	static void register(Backend backend) {
		final Store store = backend.store;

		// ---- home and service tab ----
		backend.route("Index/Recommend", call -> {
			JsonArray data = new JsonArray();
			for (JsonObject row : call.page(store.table("recommends"))) {
				JsonObject item = new JsonObject();
				item.addProperty("id", row.get("targetId").getAsInt());
				for (String f : new String[] {"type", "title", "arg1", "arg2", "pic", "url", "share_url"}) {
					item.addProperty(f, text(row, f));
				}
				data.add(item);
			}
			return data;
		});
		backend.route("Discovery/Config", call -> {
			JsonArray data = new JsonArray();
			for (JsonObject row : store.table("discover_configs")) {
				JsonObject item = new JsonObject();
				item.addProperty("id", text(row, "id"));
				item.addProperty("url", text(row, "url"));
				item.addProperty("type", row.get("type").getAsInt());
				item.addProperty("icon", text(row, "icon"));
				item.addProperty("name", text(row, "name"));
				item.addProperty("describe", text(row, "describe"));
				data.add(item);
			}
			return data;
		});
		backend.route("Discovery/Record", call -> {
			String appId = call.need("appId", "参数错误");
			JsonObject row = new JsonObject();
			row.addProperty("userId", call.num("userId", 0));
			row.addProperty("appId", appId);
			row.addProperty("time", now());
			store.insert("discover_records", row);
			return null;
		});

		// ---- merchants ----
		backend.route("Service/Business", call -> {
			List<JsonObject> certified = new ArrayList<JsonObject>();
			for (JsonObject m : byDistance(store.table("merchants"), call)) {
				if (m.get("certified").getAsBoolean()) {
					certified.add(m);
				}
			}
			JsonArray data = new JsonArray();
			for (JsonObject m : page(call, certified, 15)) {
				JsonObject item = new JsonObject();
				item.addProperty("id", text(m, "id"));
				item.addProperty("business_name", text(m, "name"));
				item.addProperty("business_pic", firstPic(m));
				item.addProperty("business_address", text(m, "address"));
				item.addProperty("business_distance", String.format(Locale.US, "%.1fkm", distance(m, call)));
				item.addProperty("business_drill", text(m, "drill"));
				data.add(item);
			}
			return data;
		});
		backend.route("BusinessUser/Detail", call -> {
			JsonObject m = store.find("merchants", call.num("id", 0));
			if (m == null) {
				throw new Backend.Fail(300, "商户不存在");
			}
			m.addProperty("hits", m.get("hits").getAsInt() + 1);
			JsonObject data = new JsonObject();
			for (String f : new String[] {"id", "name", "address", "telephone", "latitude", "longitude", "hits", "type_code"}) {
				data.addProperty(f, text(m, f));
			}
			data.add("pic", pics(m));
			data.add("extra", merchantExtra(store, m));
			return data;
		});
		backend.route("BusinessUser/BusinessDetail", call -> {
			JsonObject m = store.find("merchants", call.num("id", 0));
			if (m == null) {
				return html("商户详情", "<p>商户不存在</p>");
			}
			return html(text(m, "name"), "<h3>" + esc(text(m, "name")) + "</h3><p>" + esc(text(m, "intro"))
					+ "</p><p>地址：" + esc(text(m, "address")) + "</p><p>电话：<a href=\"tel:" + esc(text(m, "telephone"))
					+ "\">" + esc(text(m, "telephone")) + "</a></p>");
		});
		backend.route("BusinessUser/BusinessDetailShare", call -> {
			JsonObject m = store.find("merchants", call.num("id", 0));
			return html("特约商户", m == null ? "<p>商户不存在</p>"
					: "<h3>" + esc(text(m, "name")) + "</h3><p>" + esc(text(m, "address")) + "</p>");
		});
		backend.route("BusinessUser/lists", call -> shops(call, store, false));
		backend.route("BusinessUser/VipLists", call -> shops(call, store, true));
		backend.route("BusinessOrder/OrderLists", call -> {
			List<JsonObject> comments = Store.newestFirst(store.where("merchant_comments", "businessId", call.str("businessId")));
			JsonArray data = new JsonArray();
			for (JsonObject c : page(call, comments, 15)) {
				JsonObject item = new JsonObject();
				for (String f : new String[] {"id", "content", "userId", "userName", "avatar", "score", "createtime"}) {
					item.addProperty(f, text(c, f));
				}
				data.add(item);
			}
			return data;
		});

		// ---- bookings and orders ----
		backend.route("BusinessOrder/Appointment", call -> {
			JsonObject user = call.needUser();
			JsonObject m = store.find("merchants", call.num("businessId", 0));
			if (m == null) {
				throw new Backend.Fail(300, "商户不存在");
			}
			String carType = call.need("car_type", "请输入你的车型");
			String mobile = call.need("mobile", "请输入你的手机号");
			String time = call.need("agreetime", "请选择到店时间");
			Date agree = parseTime(time);
			if (agree == null || agree.getTime() < System.currentTimeMillis()) {
				throw new Backend.Fail(300, "你选择的时间应大于当前时间");
			}
			String content = call.need("content", "请填写预约描述");
			String cardNo = call.need("card_no", "参数错误");
			JsonObject order = new JsonObject();
			order.addProperty("userId", user.get("id").getAsInt());
			order.addProperty("businessId", m.get("id").getAsInt());
			order.addProperty("mobile", mobile);
			order.addProperty("agreetime", format(agree));
			order.addProperty("car_type", carType);
			order.addProperty("content", content);
			order.addProperty("is_connect", call.num("is_connect", 0));
			order.addProperty("cardNo", cardNo);
			order.addProperty("out_trade_no", call.str("out_trade_no"));
			order.addProperty("status", 1);
			order.addProperty("createTime", now());
			order.addProperty("consumeTime", "");
			order.addProperty("consumeType", "");
			order.addProperty("consumeMoney", "");
			order.addProperty("score", 0);
			store.insert("merchant_orders", order);
			return null;
		});
		backend.route("BusinessOrder/MyOrder", call -> {
			JsonObject user = call.needUser();
			List<JsonObject> mine = Store.newestFirst(store.where("merchant_orders", "userId", user.get("id").getAsString()));
			JsonArray data = new JsonArray();
			for (JsonObject o : page(call, mine, 15)) {
				JsonObject m = store.find("merchants", o.get("businessId").getAsInt());
				JsonObject item = new JsonObject();
				item.addProperty("id", text(o, "id"));
				item.addProperty("status", status(o));
				item.addProperty("businessName", text(m, "name"));
				item.addProperty("createTime", text(o, "agreetime"));
				item.addProperty("pic", firstPic(m));
				data.add(item);
			}
			return data;
		});
		backend.route("BusinessOrder/OrderDetail", call -> {
			JsonObject o = ownOrder(store, call, call.num("id", 0));
			JsonObject m = store.find("merchants", o.get("businessId").getAsInt());
			status(o);
			JsonObject data = new JsonObject();
			data.addProperty("businessId", text(o, "businessId"));
			data.addProperty("head", firstPic(m));
			data.addProperty("businessName", text(m, "name"));
			data.addProperty("businessAddress", text(m, "address"));
			data.addProperty("drill", text(m, "drill"));
			for (String f : new String[] {"cardNo", "consumeTime", "consumeType", "consumeMoney", "content"}) {
				data.addProperty(f, text(o, f));
			}
			data.addProperty("score", o.get("score").getAsFloat());
			data.addProperty("createTime", text(o, "agreetime"));
			return data;
		});
		backend.route("BusinessOrder/ConsumeDetail", call -> {
			JsonObject o = store.find("merchant_orders", call.num("id", 0));
			if (o == null || !text(o, "userId").equals(call.str("uid"))) {
				return html("消费详情", "<p>订单不存在</p>");
			}
			JsonObject m = store.find("merchants", o.get("businessId").getAsInt());
			StringBuilder body = new StringBuilder();
			body.append("<h3>").append(esc(text(m, "name"))).append("</h3>");
			body.append("<p>预约时间：").append(esc(text(o, "agreetime"))).append("</p>");
			body.append("<p>车型：").append(esc(text(o, "car_type"))).append("</p>");
			body.append("<p>预约内容：").append(esc(text(o, "content"))).append("</p>");
			if (!text(o, "consumeMoney").isEmpty()) {
				body.append("<p>消费金额：").append(esc(text(o, "consumeMoney"))).append("元</p>");
			}
			if (!text(o, "consumeType").isEmpty()) {
				body.append("<p>支付方式：").append(esc(text(o, "consumeType"))).append("</p>");
			}
			return html("消费详情", body.toString());
		});
		backend.route("BusinessOrder/Cancel", call -> {
			JsonObject o = ownOrder(store, call, call.num("id", 0));
			if (status(o) != 1) {
				throw new Backend.Fail(300, "该订单不能取消");
			}
			o.addProperty("status", 5);
			return null;
		});
		backend.route("BusinessOrder/HavePayed", call -> {
			JsonObject o = ownOrder(store, call, call.num("id", 0));
			if (status(o) != 2) {
				throw new Backend.Fail(300, "该订单不是待付款订单");
			}
			o.addProperty("status", 3);
			o.addProperty("consumeType", "现金支付");
			o.addProperty("payTime", now());
			return text(o, "cardNo");
		});
		backend.route("BusinessOrder/OutTrade", call -> {
			JsonObject o = ownOrder(store, call, call.num("id", 0));
			if (status(o) != 2) {
				throw new Backend.Fail(300, "该订单不是待付款订单");
			}
			String tradeNo = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date())
					+ String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
			o.addProperty("out_trade_no", tradeNo);
			JsonObject data = new JsonObject();
			data.addProperty("out_trade_no", tradeNo);
			return data;
		});
		backend.route("BusinessOrder/Comment", call -> {
			JsonObject user = call.needUser();
			JsonObject o = null;
			for (JsonObject row : store.where("merchant_orders", "cardNo", call.str("orderId"))) {
				if (text(row, "userId").equals(user.get("id").getAsString())) {
					o = row;
				}
			}
			if (o == null || status(o) != 3) {
				throw new Backend.Fail(300, "该订单不能评价");
			}
			int service = score(call, "service_score", "请对服务态度打分");
			int pro = score(call, "professional_score", "请对专业水平打分");
			String content = call.need("content", "请说说你的消费体验");
			JsonObject c = new JsonObject();
			c.addProperty("userId", user.get("id").getAsInt());
			c.addProperty("userName", text(user, "userName"));
			c.addProperty("avatar", text(user, "avatar"));
			c.addProperty("businessId", text(o, "businessId"));
			c.addProperty("orderId", o.get("id").getAsInt());
			c.addProperty("createtime", now());
			setComment(c, o, content, service, pro);
			store.insert("merchant_comments", c);
			o.addProperty("status", 4);
			return null;
		});
		backend.route("BusinessOrder/CommentPage", call -> {
			JsonObject user = call.needUser();
			JsonObject c = null;
			for (JsonObject row : store.where("merchant_comments", "userId", user.get("id").getAsString())) {
				JsonObject o = store.find("merchant_orders", row.get("orderId").getAsInt());
				if (text(o, "cardNo").equals(call.str("orderId"))) {
					c = row;
				}
			}
			if (c == null) {
				throw new Backend.Fail(300, "没有找到该订单的评价");
			}
			JsonObject m = store.find("merchants", c.get("businessId").getAsInt());
			JsonObject data = new JsonObject();
			data.addProperty("businessName", text(m, "name"));
			data.addProperty("businessAddress", text(m, "address"));
			data.addProperty("businessDrill", text(m, "drill"));
			data.addProperty("businessHead", firstPic(m));
			data.addProperty("commentServiceScore", text(c, "service_score"));
			data.addProperty("commentProScore", text(c, "professional_score"));
			data.addProperty("commentContent", text(c, "content"));
			data.addProperty("commentId", text(c, "id"));
			return data;
		});
		backend.route("BusinessOrder/AlterComment", call -> {
			JsonObject user = call.needUser();
			JsonObject c = store.find("merchant_comments", call.num("id", 0));
			if (c == null || !text(c, "userId").equals(user.get("id").getAsString())) {
				throw new Backend.Fail(300, "没有找到该评价");
			}
			int service = score(call, "service_score", "请对服务态度打分");
			int pro = score(call, "professional_score", "请对专业水平打分");
			String content = call.need("content", "请说说你的消费体验");
			setComment(c, store.find("merchant_orders", c.get("orderId").getAsInt()), content, service, pro);
			return null;
		});

		// ---- car-welfare goods ----
		backend.route("Goods/Lists", call -> {
			JsonArray data = new JsonArray();
			for (JsonObject g : page(call, store.where("welfare_goods", "category", "wash"), 12)) {
				JsonObject item = new JsonObject();
				item.addProperty("id", text(g, "id"));
				item.addProperty("title", text(g, "name"));
				item.addProperty("currentPrice", text(g, "current_price"));
				item.addProperty("originalPrice", text(g, "original_price"));
				item.addProperty("sellNum", text(g, "sold"));
				item.addProperty("pic", firstPic(g));
				data.add(item);
			}
			return data;
		});
		backend.route("CarWelfare/Detail", call -> {
			JsonObject g = store.find("welfare_goods", call.num("id", 0));
			if (g == null) {
				throw new Backend.Fail(300, "商品不存在");
			}
			g.addProperty("hits", g.get("hits").getAsInt() + 1);
			List<JsonObject> shops = byDistance(goodsMerchants(store, g), call);
			JsonObject data = new JsonObject();
			data.addProperty("id", text(g, "id"));
			data.addProperty("name", text(g, "name"));
			data.add("pic", pics(g));
			data.addProperty("current_price", text(g, "current_price"));
			data.addProperty("original_price", text(g, "original_price"));
			data.addProperty("surplus", text(g, "sold"));
			data.addProperty("total", g.get("total").getAsInt());
			data.addProperty("hits", text(g, "hits"));
			data.addProperty("state", g.get("state").getAsInt());
			data.addProperty("business_count", String.valueOf(shops.size()));
			// the good's comments are the answers to its question in the community (FaqRoutes)
			List<JsonObject> answers = store.where("answers", "questionId", text(g, "questionId"));
			JsonObject latest = answers.isEmpty() ? null : answers.get(answers.size() - 1);
			data.addProperty("comment_total", String.valueOf(answers.size()));
			data.addProperty("comment_content", text(latest, "content"));
			data.addProperty("comment_pic", text(latest, "avatar"));
			data.addProperty("comment_userName", text(latest, "userName"));
			data.addProperty("comment_time", text(latest, "createtime"));
			data.addProperty("questionId", text(g, "questionId"));
			JsonObject nearest = shops.isEmpty() ? null : shops.get(0);
			data.addProperty("businessPic", firstPic(nearest));
			data.addProperty("businessName", text(nearest, "name"));
			data.addProperty("businessAddress", text(nearest, "address"));
			data.addProperty("businessDistance", nearest == null ? "" : String.format(Locale.US, "%.1fkm", distance(nearest, call)));
			return data;
		});
		backend.route("CarWelfare/Content", call -> {
			JsonObject g = store.find("welfare_goods", call.num("id", 0));
			return html("商品详情", g == null ? "<p>商品不存在</p>"
					: "<h3>" + esc(text(g, "name")) + "</h3><p>" + esc(text(g, "content")) + "</p>");
		});
		backend.route("CarWelfare/DetailShare", call -> {
			JsonObject g = store.find("welfare_goods", call.num("id", 0));
			return html("车友福利", g == null ? "<p>商品不存在</p>"
					: "<h3>" + esc(text(g, "name")) + "</h3><p>车友价 " + esc(text(g, "current_price")) + " 元</p>");
		});
		backend.route("CarWelfare/Business", call -> {
			List<JsonObject> shops;
			if (call.str("id").trim().isEmpty()) {
				shops = new ArrayList<JsonObject>(store.table("merchants"));
			} else {
				JsonObject g = store.find("welfare_goods", call.num("id", 0));
				if (g == null) {
					throw new Backend.Fail(300, "商品不存在");
				}
				shops = goodsMerchants(store, g);
			}
			JsonArray data = new JsonArray();
			for (JsonObject m : byDistance(shops, call)) {
				JsonObject item = shop(m, call);
				item.addProperty("distance", String.format(Locale.US, "%.1fkm", distance(m, call)));
				data.add(item);
			}
			return data;
		});
		backend.route("CarWelfare/sendSms", call -> {
			call.needUser();
			String mobile = call.str("mobile").trim();
			if (!mobile.matches("1\\d{10}")) {
				throw new Backend.Fail(300, "请输入正确的手机号");
			}
			JsonObject row = new JsonObject();
			row.addProperty("mobile", mobile);
			row.addProperty("code", String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)));
			row.addProperty("time", System.currentTimeMillis());
			store.insert("welfare_sms", row);
			return null;
		});
		backend.route("CarWelfare/Buy", call -> {
			JsonObject user = call.needUser();
			JsonObject g = store.find("welfare_goods", call.num("id", 0));
			if (g == null) {
				throw new Backend.Fail(300, "商品不存在");
			}
			int number = call.num("number", 0);
			if (g.get("state").getAsInt() != 2) {
				throw new Backend.Fail(300, "该商品暂不能购买");
			}
			if (number < 1) {
				throw new Backend.Fail(300, "请选择购买数量");
			}
			if (g.get("sold").getAsInt() + number > g.get("total").getAsInt()) {
				throw new Backend.Fail(300, "商品库存不足");
			}
			if (!same(call.str("price"), text(g, "current_price"))) {
				throw new Backend.Fail(300, "商品价格已变动，请重新下单");
			}
			String tradeNo = call.need("out_trade_no", "参数错误");
			if (!store.where("welfare_orders", "out_trade_no", tradeNo).isEmpty()) {
				throw new Backend.Fail(300, "订单已提交");
			}
			String mobile = call.need("mobile", "请输入手机号");
			if ("1".equals(call.str("isSmsCode"))) {
				String code = call.need("smsCode", "请输入验证码");
				List<JsonObject> sent = store.where("welfare_sms", "mobile", mobile);
				if (sent.isEmpty() || !text(sent.get(sent.size() - 1), "code").equals(code)) {
					throw new Backend.Fail(300, "验证码错误");
				}
			}
			JsonObject order = new JsonObject();
			order.addProperty("userId", user.get("id").getAsInt());
			order.addProperty("goodsId", g.get("id").getAsInt());
			order.addProperty("title", text(g, "name"));
			order.addProperty("number", number);
			order.addProperty("price", text(g, "current_price"));
			order.addProperty("sum", new java.math.BigDecimal(text(g, "current_price"))
					.multiply(new java.math.BigDecimal(number)).toPlainString());
			order.addProperty("mobile", mobile);
			order.addProperty("out_trade_no", tradeNo);
			order.addProperty("paid", false);
			order.addProperty("createTime", System.currentTimeMillis());
			store.insert("welfare_orders", order);
			return null;
		});
		backend.route("CarWelfare/CheckOrder", call -> {
			JsonObject user = call.needUser();
			for (JsonObject o : store.where("welfare_orders", "out_trade_no", call.str("out_trade_no"))) {
				if (text(o, "userId").equals(user.get("id").getAsString()) && !o.get("paid").getAsBoolean()
						&& System.currentTimeMillis() - o.get("createTime").getAsLong() < PAY_MINUTES * 60000L) {
					JsonObject data = new JsonObject();
					data.addProperty("state", 200);
					data.addProperty("msg", "");
					return data;
				}
			}
			throw new Backend.Fail(300, "订单已过期");
		});
		backend.route("CarWelfare/WechatConfig", call -> {
			List<JsonObject> config = store.table("wechat_config");
			if (config.isEmpty()) {
				throw new Backend.Fail(300, "暂不支持微信支付");
			}
			JsonObject data = config.get(0).deepCopy();
			data.remove("id");
			return data;
		});
		backend.route("CarWelfare/cardLists", call -> {
			JsonObject user = call.needUser();
			List<JsonObject> mine = Store.newestFirst(store.where("vouchers", "userId", user.get("id").getAsString()));
			// a refunded voucher (status "2") leaves the list
			mine.removeIf(v -> "2".equals(text(v, "status")));
			JsonArray data = new JsonArray();
			for (JsonObject v : page(call, mine, Math.max(1, call.num("numPerPage", 12)))) {
				JsonObject item = new JsonObject();
				item.addProperty("id", text(v, "id"));
				item.addProperty("title", text(v, "title"));
				item.addProperty("card_no", text(v, "card_no"));
				item.addProperty("status", text(v, "status"));
				item.addProperty("endtime", text(v, "endtime"));
				item.addProperty("pic", text(v, "pic"));
				item.addProperty("goodsId", text(v, "goodsId"));
				data.add(item);
			}
			return data;
		});
		backend.route("CarWelfare/DrawBack", call -> {
			JsonObject user = call.needUser();
			JsonObject v = store.find("vouchers", call.num("id", 0));
			if (v == null || !text(v, "userId").equals(user.get("id").getAsString())) {
				throw new Backend.Fail(300, "消费券不存在");
			}
			if (!"0".equals(text(v, "status"))) {
				throw new Backend.Fail(300, "该消费券不能退款");
			}
			v.addProperty("status", "2");
			JsonObject reply = new JsonObject();
			reply.addProperty("state", 200);
			reply.addProperty("msg", "");
			reply.addProperty("data", text(v, "id"));
			reply.addProperty("0", "退款申请已提交，款项将在3-5个工作日内退回");
			return new Backend.Raw(Backend.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8),
					"application/json; charset=utf-8");
		});
	}

	/** The shop list rows of ShopFragment: merchants of one type (VIP ones only for VipLists), nearest first. */
	private static JsonArray shops(Call call, Store store, boolean vip) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : byDistance(store.table("merchants"), call)) {
			if ((!vip || m.get("vip").getAsBoolean()) && text(m, "type_code").equals(call.str("type").trim())) {
				rows.add(m);
			}
		}
		JsonArray data = new JsonArray();
		for (JsonObject m : page(call, rows, 10)) {
			JsonObject item = shop(m, call);
			item.addProperty("dis", (float) distance(m, call));
			data.add(item);
		}
		return data;
	}

	private static JsonObject shop(JsonObject m, Call call) {
		JsonObject item = new JsonObject();
		item.addProperty("id", m.get("id").getAsInt());
		item.addProperty("name", text(m, "name"));
		item.addProperty("address", text(m, "address"));
		item.addProperty("telephone", text(m, "telephone"));
		item.addProperty("hits", m.get("hits").getAsInt());
		item.addProperty("type_code", m.get("type_code").getAsInt());
		item.addProperty("drill", m.get("drill").getAsInt());
		item.addProperty("Business_action", m.get("Business_action").getAsInt());
		item.add("logo", pics(m));
		return item;
	}

	/** The figures of the merchant detail: trades, accepted orders, scores and the latest comment. */
	private static JsonObject merchantExtra(Store store, JsonObject m) {
		int volume = 0;
		int accepted = 0;
		for (JsonObject o : store.where("merchant_orders", "businessId", text(m, "id"))) {
			int status = status(o);
			if (status == 3 || status == 4) {
				volume++;
			}
			if (status >= 2 && status <= 4) {
				accepted++;
			}
		}
		List<JsonObject> comments = store.where("merchant_comments", "businessId", text(m, "id"));
		float service = 0;
		float pro = 0;
		for (JsonObject c : comments) {
			service += c.get("service_score").getAsInt();
			pro += c.get("professional_score").getAsInt();
		}
		JsonObject extra = new JsonObject();
		extra.addProperty("comment_count", String.valueOf(comments.size()));
		extra.addProperty("drill", text(m, "drill"));
		extra.addProperty("volume", String.valueOf(volume));
		extra.addProperty("accept_count", String.valueOf(accepted));
		extra.addProperty("service_score", comments.isEmpty() ? "0" : String.format(Locale.US, "%.1f", service / comments.size()));
		extra.addProperty("pro_score", comments.isEmpty() ? "0" : String.format(Locale.US, "%.1f", pro / comments.size()));
		JsonObject latest = comments.isEmpty() ? null : comments.get(comments.size() - 1);
		extra.addProperty("comment_content", text(latest, "content"));
		extra.addProperty("comment_userName", text(latest, "userName"));
		extra.addProperty("comment_time", text(latest, "createtime"));
		extra.addProperty("comment_score", latest == null ? "0" : text(latest, "score"));
		extra.addProperty("comment_avatar", text(latest, "avatar"));
		return extra;
	}

	private static void setComment(JsonObject c, JsonObject order, String content, int service, int pro) {
		c.addProperty("content", content);
		c.addProperty("service_score", service);
		c.addProperty("professional_score", pro);
		c.addProperty("score", String.valueOf(Math.round((service + pro) / 2f)));
		order.addProperty("score", (service + pro) / 2f);
	}

	/** A score of 1 to 5 stars sent as text such as "4.0". */
	private static int score(Call call, String field, String msg) throws Backend.Fail {
		try {
			float value = Float.parseFloat(call.str(field).trim());
			if (value >= 1 && value <= 5) {
				return Math.round(value);
			}
		} catch (NumberFormatException e) {
			// falls through to the failure
		}
		throw new Backend.Fail(300, msg);
	}

	/** The signed-in user's order, or a failure. */
	private static JsonObject ownOrder(Store store, Call call, int id) throws Backend.Fail {
		JsonObject user = call.needUser();
		JsonObject o = store.find("merchant_orders", id);
		if (o == null || !text(o, "userId").equals(user.get("id").getAsString())) {
			throw new Backend.Fail(300, "订单不存在");
		}
		return o;
	}

	/** The order's state; a booking whose time has passed unserved becomes expired (-1). */
	private static int status(JsonObject o) {
		int status = o.get("status").getAsInt();
		if (status == 1) {
			Date agree = parseTime(text(o, "agreetime"));
			if (agree != null && agree.getTime() < System.currentTimeMillis()) {
				o.addProperty("status", -1);
				status = -1;
			}
		}
		return status;
	}

	private static List<JsonObject> goodsMerchants(Store store, JsonObject g) {
		List<JsonObject> shops = new ArrayList<JsonObject>();
		for (JsonElement id : g.getAsJsonArray("businessIds")) {
			JsonObject m = store.find("merchants", id.getAsInt());
			if (m != null) {
				shops.add(m);
			}
		}
		return shops;
	}

	private static List<JsonObject> byDistance(List<JsonObject> rows, final Call call) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(distance(a, call), distance(b, call));
			}
		});
		return sorted;
	}

	/** Kilometres from the caller's latitude/longitude to the merchant (haversine). */
	static double distance(JsonObject m, Call call) {
		double lat1 = parse(call.str("latitude"));
		double lon1 = parse(call.str("longitude"));
		double lat2 = parse(text(m, "latitude"));
		double lon2 = parse(text(m, "longitude"));
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Page {@code page} (from 1) of {@code pagesize} rows, {@code size} when the app sends none. */
	private static <T> List<T> page(Call call, List<T> rows, int size) {
		if (call.num("pagesize", 0) < 1) {
			call.params.put("pagesize", String.valueOf(size));
		}
		return call.page(rows);
	}

	private static JsonArray pics(JsonObject row) {
		JsonArray pics = new JsonArray();
		if (row != null && row.has("pics")) {
			for (JsonElement id : row.getAsJsonArray("pics")) {
				JsonObject pic = new JsonObject();
				pic.addProperty("pic_url", id.getAsString());
				pics.add(pic);
			}
		}
		return pics;
	}

	private static String firstPic(JsonObject row) {
		JsonArray pics = pics(row);
		return pics.size() == 0 ? "" : pics.get(0).getAsJsonObject().get("pic_url").getAsString();
	}

	private static boolean same(String a, String b) {
		try {
			return new java.math.BigDecimal(a.trim()).compareTo(new java.math.BigDecimal(b.trim())) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
	}

	/** A time as the app writes it (yyyy-MM-dd kk:mm), or null. */
	static Date parseTime(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static Backend.Raw html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>";
		return new Backend.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
