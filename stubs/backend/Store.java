// Stand-in for the Lucky Day backend (the lottery server can't be had): its state, in memory and
// seeded when made, and the JSON answer of each path, computed from the request, the session user
// and that state. Backend.java serves it over HTTP/HTTPS.
//
// Claim password: a won record is claimed at its business, whose staff key in the business's
// redeem code followed by the record's id ("NO.<id>" on the Gift screen). Seeded redeem codes:
// business 1 "8801", 2 "8802", 3 "8803"; so record 1 (a prize of business 1) has password "88011".
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Store {

	/** One request as the store sees it; newToken is set when the answer opens a session. */
	static final class Call {
		final String path;
		final Map<String, List<String>> params;
		final String token;
		String newToken;

		Call(String path, Map<String, List<String>> params, String token) {
			this.path = path;
			this.params = params;
			this.token = token;
		}

		String one(String name) {
			List<String> values = params.get(name);
			return values == null ? null : values.get(values.size() - 1);
		}

		int num(String name, int def) {
			try {
				return Integer.parseInt(one(name).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	static final class User {
		int id, hasChips, todayBetChips, bettingChips, winningNumber, extensionNumber, batSumNumber;
		String username, mobile, password, weibouId;
		long registerTime;
	}

	static final class Business {
		int id, chips, maxTranspond, todayTransponds, totalTranspond, totalClick;
		String companyName, logoPath, phone, address, uid, weiboId, advContent, redeemCode;
	}

	static final class Prize {
		int id, area, chipsValues, validTime;
		String name, content, pic;
		Business business;
	}

	static final class DailyPrize {
		int id, totalCount, winCount;
		String lotteryType;
		long lotteryTime;
		boolean open;
		Prize prize;
		final List<Record> records = new ArrayList<>();
	}

	/** One chip bet on a daily prize. result: 0 not drawn, 1 lost, 2 won; state: 0, 1 claimed, 2 exchanged. */
	static final class Record {
		int id, result, state;
		long betDate;
		boolean told;
		User user;
		DailyPrize dailyPrize;
	}

	static final class Ad {
		String key, value, link;
		int clicks;
	}

	static final String CITY = "上海";
	static final String[] AREAS = { "", "吃喝", "玩乐", "其他" };
	/** Level n needs LEVEL_CHIPS[n-1] chips bet in all and may bet MAX_BET[n-1] chips a day. */
	static final int[] LEVEL_CHIPS = { 0, 100, 300, 1000, 3000 };
	static final int[] MAX_BET = { 20, 30, 50, 80, 120 };
	static final int NEW_USER_CHIPS = 100;
	static final int PAGE_SIZE = 10;

	final List<User> users = new ArrayList<>();
	final List<Business> businesses = new ArrayList<>();
	final List<DailyPrize> dailyPrizes = new ArrayList<>();
	final List<Record> records = new ArrayList<>();
	final List<Ad> ads = new ArrayList<>();
	final Map<String, User> sessions = new LinkedHashMap<>();
	final Random random = new Random(1);
	String adPath, recommendation;
	LocalDate day = LocalDate.now();

	Store() {
		long now = System.currentTimeMillis();
		User lucky = user("Lucky", "13800000001", "123456", "1000000002", 500, now - 30L * 86400000);
		lucky.bettingChips = 150;
		lucky.todayBetChips = 6;
		User star = user("Star", "13800000002", "123456", "1000000003", 80, now - 7L * 86400000);
		star.bettingChips = 40;
		star.todayBetChips = 3;

		Business cafe = business("幸运咖啡馆", "021-60000001", "上海市黄浦区南京东路100号", "8801", 10, 50,
				"幸运咖啡馆新品上市，转发本微博并@两位好友，即送筹码，快来试试手气！");
		Business ktv = business("幸运KTV", "021-60000002", "上海市徐汇区淮海中路200号", "8802", 15, 30,
				"幸运KTV周末欢唱季，转发本微博并@两位好友，即送筹码！");
		Business mall = business("幸运商场", "021-60000003", "上海市静安区南京西路300号", "8803", 20, 20,
				"幸运商场店庆大酬宾，转发本微博并@两位好友，即送筹码！");

		DailyPrize tea = count(prize(cafe, 1, "双人下午茶套餐", "双人份下午茶：两杯咖啡加一份蛋糕拼盘", "1.png:2.png", 50, 7),
				20, 2);
		DailyPrize latte = time(prize(cafe, 1, "拿铁咖啡券", "任意门店可用的中杯拿铁一杯", "1.png", 20, 7),
				now + 3 * 3600000L, 3);
		DailyPrize songs = count(prize(ktv, 2, "KTV欢唱三小时", "中包欢唱三小时，含果盘一份", "1.png:2.png:3.png", 60, 14),
				30, 3);
		DailyPrize fruit = time(prize(ktv, 2, "KTV果盘券", "KTV包厢果盘一份", "1.png", 40, 7),
				now - 3600000L, 4);
		DailyPrize card = count(prize(mall, 2, "购物卡100元", "幸运商场全场通用购物卡，面值100元", "1.png", 30, 30),
				10, 1);
		time(prize(mall, 2, "精美雨伞", "幸运商场定制折叠雨伞一把", "", 25, 30), now + 1800000L, 2);

		// No prize in area 3 ("other") today: that area answers an empty list.
		// Earlier bets: the draw of "tea" is full and opened, "fruit" is past its time and opened.
		List<Record> luckyTea = bet(lucky, tea, 12, now - 5 * 3600000L);
		List<Record> starTea = bet(star, tea, 8, now - 4 * 3600000L);
		bet(star, latte, 3, now - 3 * 3600000L);
		bet(lucky, songs, 4, now - 3 * 3600000L);
		bet(star, songs, 6, now - 2 * 3600000L);
		List<Record> luckyFruit = bet(lucky, fruit, 6, now - 6 * 3600000L);
		List<Record> starFruit = bet(star, fruit, 4, now - 6 * 3600000L);
		opened(tea, now - 4 * 3600000L, luckyTea.get(0), starTea.get(0));
		opened(fruit, fruit.lotteryTime, luckyFruit.get(0), luckyFruit.get(1), luckyFruit.get(2), starFruit.get(0));
		luckyFruit.get(0).state = 1;
		luckyFruit.get(0).told = true;
		luckyFruit.get(1).state = 2;
		luckyFruit.get(1).told = true;

		adPath = "content/ad/";
		ad("ad1", "ad1.png", "http://www.adhost.example/business/1");
		ad("ad2", "ad2.png", "http://www.adhost.example/business/2");
		ad("ad3", "ad3.png", "http://www.adhost.example/business/3");
		recommendation = "今日推荐：" + mall.companyName + "的" + card.prize.name + "限额" + card.totalCount
				+ "注，投满即开奖；" + cafe.companyName + "的" + tea.prize.name + "已经开奖，快去看看今日中奖名单吧！";
	}

	// ---- seed helpers

	private User user(String username, String mobile, String password, String weibouId, int chips, long registerTime) {
		User u = new User();
		u.id = users.size() + 1;
		u.username = username;
		u.mobile = mobile;
		u.password = password;
		u.weibouId = weibouId;
		u.hasChips = chips;
		u.registerTime = registerTime;
		users.add(u);
		return u;
	}

	private Business business(String name, String phone, String address, String redeemCode, int chips, int maxTranspond,
			String advContent) {
		Business b = new Business();
		b.id = businesses.size() + 1;
		b.companyName = name;
		b.logoPath = "content/logo/" + b.id + ".png";
		b.phone = phone;
		b.address = address;
		b.uid = String.valueOf(2000000000L + b.id);
		b.weiboId = String.valueOf(3000000000L + b.id);
		b.advContent = advContent;
		b.redeemCode = redeemCode;
		b.chips = chips;
		b.maxTranspond = maxTranspond;
		businesses.add(b);
		return b;
	}

	private Prize prize(Business b, int area, String name, String content, String pic, int chipsValues, int validTime) {
		Prize p = new Prize();
		p.id = dailyPrizes.size() + 1;
		p.business = b;
		p.area = area;
		p.name = name;
		p.content = content;
		p.pic = pic;
		p.chipsValues = chipsValues;
		p.validTime = validTime;
		return p;
	}

	private DailyPrize count(Prize p, int totalCount, int winCount) {
		DailyPrize d = time(p, 0, winCount);
		d.lotteryType = "count";
		d.totalCount = totalCount;
		return d;
	}

	private DailyPrize time(Prize p, long lotteryTime, int winCount) {
		DailyPrize d = new DailyPrize();
		d.id = dailyPrizes.size() + 1;
		d.prize = p;
		d.lotteryType = "time";
		d.lotteryTime = lotteryTime;
		d.winCount = winCount;
		dailyPrizes.add(d);
		return d;
	}

	private List<Record> bet(User u, DailyPrize d, int n, long when) {
		List<Record> made = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			Record r = new Record();
			r.id = records.size() + 1;
			r.user = u;
			r.dailyPrize = d;
			r.betDate = when;
			records.add(r);
			d.records.add(r);
			made.add(r);
		}
		return made;
	}

	private void opened(DailyPrize d, long when, Record... winners) {
		for (Record r : d.records) {
			r.result = 1;
		}
		for (Record r : winners) {
			r.result = 2;
			r.user.winningNumber++;
		}
		d.open = true;
		d.lotteryTime = when;
	}

	private void ad(String key, String value, String link) {
		Ad a = new Ad();
		a.key = key;
		a.value = value;
		a.link = link;
		ads.add(a);
	}

	// ---- rules

	static int level(User u) {
		int level = 1;
		while (level < LEVEL_CHIPS.length && u.bettingChips >= LEVEL_CHIPS[level]) {
			level++;
		}
		return level;
	}

	static int toDayHas(User u) {
		return Math.max(0, MAX_BET[level(u) - 1] - u.todayBetChips);
	}

	static String password(Record r) {
		return r.dailyPrize.prize.business.redeemCode + r.id;
	}

	/** Picks winCount of the bets at random as won, the rest lost, and opens the draw. */
	void draw(DailyPrize d, long now) {
		List<Record> pool = new ArrayList<>(d.records);
		Collections.shuffle(pool, random);
		for (int i = 0; i < pool.size(); i++) {
			Record r = pool.get(i);
			r.result = i < d.winCount ? 2 : 1;
			if (r.result == 2) {
				r.user.winningNumber++;
			}
		}
		d.open = true;
		if ("count".equals(d.lotteryType)) {
			d.lotteryTime = now;
		}
	}

	/** A new day clears today's counters; countdown draws whose time has passed are drawn. */
	private void catchUp(long now) {
		if (!LocalDate.now().equals(day)) {
			day = LocalDate.now();
			for (User u : users) {
				u.todayBetChips = 0;
			}
			for (Business b : businesses) {
				b.todayTransponds = 0;
			}
		}
		for (DailyPrize d : dailyPrizes) {
			if (!d.open && !"count".equals(d.lotteryType) && d.lotteryTime <= now) {
				draw(d, now);
			}
		}
	}

	// ---- answers

	/** The answer of a path: a Map (JSON) or a String (text); null for a path it doesn't know. */
	Object answer(Call c) {
		long now = System.currentTimeMillis();
		catchUp(now);
		User u = c.token == null ? null : sessions.get(c.token);
		switch (c.path) {
		case "user/login":
			return login(c);
		case "user/regist":
			return regist(c, now);
		case "user/mbLogin":
			return mbLogin(c, now);
		case "user/bindBlog":
			return bindBlog(c, u);
		case "info/index":
			return index(c);
		case "info/adClick":
			return adClick(c);
		case "prize/prizeDetails":
			return prizeDetails(c);
		case "prize/bat":
			return bat(c, u, now);
		case "bet/myBet":
			return myBet(c, u);
		case "prize/lottery":
			return lottery(c, u);
		case "bet/exchange":
			return exchange(c, u);
		case "info/rankingList":
			return rankingList(u);
		case "info/todaywin":
			return todaywin();
		case "transpond/info":
			return transpondInfo();
		case "transpond/transpond":
			return transpond(c, u);
		case "push/info":
			return pushInfo(u);
		case "info/todayNew":
			return todayNew();
		default:
			return null;
		}
	}

	private Map<String, Object> signIn(Call c, User u, Object status) {
		c.newToken = UUID.randomUUID().toString();
		sessions.put(c.newToken, u);
		return obj("status", status, "msg", "success", "user", user(u), "userDetail", detail(u));
	}

	private Object login(Call c) {
		String mobile = c.one("mobile"), password = c.one("password");
		if (blank(mobile) || blank(password)) {
			return obj("status", "0", "msg", "username_or_password_is_invalid");
		}
		User u = byMobile(mobile.trim());
		if (u == null) {
			return obj("status", "0", "msg", "user_error");
		}
		if (!password.equals(u.password)) {
			return obj("status", "0", "msg", "password_error");
		}
		return signIn(c, u, "1");
	}

	private Object regist(Call c, long now) {
		String nickname = c.one("nickname"), mobile = c.one("mobile"), password = c.one("password");
		if (blank(nickname) || blank(mobile) || blank(password)) {
			return obj("status", "0", "msg", "username_or_password_is_invalid");
		}
		if (byMobile(mobile.trim()) != null) {
			return obj("status", "0", "msg", "imsi_has_used");
		}
		return signIn(c, user(nickname.trim(), mobile.trim(), password, null, NEW_USER_CHIPS, now), "1");
	}

	private Object mbLogin(Call c, long now) {
		String name = c.one("weiboName"), uid = c.one("weiboId");
		if (blank(uid)) {
			return obj("status", 0, "msg", "user_error");
		}
		for (User u : users) {
			if (uid.equals(u.weibouId)) {
				return signIn(c, u, 1);
			}
		}
		return signIn(c, user(blank(name) ? uid : name, null, null, uid, NEW_USER_CHIPS, now), 2);
	}

	private Object bindBlog(Call c, User u) {
		String uid = c.one("weibouId");
		if (u == null) {
			return obj("state", 0, "msg", "please_login");
		}
		if (blank(uid)) {
			return obj("state", 0, "msg", "data_erro");
		}
		for (User other : users) {
			if (other != u && uid.equals(other.weibouId)) {
				return obj("state", 0, "msg", "user_error");
			}
		}
		u.weibouId = uid;
		return obj("state", 1, "msg", "success", "userDetail", detail(u));
	}

	private Object index(Call c) {
		int type = c.num("type", 0), page = Math.max(1, c.num("page", 1)), size = Math.max(1, c.num("pagesize", PAGE_SIZE));
		List<DailyPrize> found = new ArrayList<>();
		for (DailyPrize d : dailyPrizes) {
			if (type == 0 || d.prize.area == type) {
				found.add(d);
			}
		}
		List<Object> list = new ArrayList<>();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			list.add(prize(found.get(i)));
		}
		Map<String, Object> home = obj("path", adPath, "recommendation", obj("value", recommendation),
				"pagination", obj("list", list, "totalCount", found.size(), "page", page, "pageSize", size));
		for (int i = 0; i < 5; i++) {
			home.put("image" + (i + 1), i < ads.size() ? ad(ads.get(i)) : null);
		}
		return home;
	}

	/** Counts a click: key=&lt;ad key&gt;, or a business by bussinssId=&lt;id&gt; (or bussinssId&lt;id&gt;). */
	private Object adClick(Call c) {
		int counted = 0;
		for (Ad a : ads) {
			if (a.key.equals(c.one("key"))) {
				a.clicks++;
				counted++;
			}
		}
		for (String name : c.params.keySet()) {
			if (name.startsWith("bussinssId")) {
				String id = name.length() > "bussinssId".length() ? name.substring("bussinssId".length()) : c.one(name);
				for (Business b : businesses) {
					if (String.valueOf(b.id).equals(id.trim())) {
						b.totalClick++;
						counted++;
					}
				}
			}
		}
		return obj("state", counted > 0 ? 1 : 0);
	}

	private Object prizeDetails(Call c) {
		DailyPrize d = dailyPrize(c.num("prizeid", 0));
		if (d == null) {
			return obj("msg", "data_erro");
		}
		return obj("dailyPrize", prize(d), "betCount", d.records.size(), "betPeople", people(d));
	}

	private Object bat(Call c, User u, long now) {
		DailyPrize d = dailyPrize(c.num("prizeid", 0));
		int n = c.num("betCount", 0);
		if (u == null) {
			return obj("status", 0, "msg", "please_login");
		}
		if (d == null || n < 1) {
			return obj("status", 0, "msg", "data_erro");
		}
		if (d.open) {
			return obj("status", 0, "msg", "prize_has_open");
		}
		if (n > toDayHas(u)) {
			return obj("status", 0, "msg", "today_chips_not_enough");
		}
		if (n > u.hasChips) {
			return obj("status", 0, "msg", "chips_not_enough");
		}
		boolean count = "count".equals(d.lotteryType);
		if (count && d.records.size() + n > d.totalCount) {
			return obj("status", 0, "msg", "has_full");
		}
		bet(u, d, n, now);
		u.hasChips -= n;
		u.todayBetChips += n;
		u.bettingChips += n;
		u.batSumNumber++;
		if (count && d.records.size() >= d.totalCount) {
			draw(d, now);
		}
		return obj("status", 1, "msg", d.open ? "prize_open" : "success", "userrDetail", detail(u),
				"count", d.records.size(), "betCount", d.records.size(), "betPeople", people(d));
	}

	/** The session user's bets, one row per daily prize, latest first. */
	private Object myBet(Call c, User u) {
		if (u == null) {
			return obj("msg", "please_login");
		}
		Map<DailyPrize, List<Record>> rows = new LinkedHashMap<>();
		for (int i = records.size() - 1; i >= 0; i--) {
			Record r = records.get(i);
			if (r.user == u) {
				rows.computeIfAbsent(r.dailyPrize, k -> new ArrayList<>()).add(r);
			}
		}
		List<Object> page = new ArrayList<>();
		int from = (Math.max(1, c.num("page", 1)) - 1) * PAGE_SIZE, i = 0;
		for (Map.Entry<DailyPrize, List<Record>> row : rows.entrySet()) {
			if (i++ >= from && page.size() < PAGE_SIZE) {
				page.add(betRecord(row.getKey(), row.getValue()));
			}
		}
		return obj("dateMap", page, "info", detail(u), "totalCount", rows.size());
	}

	private Object lottery(Call c, User u) {
		Record r = record(c.num("betRecordId", 0));
		if (u == null || r == null || r.user != u) {
			return obj("state", 0, "msg", "user_error");
		}
		if (r.result != 2 || r.state != 0) {
			return obj("state", 0, "msg", "state_error");
		}
		if (!password(r).equals(c.one("password") == null ? null : c.one("password").trim())) {
			return obj("state", 0, "msg", "password_error");
		}
		r.state = 1;
		r.told = true;
		return obj("state", 1, "msg", "success");
	}

	/** Exchanges each won, unclaimed record given (betRecordId, one or more, or comma-separated) for its prize's chipsValues. */
	private Object exchange(Call c, User u) {
		List<String> ids = c.params.get("betRecordId");
		if (u == null || ids == null) {
			return obj("state", 0, "msg", "user_error");
		}
		List<Record> chosen = new ArrayList<>();
		for (String id : String.join(",", ids).split(",")) {
			Record r;
			try {
				r = record(Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
				r = null;
			}
			if (r == null || r.user != u || r.result != 2 || r.state != 0 || chosen.contains(r)) {
				return obj("state", 0, "msg", "state_error");
			}
			chosen.add(r);
		}
		for (Record r : chosen) {
			r.state = 2;
			r.told = true;
			u.hasChips += r.dailyPrize.prize.chipsValues;
		}
		return obj("state", 1, "msg", "success", "userDetail", detail(u));
	}

	private Object rankingList(User me) {
		List<User> wealth = new ArrayList<>(users), bets = new ArrayList<>(users);
		wealth.sort(Comparator.comparingInt((User u) -> -u.hasChips).thenComparingInt(u -> u.id));
		bets.sort(Comparator.comparingInt((User u) -> -u.bettingChips).thenComparingInt(u -> u.id));
		List<Object> wealthRank = new ArrayList<>(), batRank = new ArrayList<>();
		for (int i = 0; i < Math.min(20, users.size()); i++) {
			wealthRank.add(ranked(wealth.get(i)));
			batRank.add(ranked(bets.get(i)));
		}
		return obj("wealthRank", wealthRank, "batRank", batRank, "myRank", me == null ? null : ranked(me));
	}

	/** Opened draws that have winners, by area, each with its winners' won and bet counts. */
	private Object todaywin() {
		Map<String, Object> byArea = obj();
		String[] keys = { null, "chihe", "wanle", "qita" };
		for (int area = 1; area < keys.length; area++) {
			List<Object> prizes = new ArrayList<>();
			for (DailyPrize d : dailyPrizes) {
				if (d.prize.area != area || !d.open) {
					continue;
				}
				Map<User, int[]> counts = new LinkedHashMap<>();
				for (Record r : d.records) {
					int[] wonAndBet = counts.computeIfAbsent(r.user, k -> new int[2]);
					wonAndBet[0] += r.result == 2 ? 1 : 0;
					wonAndBet[1]++;
				}
				List<Object> winners = new ArrayList<>();
				for (Map.Entry<User, int[]> e : counts.entrySet()) {
					if (e.getValue()[0] > 0) {
						Map<String, Object> user = user(e.getKey());
						user.put("userDetail", detail(e.getKey()));
						winners.add(obj("user", user, "winNum", e.getValue()[0], "betCount", e.getValue()[1]));
					}
				}
				if (!winners.isEmpty()) {
					prizes.add(obj("prizeInfo", prize(d), "userList", winners));
				}
			}
			byArea.put(keys[area], prizes);
		}
		return byArea;
	}

	private Object transpondInfo() {
		List<Object> list = new ArrayList<>();
		for (Business b : businesses) {
			list.add(business(b));
		}
		return obj("userBusiness", list);
	}

	/** A repost of the business's post: credits its chips to the user, up to maxTranspond a day per business. */
	private Object transpond(Call c, User u) {
		Business b = null;
		for (Business each : businesses) {
			if (each.id == c.num("businessId", 0)) {
				b = each;
			}
		}
		if (u == null) {
			return obj("state", 0, "msg", "please_login");
		}
		if (b == null) {
			return obj("state", 0, "msg", "data_erro");
		}
		if (b.todayTransponds >= b.maxTranspond) {
			return obj("state", 0, "msg", "To_achieve_the_maximum");
		}
		b.todayTransponds++;
		b.totalTranspond++;
		u.hasChips += b.chips;
		u.extensionNumber++;
		return obj("state", 1, "msg", "success", "userDetail", detail(u));
	}

	/** How many won records the session user has not been told of yet; they count as told after this. */
	private Object pushInfo(User u) {
		int winCount = 0;
		for (Record r : records) {
			if (r.user == u && r.result == 2 && !r.told) {
				r.told = true;
				winCount++;
			}
		}
		return obj("winCount", winCount);
	}

	/** Today's draws still taking bets, as text: "business·prize、…". */
	private Object todayNew() {
		List<String> names = new ArrayList<>();
		for (DailyPrize d : dailyPrizes) {
			if (!d.open) {
				names.add(d.prize.business.companyName + "·" + d.prize.name);
			}
		}
		return String.join("、", names);
	}

	// ---- JSON views

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static Map<String, Object> user(User u) {
		return obj("id", u.id, "username", u.username, "registerTime", u.registerTime);
	}

	static Map<String, Object> detail(User u) {
		return obj("id", u.id, "level", level(u), "hasChips", u.hasChips, "toDayHas", toDayHas(u),
				"todayBetChips", u.todayBetChips, "bettingChips", u.bettingChips, "winningNumber", u.winningNumber,
				"extensionNumber", u.extensionNumber, "batSumNumber", u.batSumNumber, "weibouId", u.weibouId);
	}

	static Map<String, Object> ranked(User u) {
		Map<String, Object> m = detail(u);
		m.put("user", user(u));
		return m;
	}

	static Map<String, Object> business(Business b) {
		return obj("id", b.id, "uid", b.uid, "weiboId", b.weiboId, "companyName", b.companyName, "logoPath", b.logoPath,
				"phone", b.phone, "address", b.address, "advContent", b.advContent,
				"businessDetail", obj("id", b.id, "chips", b.chips, "todayTransponds", b.todayTransponds,
						"maxTranspond", b.maxTranspond, "totalTranspond", b.totalTranspond, "totalClick", b.totalClick));
	}

	static Map<String, Object> prize(DailyPrize d) {
		Prize p = d.prize;
		return obj("id", d.id, "lotteryType", d.lotteryType, "lotteryTime", d.lotteryTime,
				"totalCount", d.totalCount, "betCount", d.records.size(), "betPeople", people(d), "winCount", d.winCount,
				"open", d.open,
				"prize", obj("id", p.id, "name", p.name, "content", p.content, "city", CITY, "type", AREAS[p.area],
						"pic", p.pic, "chipsValues", p.chipsValues, "validTime", p.validTime,
						"userBusiness", business(p.business)));
	}

	static Map<String, Object> ad(Ad a) {
		return obj("key", a.key, "value", a.value, "link", a.link);
	}

	/** One row of bet/myBet: a user's bets on one daily prize and where its won records stand. */
	static Map<String, Object> betRecord(DailyPrize d, List<Record> bets) {
		int pending = 0, won = 0;
		List<Integer> claimable = new ArrayList<>(), exchanged = new ArrayList<>(), claimed = new ArrayList<>();
		long last = 0;
		for (Record r : bets) {
			pending += r.result == 0 ? 1 : 0;
			last = Math.max(last, r.betDate);
			if (r.result == 2) {
				won++;
				(r.state == 0 ? claimable : r.state == 1 ? claimed : exchanged).add(r.id);
			}
		}
		return obj("prizeInfo", prize(d), "betCount", bets.size(), "betDate", last, "result_0", pending,
				"result_1", bets.size() - pending - won, "result_2", won, "winRecordIds", claimable,
				"hasexChangeRecordIds", exchanged, "hasCashRecordIds", claimed);
	}

	// ---- lookups

	static int people(DailyPrize d) {
		LinkedHashSet<User> people = new LinkedHashSet<>();
		for (Record r : d.records) {
			people.add(r.user);
		}
		return people.size();
	}

	private User byMobile(String mobile) {
		for (User u : users) {
			if (mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	private DailyPrize dailyPrize(int id) {
		return id >= 1 && id <= dailyPrizes.size() ? dailyPrizes.get(id - 1) : null;
	}

	private Record record(int id) {
		return id >= 1 && id <= records.size() ? records.get(id - 1) : null;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
