package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the app's server (not the real server): the order endpoints. Lists are paged
 * (1-based, 10 a page) into pagebean, the fastjson text of {"list":[WeixinOrder...]}; a page with
 * no rows answers 100 with a JSON object. Each state change is made on the stored order, so the
 * next fetch shows it. Order ids start with "wx" (public, type 1) or "po" (site, type 2).
 * States: 0/1 waiting (public / site), 2 repairing, 3 unpaid, 4 unrated, 5 done, 7 cancelled;
 * engineerprocessstate: -1 customer asks to cancel, 1 nothing to do, 2 accepted, 3 picked up,
 * 4..8 the repair steps, 9 repair confirmed.
 */
class OrderApi {

	private static final String ENG = "/kuaixiu/enginner/parse.do?method=";
	private static final int PAGE_SIZE = 10;

	static void register(Map<String, StubServer.Handler> routes, Store store) {
		OrderApi api = new OrderApi(store);
		// page, userid, serverid, city: public "wx" orders of the city waiting (state 0)
		routes.put(ENG + "getOuterOrder", r -> api.page(r, o -> o.getString("orderId").startsWith("wx")
				&& o.getIntValue("state") == 0 && r.get("city") != null
				&& o.getString("city") != null && o.getString("city").contains(r.get("city"))));
		// page, userid, serverid: the site's orders waiting (state 1)
		routes.put(ENG + "getInnerOrder", r -> api.page(r, o -> o.getIntValue("state") == 1
				&& r.get("serverid") != null && r.get("serverid").equals(o.getString("serviceid"))));
		// page, userid, serverid: all of this engineer's orders
		routes.put(ENG + "getAllMyOrder", r -> api.page(r, o -> api.mine(r, "userid", o)));
		// page, userid, serverid: this engineer's orders in state 2
		routes.put(ENG + "getAllRepairingOrder", r -> api.page(r, o -> api.mine(r, "userid", o) && o.getIntValue("state") == 2));
		// page, userid, serverid: this engineer's orders in state 3
		routes.put(ENG + "getAllUnpayOrder", r -> api.page(r, o -> api.mine(r, "userid", o) && o.getIntValue("state") == 3));
		// page, userid, serverid: this engineer's orders in state 4
		routes.put(ENG + "getAllUnAssessOrder", r -> api.page(r, o -> api.mine(r, "userid", o) && o.getIntValue("state") == 4));
		// page, userid, ordertype: 2 = the engineer's orders in repair (state 2), else the repaired ones (states 3..6)
		routes.put(ENG + "getAllOrders", r -> api.page(r, o -> api.mine(r, "userid", o) && ("2".equals(r.get("ordertype"))
				? o.getIntValue("state") == 2 : o.getIntValue("state") >= 3 && o.getIntValue("state") <= 6)));
		// page, serviceid: the site's "po" orders waiting in its pool (state 1)
		routes.put(ENG + "getPoPoolOrders", r -> api.page(r, o -> o.getString("orderId").startsWith("po")
				&& o.getIntValue("state") == 1 && r.get("serviceid") != null && r.get("serviceid").equals(o.getString("serviceid"))));
		// page, userid, serverid: the "po" orders this user published
		routes.put(ENG + "getMySendPoOrders", api::getMySendPoOrders);
		// userid, state, orderid
		routes.put(ENG + "getOrderByOrderId", api::getOrder);
		// engineerId, (state), orderid
		routes.put(ENG + "getPOrderByOrderId", api::getOrder);
		// state, engineerId, orderid, userid (the customer), serviceId, action=2, desc
		routes.put(ENG + "orderGet", api::accept);
		// engineerId, orderid, action (2 accept, 3 picked up, 0 back to the public orders, 1 back to the site), userid, serviceId, desc
		routes.put(ENG + "orderConfirm", api::confirm);
		// as orderConfirm; send back is action -1 (back to the site's pool)
		routes.put(ENG + "pOrderConfirm", api::confirm);
		// multipart: desc, isneedcg, price, cpdesc, orderid, enginnerid, processstate, 0..9 image files
		routes.put(ENG + "upload", api::upload);
		routes.put(ENG + "pupload", api::upload);
		// userid (engineer), orderid, orderuserid
		routes.put(ENG + "repairConfirm", api::repairConfirm);
		routes.put(ENG + "prepairConfirm", api::repairConfirm);
		// userid (engineer), orderid, orderuserid
		routes.put(ENG + "agreeCancel", api::agreeCancel);
		// userid (engineer), orderid
		routes.put(ENG + "getPay", api::getPay);
		// orderID
		routes.put(ENG + "getPOQRCode", api::getPOQRCode);
		// orderid
		routes.put(ENG + "confirmOrdertime", api::confirmOrdertime);
		// orderid, ordertime, state, engineerid
		routes.put(ENG + "resetOrderTime", api::resetOrderTime);
		// engineerid (the new engineer), orderid
		routes.put(ENG + "wxOrderReDis", api::redistribute);
		routes.put(ENG + "poOrderReDis", api::redistribute);
		// orderid
		routes.put(ENG + "deletePOrderByOrderId", api::deletePOrder);
		// userid, serviceid, contactname, contactphone, address, devicename, desc, ordertime, engineerid
		routes.put(ENG + "publishPOrder", api::publishPOrder);
	}

	private final Store store;

	private OrderApi(Store store) {
		this.store = store;
	}

	/** Whether the order's engineer is the user named by the parameter key. */
	private boolean mine(StubServer.Request r, String key, JSONObject repair) {
		Integer engineer = repair.getInteger("engineerid");
		return engineer != null && engineer.equals(r.num(key));
	}

	/** One page (parameter page, 1-based) of the orders whose orderRepair passes the filter, newest first. */
	private JSONObject page(StubServer.Request r, Predicate<JSONObject> filter) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : store.orders.values()) {
			if (filter.test(order.getJSONObject("orderRepair"))) {
				rows.add(order);
			}
		}
		rows.sort((a, b) -> Long.compare(b.getJSONObject("orderRepair").getLongValue("createtime"),
				a.getJSONObject("orderRepair").getLongValue("createtime")));
		int page = r.num("page") == null ? 1 : r.num("page");
		int from = (page - 1) * PAGE_SIZE;
		if (page < 1 || from >= rows.size()) {
			JSONObject none = new JSONObject();
			none.put("message", page > 1 ? "没有更多订单了" : "暂无订单");
			return StubServer.reply(100, none);
		}
		JSONObject pagebean = new JSONObject();
		pagebean.put("list", new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)))));
		JSONObject json = StubServer.reply(200, "获取成功");
		json.put("pagebean", JSON.toJSONString(pagebean));
		return json;
	}

	private JSONObject getMySendPoOrders(StubServer.Request r) {
		return page(r, o -> {
			Integer sender = store.order(o.getString("orderId")).getInteger("sendUserid");
			return o.getString("orderId").startsWith("po") && sender != null && sender.equals(r.num("userid"));
		});
	}

	private JSONObject getOrder(StubServer.Request r) {
		JSONObject order = r.get("orderid") == null ? null : store.order(r.get("orderid"));
		if (order == null) {
			return StubServer.reply(100, "订单不存在");
		}
		JSONObject json = StubServer.reply(200, "获取成功");
		json.put("pagebean", JSON.toJSONString(order));
		return json;
	}

	/** Takes a waiting order (state 0/1): state 2, the engineer, process 2. */
	private JSONObject accept(StubServer.Request r) {
		JSONObject o = r.get("orderid") == null ? null : store.repair(r.get("orderid"));
		Integer engineer = r.num("engineerId");
		if (o == null || engineer == null || store.user(engineer) == null) {
			return StubServer.reply(100, "订单不存在");
		}
		if (o.getIntValue("state") > 1) {
			return StubServer.reply(100, "订单已被接走");
		}
		o.put("state", 2);
		o.put("engineerid", engineer);
		o.put("engineerprocessstate", 2);
		if (o.getString("serviceid") == null && r.get("serviceId") != null) {
			o.put("serviceid", r.get("serviceId"));
		}
		return StubServer.reply(200, "接单成功");
	}

	private JSONObject confirm(StubServer.Request r) {
		Integer action = r.num("action");
		if (action != null && action == 2) {
			return accept(r);
		}
		JSONObject o = r.get("orderid") == null ? null : store.repair(r.get("orderid"));
		if (o == null) {
			return StubServer.reply(100, "订单不存在");
		}
		if (o.getIntValue("state") != 2 || !mine(r, "engineerId", o)) {
			return StubServer.reply(100, "这不是您正在维修的订单");
		}
		if (action == null) {
			return StubServer.reply(100, "未知操作");
		}
		switch (action) {
		case 3:
			o.put("engineerprocessstate", 3);
			return StubServer.reply(200, "已确认取件");
		case 0:
		case 1:
		case -1:
			o.put("state", action == 0 ? 0 : 1);
			o.remove("engineerid");
			o.put("engineerprocessstate", 1);
			o.put("remark", r.get("desc"));
			return StubServer.reply(200, "退单成功");
		default:
			return StubServer.reply(100, "未知操作");
		}
	}

	/** Adds a process item with the uploaded images and sets the process state; isneedcg 1 changes the price. */
	private JSONObject upload(StubServer.Request r) {
		JSONObject order = r.get("orderid") == null ? null : store.order(r.get("orderid"));
		Integer process = r.num("processstate");
		if (order == null || process == null) {
			return StubServer.reply(100, "订单不存在");
		}
		JSONObject o = order.getJSONObject("orderRepair");
		if (o.getIntValue("state") != 2 || !mine(r, "enginnerid", o)) {
			return StubServer.reply(100, "这不是您正在维修的订单");
		}
		JSONObject item = new JSONObject(true);
		item.put("orderid", o.getString("orderId"));
		item.put("processstate", process);
		item.put("descr", r.get("desc"));
		item.put("createtime", System.currentTimeMillis());
		for (int i = 0; i < r.files.size() && i < 9; i++) {
			StubServer.Upload f = r.files.get(i);
			item.put("pic" + (i + 1), store.saveFile(f.filename, f.data));
		}
		int needcg = "1".equals(r.get("isneedcg")) ? 1 : 0;
		item.put("isneedcg", needcg);
		item.put("preprice", o.getFloat("endprice"));
		item.put("cpdesc", r.get("cpdesc"));
		if (needcg == 1) {
			Float price;
			try {
				price = Float.valueOf(r.get("price"));
			} catch (RuntimeException e) {
				return StubServer.reply(100, "请输入正确的价格");
			}
			item.put("cgprice", price);
			o.put("endprice", price);
		}
		if (order.getJSONArray("processItems") == null) {
			order.put("processItems", new JSONArray());
		}
		order.getJSONArray("processItems").add(item);
		o.put("engineerprocessstate", process);
		return StubServer.reply(200, "提交成功");
	}

	/** Process 9; a "wx" order goes to 3 (unpaid, cash not yet taken), a "po" order stays in 2 for its payment QR. */
	private JSONObject repairConfirm(StubServer.Request r) {
		JSONObject order = r.get("orderid") == null ? null : store.order(r.get("orderid"));
		if (order == null) {
			return StubServer.reply(100, "订单不存在");
		}
		JSONObject o = order.getJSONObject("orderRepair");
		if (o.getIntValue("state") != 2 || !mine(r, "userid", o)) {
			return StubServer.reply(100, "这不是您正在维修的订单");
		}
		o.put("engineerprocessstate", 9);
		if (o.getString("orderId").startsWith("wx")) {
			o.put("state", 3);
			JSONObject pay = new JSONObject(true);
			pay.put("orderid", o.getString("orderId"));
			pay.put("paytype", 0);
			pay.put("isPayed", 0);
			pay.put("price", o.getFloat("endprice"));
			order.put("payInfo", pay);
		}
		return StubServer.reply(200, "维修已确认");
	}

	/** Accepts the customer's cancel (process -1): the order ends as 7, 订单已取消. */
	private JSONObject agreeCancel(StubServer.Request r) {
		JSONObject o = r.get("orderid") == null ? null : store.repair(r.get("orderid"));
		if (o == null) {
			return StubServer.reply(100, "订单不存在");
		}
		if (o.getIntValue("engineerprocessstate") != -1 || !mine(r, "userid", o)) {
			return StubServer.reply(100, "用户没有申请取消该订单");
		}
		o.put("state", 7);
		o.put("orderState", "订单已取消");
		o.put("engineerprocessstate", 1);
		return StubServer.reply(200, "已同意取消订单");
	}

	/** Cash received: payInfo.isPayed 1, the order goes on to 4 (unrated). */
	private JSONObject getPay(StubServer.Request r) {
		JSONObject order = r.get("orderid") == null ? null : store.order(r.get("orderid"));
		JSONObject pay = order == null ? null : order.getJSONObject("payInfo");
		if (pay == null || pay.getIntValue("isPayed") == 1 || !mine(r, "userid", order.getJSONObject("orderRepair"))) {
			return StubServer.reply(100, "该订单无需收款");
		}
		pay.put("isPayed", 1);
		order.getJSONObject("orderRepair").put("state", 4);
		return StubServer.reply(200, "已确认收款");
	}

	private JSONObject getPOQRCode(StubServer.Request r) {
		JSONObject o = r.get("orderID") == null ? null : store.repair(r.get("orderID"));
		if (o == null) {
			return StubServer.reply(100, "订单不存在");
		}
		return StubServer.reply(200, store.qrCode("pay-" + o.getString("orderId") + ".png",
				"订单:" + o.getString("orderId") + " 金额:" + o.getFloat("endprice")));
	}

	/** Takes the customer's requested time (reOrderBean.ordertime). */
	private JSONObject confirmOrdertime(StubServer.Request r) {
		JSONObject order = r.get("orderid") == null ? null : store.order(r.get("orderid"));
		JSONObject re = order == null ? null : order.getJSONObject("reOrderBean");
		if (re == null || re.getIntValue("iscomfirm") != 0) {
			return StubServer.reply(300, "没有待确认的预约时间");
		}
		re.put("iscomfirm", 1);
		order.getJSONObject("orderRepair").put("ordertime", re.getString("ordertime"));
		return StubServer.reply(200, "已确认预约时间");
	}

	/** ordertime := the text sent; a pending customer request is settled by it. */
	private JSONObject resetOrderTime(StubServer.Request r) {
		JSONObject order = r.get("orderid") == null ? null : store.order(r.get("orderid"));
		if (order == null || r.get("ordertime") == null) {
			return StubServer.reply(300, "订单不存在");
		}
		order.getJSONObject("orderRepair").put("ordertime", r.get("ordertime"));
		JSONObject re = order.getJSONObject("reOrderBean");
		if (re != null) {
			re.put("iscomfirm", 1);
		}
		return StubServer.reply(200, "预约时间已修改");
	}

	/** Hands the order to another engineer of the same site. */
	private JSONObject redistribute(StubServer.Request r) {
		JSONObject o = r.get("orderid") == null ? null : store.repair(r.get("orderid"));
		JSONObject engineer = r.num("engineerid") == null ? null : store.user(r.num("engineerid"));
		if (o == null || engineer == null) {
			return StubServer.reply(100, "订单或工程师不存在");
		}
		JSONObject old = o.getInteger("engineerid") == null ? null : store.user(o.getInteger("engineerid"));
		if (engineer.getInteger("bindSiteId") == null || old != null && !engineer.getInteger("bindSiteId").equals(old.getInteger("bindSiteId"))) {
			return StubServer.reply(100, "该工程师不属于本网点");
		}
		o.put("engineerid", engineer.getInteger("id"));
		return StubServer.reply(200, "分单成功");
	}

	/** Removes a "po" order nobody has taken (state 1). */
	private JSONObject deletePOrder(StubServer.Request r) {
		JSONObject o = r.get("orderid") == null ? null : store.repair(r.get("orderid"));
		if (o == null || !o.getString("orderId").startsWith("po")) {
			return StubServer.reply(300, "订单不存在");
		}
		if (o.getIntValue("state") != 1) {
			return StubServer.reply(300, "订单已被接单,不能删除");
		}
		store.orders.remove(o.getString("orderId"));
		return StubServer.reply(200, "订单已删除");
	}

	/** Creates a "po" order of the user's site: state 1 in the pool, or state 2 with the named engineer. */
	private JSONObject publishPOrder(StubServer.Request r) {
		for (String key : new String[] { "userid", "serviceid", "contactname", "contactphone", "address", "devicename" }) {
			if (r.get(key) == null) {
				return StubServer.reply(100, "请填写完整的订单信息");
			}
		}
		JSONObject site = r.num("serviceid") == null ? null : store.site(r.num("serviceid"));
		if (site == null || store.user(r.num("userid")) == null) {
			return StubServer.reply(100, "请先绑定网点");
		}
		Integer engineer = r.num("engineerid");
		if (engineer != null && store.user(engineer) == null) {
			return StubServer.reply(100, "工程师不存在");
		}
		JSONObject o = new JSONObject(true);
		o.put("orderId", store.nextOrderId("po"));
		o.put("ordertype", 3);
		o.put("state", engineer == null ? 1 : 2);
		o.put("engineerprocessstate", engineer == null ? 1 : 2);
		o.put("engineerid", engineer);
		o.put("serviceid", String.valueOf(site.getInteger("id")));
		o.put("repairServerName", site.getString("servicename"));
		o.put("province", site.getString("provincename"));
		o.put("city", site.getString("cityname"));
		o.put("contactname", r.get("contactname"));
		o.put("contactphone", r.get("contactphone"));
		o.put("contactaddress", r.get("address"));
		o.put("devicename", r.get("devicename"));
		o.put("des", r.get("desc"));
		o.put("ordertime", r.get("ordertime"));
		o.put("createtime", System.currentTimeMillis());
		JSONObject order = new JSONObject(true);
		order.put("orderRepair", o);
		order.put("sendUserid", r.num("userid"));
		store.orders.put(o.getString("orderId"), order);
		return StubServer.reply(200, o.getString("orderId"));
	}
}
