/*
 * StandInServer: a small stand-in for the jiejing app's company backend, which can't be had.
 * It serves only the endpoints the app calls (the list is in routes below), under /api/, and the
 * pictures of the pic/ folder beside its data file under /api/pic/. It keeps its data in memory,
 * loads it at start from one plain data file (data.txt; its header explains the format), applies
 * the POSTs to that copy and computes every reply from the data and the request: filters, pages,
 * counts and sums. Plain JDK (com.sun.net.httpserver), no libraries; it binds loopback only.
 *
 * Run:  java stubs/server/standin/StandInServer.java [port] [dataFile]   (8080, stubs/server/data.txt)
 * The app keeps its URL https://server.example/api/ and reaches the stand-in as its HTTPS proxy
 * (https.proxyHost=127.0.0.1, https.proxyPort=<port>): the port answers the proxy's CONNECT and
 * joins it to the stand-in's HTTPS server, whose certificate for server.example the JDK's keytool
 * makes at start; the app trusts it through trustStore() (javax.net.ssl.trustStore, password
 * "standin"), tests through tls(). Replies are routed on the path only. Tests start it in their JVM with start(0, path)
 * and read port().
 *
 * Reply: one JSON object, code "1" on success, else "0" with msg (shown to the user as a toast).
 * Lists are pages of PAGE_SIZE rows where the request has a PageIndex.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
	static final int PAGE_SIZE = 5;
	static final String PIC_URL = "https://server.example/api/pic/";
	static final char[] STORE_PASSWORD = "standin".toCharArray();
	static Path trustStore;
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");
	static final String MEMBER = "会员", POTENTIAL = "潜在客户";
	/** Payment methods as the data file names them, and their keys in the earning reports. */
	static final String[][] METHODS = { { "银行卡", "BankCard" }, { "现金", "Cash" },
			{ "转账", "TransferMoney" }, { "支票", "ChequeMoney" } };

	// ---------------------------------------------------------------- the data
	record Company(String code, String pwd, String name) {}
	record Shop(String id, String company, String city, String name) {}
	record Dept(String id, String shop, String name) {}
	record Emp(String id, String dept, String name, String pwd, String job, List<String> shops) {}
	/** A member customer, or a potential one (with rank, intention and the day it was entered). */
	record Customer(String id, String shop, String name, String sex, String mobile, String sales,
			String recName, String recTel, String rank, String intention, LocalDate created, boolean potential) {
		String type() {
			return potential ? POTENTIAL : MEMBER;
		}
	}
	record Card(String id, String customer, String type, String state, String price, String quanyi,
			String surplus, LocalDate opened, LocalDate expires, LocalDateTime operated) {}
	record Follow(String id, String customer, String operator, String operatorName, LocalDateTime created,
			LocalDate next, LocalDate planned, LocalDate actual, LocalDate toBuy, String result) {}
	record Order(String id, String shop, String emp, LocalDate day, LocalTime start, LocalTime end,
			String project, double price, String useState, String pic) {}
	record Booked(String order, String card, String pic) {}
	record Pay(String shop, LocalDate day, String venue, String type, String method, double amount) {}
	record Sale(String emp, LocalDate day, String card, String kind, double amount) {}
	record Target(String emp, YearMonth month, double amount) {}
	record Period(String label, LocalDate from, LocalDate to) {
		boolean has(LocalDate d) {
			return d != null && !d.isBefore(from) && !d.isAfter(to);
		}
	}

	/** A request that can't be served: its text goes back as msg with code "0". */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg);
		}
	}

	final List<Company> companies = new ArrayList<>();
	final List<Shop> shops = new ArrayList<>();
	final List<Dept> depts = new ArrayList<>();
	final List<Emp> emps = new ArrayList<>();
	final List<Customer> customers = new ArrayList<>();
	final List<Card> cards = new ArrayList<>();
	final List<Follow> follows = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Booked> booked = new ArrayList<>();
	final List<Pay> pays = new ArrayList<>();
	final List<Sale> sales = new ArrayList<>();
	final List<Target> targets = new ArrayList<>();
	final Path picDir;
	final Map<String, Function<Req, Map<String, Object>>> routes = new LinkedHashMap<>();
	HttpServer http;
	ServerSocket proxy;
	boolean verbose;

	StandInServer(Path data) throws IOException {
		picDir = data.toAbsolutePath().getParent().resolve("pic").normalize();
		LocalDate today = LocalDate.now();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			try {
				load(line.split("\\|", -1), today);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(data + ": bad line: " + line, e);
			}
		}
		routes.put("BasicInfo/PostCheckCustomerCode", this::checkCustomerCode);
		routes.put("BasicInfo/GetShopInfo", this::shopInfo);
		routes.put("BasicInfo/GetDepartmentInfo", this::departmentInfo);
		routes.put("BasicInfo/GetEmployeeInfo", this::employeeInfo);
		routes.put("User/PostUserLogin", this::userLogin);
		routes.put("User/GetUserShop", this::userShop);
		routes.put("My/GetMyCount", this::myCount);
		routes.put("My/GetCustomerList", this::customerList);
		routes.put("My/GetCustomerOrder", this::customerOrder);
		routes.put("My/GetOrderDetail", this::orderDetail);
		routes.put("My/GetFollowList", this::followList);
		routes.put("My/PostAddFollow", this::addFollow);
		routes.put("Customers/GetSearchCustomer", this::searchCustomer);
		routes.put("Customers/GetMemberCardInfo", this::memberCardInfo);
		routes.put("Customers/GetCustomerFollow", this::followList);
		routes.put("Customers/PostAddCustomerFollow", this::addFollow);
		routes.put("PotentialCustomer/GetSearchPotential", this::searchPotential);
		routes.put("PotentialCustomer/PostAddPotential", this::addPotential);
		routes.put("PotentialCustomer/PostUpdatePotential", this::updatePotential);
		routes.put("PotentialCustomer/GetPotentialFollow", this::followList);
		routes.put("PotentialCustomer/PostAddPotentialFollow", this::addFollow);
		routes.put("BehaviorReport/GetVisitReport", r -> behaviorReport(r, true));
		routes.put("BehaviorReport/GetFollowUpReport", r -> behaviorReport(r, false));
		routes.put("OperateReport/GetExploitReport", this::exploitReport);
		routes.put("OperateReport/GetComparisonReport", this::comparisonReport);
		routes.put("EarningReport/GetBusinesDayReport", this::businesDayReport);
		routes.put("EarningReport/GetCashDayReport", this::cashDayReport);
		routes.put("EarningReport/GetCashDetailReport", this::cashDetailReport);
		routes.put("EarningReport/GetSaleResultsReport", this::saleResultsReport);
		routes.put("EarningReport/GetSalePerformanceReport", this::salePerformanceReport);
	}

	private void load(String[] f, LocalDate t) {
		switch (f[0]) {
		case "company" -> companies.add(new Company(f[1], f[2], f[3]));
		case "shop" -> shops.add(new Shop(f[1], f[2], f[3], f[4]));
		case "dept" -> depts.add(new Dept(f[1], f[2], f[3]));
		case "emp" -> emps.add(new Emp(f[1], f[2], f[3], f[4], f[5], List.of(f[6].split(","))));
		case "member" -> customers.add(new Customer(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], "", "", null, false));
		case "potential" -> customers.add(new Customer(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10],
				day(f[11], t), true));
		case "card" -> cards.add(new Card(f[1], f[2], f[3], f[4], f[5], f[6], f[7], day(f[8], t), day(f[9], t),
				stamp(f[10], t)));
		case "follow" -> follows.add(new Follow("F" + (follows.size() + 1), f[1], f[2],
				Objects.requireNonNull(emp(f[2]), "operator").name(), stamp(f[3], t), day(f[4], t), day(f[5], t),
				day(f[6], t), day(f[7], t), f[8]));
		case "order" -> orders.add(new Order(f[1], f[2], f[3], day(f[4], t), LocalTime.parse(f[5]),
				LocalTime.parse(f[6]), f[7], Double.parseDouble(f[8]), f[9], f[10]));
		case "booked" -> booked.add(new Booked(f[1], f[2], f[3]));
		case "pay" -> pays.add(new Pay(f[1], day(f[2], t), f[3], f[4], f[5], Double.parseDouble(f[6])));
		case "sale" -> sales.add(new Sale(f[1], day(f[2], t), f[3], f[4], Double.parseDouble(f[5])));
		case "target" -> targets.add(new Target(f[1], month(f[2], t), Double.parseDouble(f[3])));
		default -> throw new IllegalArgumentException("unknown table " + f[0]);
		}
	}

	/** A date of the data file: t+N / t-N (today ± N days), m+0/DD, m-1/DD (a day of this or the
	 * previous month, capped at its last day), or yyyy-MM-dd; empty = none. */
	static LocalDate day(String s, LocalDate today) {
		s = s.trim();
		if (s.isEmpty()) {
			return null;
		} else if (s.startsWith("t")) {
			return today.plusDays(Integer.parseInt(s.substring(1)));
		} else if (s.startsWith("m")) {
			String[] p = s.substring(1).split("/");
			YearMonth m = month("m" + p[0], today);
			return m.atDay(Math.min(Integer.parseInt(p[1]), m.lengthOfMonth()));
		}
		return LocalDate.parse(s);
	}

	/** A date with an optional time after a space: "t-1 16:20". */
	static LocalDateTime stamp(String s, LocalDate today) {
		String[] p = s.trim().split(" ");
		return day(p[0], today).atTime(p.length > 1 ? LocalTime.parse(p[1]) : LocalTime.MIDNIGHT);
	}

	/** A month of the data file: m+0, m-1, or yyyy-MM. */
	static YearMonth month(String s, LocalDate today) {
		return s.startsWith("m") ? YearMonth.from(today).plusMonths(Integer.parseInt(s.substring(1)))
				: YearMonth.parse(s);
	}

	// ---------------------------------------------------------------- lookups
	static <T> T find(Collection<T> items, Predicate<T> p) {
		return items.stream().filter(p).findFirst().orElse(null);
	}

	static <T> long count(Collection<T> items, Predicate<T> p) {
		return items.stream().filter(p).count();
	}

	static <T> double sum(Collection<T> items, Predicate<T> p, ToDoubleFunction<T> value) {
		return items.stream().filter(p).mapToDouble(value).sum();
	}

	static <T> long distinct(Collection<T> items, Predicate<T> p, Function<T, ?> key) {
		return items.stream().filter(p).map(key).distinct().count();
	}

	static <T> List<T> filter(Collection<T> items, Predicate<T> p) {
		return items.stream().filter(p).toList();
	}

	/** Items grouped by a key, in the order the keys first appear. */
	static <T> Map<String, List<T>> group(Collection<T> items, Function<T, String> key) {
		Map<String, List<T>> groups = new LinkedHashMap<>();
		for (T item : items) {
			groups.computeIfAbsent(key.apply(item), k -> new ArrayList<>()).add(item);
		}
		return groups;
	}

	Shop shop(String id) {
		return find(shops, s -> s.id().equals(id));
	}

	Dept dept(String id) {
		return find(depts, d -> d.id().equals(id));
	}

	Emp emp(String id) {
		return find(emps, e -> e.id().equals(id));
	}

	Customer customer(String id) {
		return find(customers, c -> c.id().equals(id));
	}

	Card card(String id) {
		return find(cards, k -> k.id().equals(id));
	}

	String shopOf(Emp e) {
		return dept(e.dept()).shop();
	}

	String companyOf(String shopId) {
		Shop s = shop(shopId);
		return s == null ? "" : s.company();
	}

	/** The customer who owns the card a sale or booking is about. */
	String owner(String cardId) {
		return card(cardId).customer();
	}

	List<Emp> shopEmps(Shop shop) {
		return filter(emps, e -> shopOf(e).equals(shop.id()));
	}

	/** The sales made by employees of the shop. */
	List<Sale> shopSales(Shop shop) {
		return filter(sales, s -> shopOf(emp(s.emp())).equals(shop.id()));
	}

	/** The follow-ups of the shop's customers. */
	List<Follow> shopFollows(Shop shop) {
		return filter(follows, f -> customer(f.customer()).shop().equals(shop.id()));
	}

	boolean hasFollow(String customerId, Predicate<Follow> p) {
		return follows.stream().anyMatch(f -> f.customer().equals(customerId) && p.test(f));
	}

	List<Booked> bookedOn(Order o) {
		return filter(booked, b -> b.order().equals(o.id()));
	}

	/** The request: its parameters and what they name. */
	final class Req {
		final Map<String, String> args;

		Req(Map<String, String> args) {
			this.args = args;
		}

		/** A parameter, trimmed; missing or the text "null" give "". */
		String arg(String key) {
			String v = args.getOrDefault(key, "").trim();
			return v.equals("null") ? "" : v;
		}

		Company company() {
			String code = arg("CustomerCode");
			Company c = find(companies, x -> x.code().equals(code));
			if (c == null) {
				throw new Fail(code.isEmpty() ? "客户代码不能为空" : "客户代码不存在：" + code);
			}
			return c;
		}

		/** The logged-in user (User_ID, in reports UserID) when it is an employee of the company;
		 * null (empty or unknown) stands for all of the company's data. */
		Emp user() {
			Emp e = emp(arg("User_ID").isEmpty() ? arg("UserID") : arg("User_ID"));
			return e != null && companyOf(shopOf(e)).equals(company().code()) ? e : null;
		}

		Shop shop() {
			Shop s = StandInServer.this.shop(arg("ShopID"));
			if (s == null || !s.company().equals(company().code())) {
				throw new Fail(arg("ShopID").isEmpty() ? "请选择门店" : "门店不存在");
			}
			return s;
		}

		/** A customer of the company named by CustomerID. */
		Customer customer() {
			String id = arg("CustomerID");
			Customer c = StandInServer.this.customer(id);
			if (id.isEmpty() || c == null || !companyOf(c.shop()).equals(company().code())) {
				throw new Fail(id.isEmpty() ? "客户编号不能为空" : "客户不存在");
			}
			return c;
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(arg("PageIndex")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}

		/** A date parameter; the app may send "2026-12-05", "2026-12-5" or a time after it. */
		LocalDate date(String key) {
			LocalDate d = optDate(key);
			if (d == null) {
				throw new Fail("日期不能为空");
			}
			return d;
		}

		LocalDate optDate(String key) {
			if (arg(key).isEmpty()) {
				return null;
			}
			String[] p = arg(key).split("[^0-9]+");
			try {
				return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			} catch (RuntimeException e) {
				throw new Fail("日期格式不正确：" + arg(key));
			}
		}

		/** A month parameter, "yyyy-MM" (or a date in that month). */
		YearMonth month(String key) {
			String[] p = arg(key).split("[^0-9]+");
			try {
				return YearMonth.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
			} catch (RuntimeException e) {
				throw new Fail(arg(key).isEmpty() ? "月份不能为空" : "月份格式不正确：" + arg(key));
			}
		}

		/** The customer is the company's and, when a user is known, one of that user's. */
		boolean mine(Customer c) {
			Emp u = user();
			return companyOf(c.shop()).equals(company().code()) && (u == null || c.sales().equals(u.id()));
		}

		/** The customer is in one of the shops the user may view (all of the company's without one). */
		boolean visible(Customer c) {
			return userShops().stream().anyMatch(s -> s.id().equals(c.shop()));
		}

		List<Shop> userShops() {
			Company co = company();
			Emp u = user();
			return filter(shops, s -> s.company().equals(co.code())
					&& (u == null || u.shops().contains(s.id()) || shopOf(u).equals(s.id())));
		}
	}

	// ---------------------------------------------------------------- replies
	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> m = obj("code", "1", "msg", "成功");
		m.putAll(obj(keysAndValues));
		return m;
	}

	/** One page of the rows as key, with TotalPage. */
	static Map<String, Object> paged(Req r, String key, List<?> rows) {
		int from = (int) Math.min(rows.size(), (long) (r.page() - 1) * PAGE_SIZE);
		return ok("TotalPage", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE, key,
				rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
	}

	static String str(long n) {
		return String.valueOf(n);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** A float of a reply, to two decimals. */
	static Double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** A date the app cuts to 10 characters or reads the day of: yyyy-MM-ddT00:00:00, "" for none. */
	static String stamp(LocalDate d) {
		return d == null ? "" : d.atStartOfDay().format(STAMP);
	}

	static String date(LocalDate d) {
		return d == null ? "" : d.toString();
	}

	Map<String, Object> shopJson(Shop s) {
		return obj("GID", s.id(), "CityName", s.city(), "ShopName", s.name());
	}

	// ---------------------------------------------------------------- start and login
	Map<String, Object> checkCustomerCode(Req r) {
		Company c = r.company();
		if (!c.pwd().equals(r.arg("Pwd"))) {
			throw new Fail(r.arg("Pwd").isEmpty() ? "请输入代码密码" : "代码密码错误");
		}
		return ok("msg", "验证成功：" + c.name());
	}

	Map<String, Object> shopInfo(Req r) {
		Company c = r.company();
		return ok("Shop", filter(shops, s -> s.company().equals(c.code())).stream().map(this::shopJson).toList());
	}

	Map<String, Object> departmentInfo(Req r) {
		Shop shop = r.shop();
		return ok("Department", filter(depts, d -> d.shop().equals(shop.id())).stream()
				.map(d -> obj("GID", d.id(), "Doc_Name", d.name())).toList());
	}

	Map<String, Object> employeeInfo(Req r) {
		Dept d = dept(r.arg("DepartmentID"));
		if (d == null || !companyOf(d.shop()).equals(r.company().code())) {
			throw new Fail(r.arg("DepartmentID").isEmpty() ? "请选择部门" : "部门不存在");
		}
		return ok("Employee", filter(emps, e -> e.dept().equals(d.id())).stream()
				.map(e -> obj("GID", e.id(), "UserName", e.name())).toList());
	}

	Map<String, Object> userLogin(Req r) {
		Emp e = r.user();
		if (e == null) {
			throw new Fail(r.arg("User_ID").isEmpty() ? "请选择用户名" : "用户不存在");
		}
		if (!e.pwd().equals(r.arg("Pwd"))) {
			throw new Fail("密码错误");
		}
		return ok("msg", "登录成功", "GID", e.id(), "UserName", e.name(),
				"TimeNow", LocalDateTime.now().format(CLOCK), "Shop_ID", shopOf(e));
	}

	/** The shops the user may view (all of the company's for an empty/unknown user), by city. */
	Map<String, Object> userShop(Req r) {
		List<Object> cities = new ArrayList<>();
		group(r.userShops(), Shop::city).forEach((city, list) ->
				cities.add(obj("City", city, "Shop", list.stream().map(this::shopJson).toList())));
		return ok("City_Shop", cities);
	}

	// ---------------------------------------------------------------- my day: follow-ups and orders
	/** The user's customers with a follow-up whose date of the type (1 next follow-up, 2 planned
	 * visit, 3 plan to buy) is the day: one per customer (its latest such record), by customer. */
	List<Follow> due(Req r, String type, LocalDate day) {
		Function<Follow, LocalDate> field = switch (type) {
		case "1" -> Follow::next;
		case "2" -> Follow::planned;
		case "3" -> Follow::toBuy;
		default -> throw new Fail("跟进类型不正确：" + type);
		};
		Map<String, Follow> latest = new TreeMap<>();
		for (Follow f : follows) {
			if (day.equals(field.apply(f)) && r.mine(customer(f.customer()))) {
				latest.merge(f.customer(), f, (a, b) -> a.created().isAfter(b.created()) ? a : b);
			}
		}
		return new ArrayList<>(latest.values());
	}

	/** The orders of the day at the company's shops (the user's, when known), by start time. */
	List<Order> ordersOn(Req r, LocalDate day) {
		String co = r.company().code();
		Emp u = r.user();
		return orders.stream().filter(o -> o.day().equals(day) && companyOf(o.shop()).equals(co)
				&& (u == null || o.emp().equals(u.id()))).sorted(Comparator.comparing(Order::start)).toList();
	}

	Map<String, Object> myCount(Req r) {
		LocalDate today = LocalDate.now();
		return ok("TypeCount", obj("NextCount", str(due(r, "1", today).size()),
				"VisitCount", str(due(r, "2", today).size()), "BuyCount", str(due(r, "3", today).size()),
				"OrderCount", str(ordersOn(r, today).size())));
	}

	Map<String, Object> customerList(Req r) {
		List<Object> rows = new ArrayList<>();
		for (Follow f : due(r, r.arg("FollowType"), r.date("Date"))) {
			Customer c = customer(f.customer());
			rows.add(obj("Cus_Name", c.name(), "Cus_Mobile", c.mobile(), "Cus_Sex", c.sex(),
					"ShopName", shop(c.shop()).name(), "RecommendedName", c.recName(), "RecommendedTel", c.recTel(),
					"GID", f.id(), "CustomerID", c.id(), "CustomerType", c.type()));
		}
		return paged(r, "Follow", rows);
	}

	Map<String, Object> customerOrder(Req r) {
		return paged(r, "Order", ordersOn(r, r.date("Date")).stream().map(o -> obj("GID", o.id(),
				"ProjectName", o.project(), "PeopleNum", str(bookedOn(o).size()), "ShopName", shop(o.shop()).name(),
				"StartTime", o.start().format(HOUR_MINUTE), "EndTime", o.end().format(HOUR_MINUTE),
				"PictureUrl", PIC_URL + o.pic(), "UseState", o.useState())).toList());
	}

	/** The people booked on an order (GID): name, sex, card type and state, mobile, picture. */
	Map<String, Object> orderDetail(Req r) {
		Order o = find(orders, x -> x.id().equals(r.arg("GID")));
		if (o == null || !companyOf(o.shop()).equals(r.company().code())) {
			throw new Fail("预约不存在");
		}
		List<Object> rows = new ArrayList<>();
		for (Booked b : bookedOn(o)) {
			Card k = card(b.card());
			Customer c = customer(k.customer());
			rows.add(obj("Cus_Name", c.name(), "Cus_Sex", c.sex(), "Pcn_Name", k.type(), "Mem_State", k.state(),
					"Cus_Mobile", c.mobile(), "PictureUrl", PIC_URL + b.pic()));
		}
		return ok("Detail", rows);
	}

	// ---------------------------------------------------------------- customers and follow-ups
	static boolean matches(Customer c, String query) {
		return query.isEmpty() || c.name().contains(query) || c.mobile().contains(query);
	}

	/** Member cards (one row per card) of the user's shops whose owner's name or mobile contains strWhere. */
	Map<String, Object> searchCustomer(Req r) {
		List<Object> rows = new ArrayList<>();
		for (Card k : cards) {
			Customer c = customer(k.customer());
			if (r.visible(c) && matches(c, r.arg("strWhere"))) {
				rows.add(obj("GID", k.id(), "Cus_Name", c.name(), "Cus_Sex", c.sex(), "Cus_Mobile", c.mobile(),
						"Pcn_Name", k.type(), "Mem_State", k.state()));
			}
		}
		return paged(r, "MemberCard", rows);
	}

	Map<String, Object> memberCardInfo(Req r) {
		Card k = card(r.arg("MemberCard_ID"));
		Customer c = k == null ? null : customer(k.customer());
		if (c == null || !companyOf(c.shop()).equals(r.company().code())) {
			throw new Fail("会员卡不存在");
		}
		return ok("CustomerID", c.id(), "ShopName", shop(c.shop()).name(), "Pcn_Name", k.type(),
				"Cus_Mobile", c.mobile(), "BuyPrice", k.price(), "Quanyi", k.quanyi(), "SurplusMoney", k.surplus(),
				"OperateTime", k.operated().format(CLOCK), "OpenCardDate", date(k.opened()),
				"LoseDate", date(k.expires()), "Mem_State", k.state());
	}

	/** Potential customers of the user's shops whose name or mobile contains strWhere, newest first. */
	Map<String, Object> searchPotential(Req r) {
		return paged(r, "Potential", customers.stream()
				.filter(c -> c.potential() && r.visible(c) && matches(c, r.arg("strWhere")))
				.sorted(Comparator.comparing(Customer::created).thenComparing(Customer::id).reversed())
				.map(c -> obj("GID", c.id(), "Pc_Name", c.name(), "Pc_Mobile", c.mobile(), "Pc_Sex", c.sex(),
						"ShopName", shop(c.shop()).name(), "Pc_ShopID", c.shop(), "Pc_RecommendedName", c.recName(),
						"Pc_RecommendedTel", c.recTel(), "Pc_Rank", c.rank(), "Pc_PurchaseIntention", c.intention()))
				.toList());
	}

	/** A potential customer from the posted form; an update keeps the shop and sex when they come
	 * empty, and keeps the sales person and the day it was entered. */
	Customer potentialFrom(Req r, String id, Customer old) {
		String shopId = r.arg("Pc_ShopID").isEmpty() && old != null ? old.shop() : r.arg("Pc_ShopID");
		String sex = r.arg("Pc_Sex").isEmpty() && old != null ? old.sex() : r.arg("Pc_Sex");
		if (r.arg("Pc_Name").isEmpty()) {
			throw new Fail("姓名不能为空");
		} else if (shopId.isEmpty()) {
			throw new Fail("门店不能为空");
		} else if (!companyOf(shopId).equals(r.company().code())) {
			throw new Fail("门店不存在");
		} else if (r.arg("Pc_Mobile").isEmpty()) {
			throw new Fail("电话不能为空");
		}
		Emp seller = emp(r.arg("Pc_SalesID"));
		String salesId = old != null ? old.sales() : seller == null ? "" : seller.id();
		return new Customer(id, shopId, r.arg("Pc_Name"), sex, r.arg("Pc_Mobile"), salesId,
				r.arg("Pc_RecommendedName"), r.arg("Pc_RecommendedTel"), r.arg("Pc_Rank"),
				r.arg("Pc_PurchaseIntention"), old != null ? old.created() : LocalDate.now(), true);
	}

	Map<String, Object> addPotential(Req r) {
		int last = customers.stream().filter(Customer::potential)
				.mapToInt(c -> Integer.parseInt(c.id().substring(1))).max().orElse(0);
		Customer c = potentialFrom(r, String.format("P%03d", last + 1), null);
		customers.add(c);
		return ok("msg", "添加成功", "GID", c.id());
	}

	Map<String, Object> updatePotential(Req r) {
		Customer old = find(customers, c -> c.potential() && c.id().equals(r.arg("GID")));
		if (old == null || !companyOf(old.shop()).equals(r.company().code())) {
			throw new Fail("潜在客户不存在");
		}
		customers.set(customers.indexOf(old), potentialFrom(r, old.id(), old));
		return ok("msg", "修改成功");
	}

	/** The follow-ups of one customer (CustomerID), newest first. */
	Map<String, Object> followList(Req r) {
		Customer c = r.customer();
		return paged(r, "Record", follows.stream().filter(f -> f.customer().equals(c.id()))
				.sorted(Comparator.comparing(Follow::created).reversed())
				.map(f -> obj("OperaterName", f.operatorName(), "CreateTime", f.created().format(STAMP),
						"FollowUpResults", f.result(), "NextFollowUp", stamp(f.next()), "PlanToBuy", stamp(f.toBuy()),
						"ActualVisit", stamp(f.actual()), "PlannedVisit", stamp(f.planned())))
				.toList());
	}

	/** Appends a follow-up to the customer's records, created now. The operator is OperaterID when
	 * that is an employee of the company, else the employee named OperaterName, else just the name. */
	Map<String, Object> addFollow(Req r) {
		Customer c = r.customer();
		if (r.arg("NextFollowUp").isEmpty()) {
			throw new Fail("下次跟进时间不能为空！");
		}
		String co = r.company().code();
		Emp op = find(emps, e -> companyOf(shopOf(e)).equals(co) && e.id().equals(r.arg("OperaterID")));
		if (op == null) {
			op = find(emps, e -> companyOf(shopOf(e)).equals(co) && e.name().equals(r.arg("OperaterName")));
		}
		follows.add(new Follow("F" + (follows.size() + 1), c.id(), op == null ? "" : op.id(),
				op == null ? r.arg("OperaterName") : op.name(), LocalDateTime.now().withNano(0),
				r.optDate("NextFollowUp"), r.optDate("PlannedVisit"), r.optDate("ActualVisit"),
				r.optDate("PlanToBuy"), r.arg("FollowUpResults")));
		return ok("msg", "添加跟进成功");
	}

	// ---------------------------------------------------------------- behaviour reports
	static Double count0(long n) {
		return n == 0 ? null : (double) n;
	}

	static Double rate(long part, long whole) {
		return whole == 0 ? null : part * 100.0 / whole;
	}

	/** Per day of the month (ShopID, Month) one value per type, for the user when known, else the
	 * whole shop. Every day has its entry: nothing counted (or a rate of nothing) gives 0. */
	Map<String, Object> behaviorReport(Req r, boolean visits) {
		Shop shop = r.shop();
		YearMonth month = r.month("Month");
		Emp u = r.user();
		List<Follow> fs = filter(shopFollows(shop), f -> u == null || f.operator().equals(u.id()));
		List<Sale> ss = filter(shopSales(shop), s -> u == null || s.emp().equals(u.id()));
		List<Customer> cs = filter(customers, c -> c.shop().equals(shop.id()) && (u == null || c.sales().equals(u.id())));
		Map<String, Function<LocalDate, Double>> types = new LinkedHashMap<>();
		if (visits) {
			types.put("预约来访", d -> count0(count(fs, f -> d.equals(f.planned()))));
			types.put("实际来访", d -> count0(count(fs, f -> d.equals(f.actual()))));
			types.put("来访成交业绩", d -> count(ss, s -> d.equals(s.day())) == 0 ? null
					: sum(ss, s -> d.equals(s.day()), Sale::amount));
			types.put("预约到位率", d -> rate(count(fs, f -> d.equals(f.planned()) && d.equals(f.actual())),
					count(fs, f -> d.equals(f.planned()))));
			types.put("预约成交率", d -> rate(count(fs, f -> d.equals(f.planned()) && ss.stream()
					.anyMatch(s -> d.equals(s.day()) && owner(s.card()).equals(f.customer()))),
					count(fs, f -> d.equals(f.planned()))));
			types.put("预约人均业绩", d -> {
				long people = count(fs, f -> d.equals(f.actual()));
				return people == 0 || count(ss, s -> d.equals(s.day())) == 0 ? null
						: sum(ss, s -> d.equals(s.day()), Sale::amount) / people;
			});
			types.put("计划成交", d -> count0(count(fs, f -> d.equals(f.toBuy()))));
			types.put("实际成交", d -> count0(count(ss, s -> d.equals(s.day()))));
			// walk-ins: visits nobody planned; deals nobody planned; deals of customers who came that day
			types.put("自动来访", d -> count0(count(fs, f -> d.equals(f.actual()) && f.planned() == null)));
			types.put("自动成交", d -> count0(count(ss, s -> d.equals(s.day())
					&& !hasFollow(owner(s.card()), f -> d.equals(f.toBuy())))));
			types.put("今日成交", d -> count0(count(ss, s -> d.equals(s.day())
					&& hasFollow(owner(s.card()), f -> d.equals(f.actual())))));
		} else {
			Predicate<Follow> toPotential = f -> customer(f.customer()).potential();
			types.put("新建潜在客户数", d -> count0(count(cs, c -> c.potential() && d.equals(c.created()))));
			types.put("预约跟进客户数", d -> count0(count(fs, f -> d.equals(f.next()))));
			types.put("跟进潜在客户数", d -> count0(distinct(fs, f -> d.equals(f.created().toLocalDate())
					&& toPotential.test(f), Follow::customer)));
			types.put("新增预约来访数", d -> count0(count(fs, f -> d.equals(f.created().toLocalDate())
					&& f.planned() != null)));
			types.put("新增计划成交数", d -> count0(count(fs, f -> d.equals(f.created().toLocalDate())
					&& f.toBuy() != null)));
			types.put("跟进会员数", d -> count0(distinct(fs, f -> d.equals(f.created().toLocalDate())
					&& !toPotential.test(f), Follow::customer)));
			types.put("新增会员数", d -> count0(count(cards, k -> d.equals(k.opened())
					&& cs.stream().anyMatch(c -> c.id().equals(k.customer())))));
			// potential customers in play that day: entered, or followed up
			types.put("潜在客户数", d -> count0(count(cs, c -> c.potential() && (d.equals(c.created())
					|| fs.stream().anyMatch(f -> f.customer().equals(c.id()) && d.equals(f.created().toLocalDate()))))));
		}
		List<Object> rows = new ArrayList<>();
		types.forEach((name, value) -> {
			List<Object> info = new ArrayList<>();
			for (int i = 1; i <= month.lengthOfMonth(); i++) {
				Double v = value.apply(month.atDay(i));
				info.add(obj("Date", month.atDay(i).toString(), "data", v == null ? 0.0 : round2(v)));
			}
			rows.add(obj("TypeName", name, "Info", info));
		});
		return ok("Employe", obj("SaleName", u == null ? "全部员工" : u.name(),
				"Doc_Name", u == null ? shop.name() : dept(u.dept()).name(), "Type", rows));
	}

	// ---------------------------------------------------------------- operating reports
	/** Head counts of customer development at the shop in the month (distinct customers). */
	Map<String, Object> exploitReport(Req r) {
		Shop shop = r.shop();
		YearMonth m = r.month("Month");
		Predicate<LocalDate> in = d -> d != null && YearMonth.from(d).equals(m);
		List<Sale> ss = filter(shopSales(shop), s -> in.test(s.day()));
		List<Follow> fs = filter(shopFollows(shop), f -> in.test(f.created().toLocalDate()));
		List<Card> shopCards = filter(cards, k -> customer(k.customer()).shop().equals(shop.id()));
		Function<String, String> kind = name -> str(distinct(ss, s -> s.kind().equals(name), s -> owner(s.card())));
		List<Booked> served = filter(booked, b -> orders.stream()
				.anyMatch(o -> o.id().equals(b.order()) && o.shop().equals(shop.id()) && in.test(o.day())));
		return ok("Month", m.toString(),
				"XJKH", str(count(customers, c -> c.potential() && c.shop().equals(shop.id()) && in.test(c.created()))),
				"XHYS", str(distinct(shopCards, k -> in.test(k.opened()), Card::customer)),
				"XKS", kind.apply("续卡"),
				// ZGS (meaning unknown; read as 总跟进数): customers followed up in the month
				"ZGS", str(distinct(fs, f -> true, Follow::customer)),
				"CZS", kind.apply("充值"), "ZKS", kind.apply("转卡"), "TKS", kind.apply("退卡"), "ZRS", kind.apply("转让"),
				// CSS (meaning unknown): customers served on reservations in the month
				"CSS", str(distinct(served, b -> true, b -> owner(b.card()))),
				"LSS", str(distinct(shopCards, k -> in.test(k.expires()), Card::customer)),
				"GQGJS", str(distinct(fs, f -> cards.stream().anyMatch(k -> k.customer().equals(f.customer())
						&& k.expires() != null && k.expires().isBefore(f.created().toLocalDate())), Follow::customer)),
				"GQXKS", str(distinct(ss, s -> s.kind().equals("续卡") && card(s.card()).expires() != null
						&& card(s.card()).expires().isBefore(s.day()), s -> owner(s.card()))));
	}

	/** The periods to compare: Type 1 (or ""/"null") days, 2 weeks, 3 months, 4 years,
	 * 5 each month beside the same month a year before, 6 each day beside the same day a year before. */
	static List<Period> periods(String type, LocalDate a, LocalDate b) {
		if (ChronoUnit.DAYS.between(a, b) > 3660) {
			throw new Fail("时间跨度太大，请缩小范围");
		}
		List<Period> ps = new ArrayList<>();
		switch (type.isEmpty() ? "1" : type) {
		case "1", "6" -> {
			for (LocalDate d = a; !d.isAfter(b); d = d.plusDays(1)) {
				if (type.equals("6")) {
					ps.add(new Period(d.minusYears(1).toString(), d.minusYears(1), d.minusYears(1)));
				}
				ps.add(new Period(d.toString(), d, d));
			}
		}
		case "2" -> {
			for (LocalDate d = a.with(DayOfWeek.MONDAY); !d.isAfter(b); d = d.plusWeeks(1)) {
				ps.add(new Period(d + "~" + d.plusDays(6), d, d.plusDays(6)));
			}
		}
		case "3", "5" -> {
			for (YearMonth m = YearMonth.from(a); !m.isAfter(YearMonth.from(b)); m = m.plusMonths(1)) {
				for (YearMonth x : type.equals("5") ? List.of(m.minusYears(1), m) : List.of(m)) {
					ps.add(new Period(x.toString(), x.atDay(1), x.atEndOfMonth()));
				}
			}
		}
		case "4" -> {
			for (int y = a.getYear(); y <= b.getYear(); y++) {
				ps.add(new Period(String.valueOf(y), LocalDate.of(y, 1, 1), LocalDate.of(y, 12, 31)));
			}
		}
		default -> throw new Fail("比较方式不正确：" + type);
		}
		return ps;
	}

	/** One row per period (ShopID, Type, DateOne..DateTwo in either order). */
	Map<String, Object> comparisonReport(Req r) {
		Shop shop = r.shop();
		LocalDate a = r.date("DateOne"), b = r.date("DateTwo");
		List<Object> rows = new ArrayList<>();
		for (Period p : periods(r.arg("Type"), a.isAfter(b) ? b : a, a.isAfter(b) ? a : b)) {
			rows.add(comparisonRow(shop, p));
		}
		return ok("Report", rows);
	}

	/** Sdaduim carries the period's label, ZDS (总单数) the number of payments taken, Shop the shop. */
	Map<String, Object> comparisonRow(Shop shop, Period p) {
		List<Pay> ps = filter(pays, x -> x.shop().equals(shop.id()) && p.has(x.day()));
		List<Order> os = filter(orders, o -> o.shop().equals(shop.id()) && p.has(o.day()));
		List<Booked> bs = filter(booked, x -> os.stream().anyMatch(o -> o.id().equals(x.order())));
		List<Sale> ss = filter(shopSales(shop), s -> p.has(s.day()));
		List<Customer> potentials = filter(customers, c -> c.potential() && c.shop().equals(shop.id()));
		double hours = os.stream().mapToLong(o -> ChronoUnit.MINUTES.between(o.start(), o.end())).sum() / 60.0;
		return obj("Sdaduim", p.label(), "ZDS", str(ps.size()), "Shop", shop.name(),
				"XJYYE", money(sum(ps, x -> x.method().equals("现金"), Pay::amount)),
				"HKJE", money(os.stream().mapToDouble(o -> o.price() * bookedOn(o).size()).sum()),
				"HKRS", str(distinct(bs, x -> true, x -> owner(x.card()))),
				// HKJES (meaning unknown): reservations held
				"HKJES", str(os.size()),
				"XFZRS", str(bs.size()),
				"SKS", str(count(ss, s -> s.kind().equals("开卡"))),
				"KSS", BigDecimal.valueOf(hours).stripTrailingZeros().toPlainString(),
				"XQZKH", str(count(potentials, c -> p.has(c.created()))),
				"ZHYS", str(distinct(cards, k -> !k.opened().isAfter(p.to())
						&& customer(k.customer()).shop().equals(shop.id()), Card::customer)),
				"ZQZKHS", str(count(potentials, c -> !c.created().isAfter(p.to()))),
				"ZKZS", str(count(ss, s -> s.kind().equals("转卡"))),
				"ZXMS", str(distinct(os, o -> true, Order::project)),
				"ZYGS", str(shopEmps(shop).size()));
	}

	// ---------------------------------------------------------------- earning reports
	/** The takings of the shop on the day (ShopID, Date). */
	List<Pay> paysOn(Req r) {
		Shop shop = r.shop();
		LocalDate day = r.date("Date");
		return filter(pays, p -> p.shop().equals(shop.id()) && p.day().equals(day));
	}

	/** The takings split by payment method, as strings. */
	static Map<String, Object> byMethod(List<Pay> ps) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String[] method : METHODS) {
			m.put(method[1], money(sum(ps, p -> p.method().equals(method[0]), Pay::amount)));
		}
		return m;
	}

	Map<String, Object> businesDayReport(Req r) {
		List<Object> rows = new ArrayList<>();
		group(paysOn(r), Pay::venue).forEach((venue, ps) ->
				rows.add(obj("SdadiumName", venue, "Total", round2(sum(ps, p -> true, Pay::amount)))));
		return ok("Report", rows);
	}

	Map<String, Object> cashDayReport(Req r) {
		List<Object> rows = new ArrayList<>();
		group(paysOn(r), Pay::type).forEach((type, ps) -> {
			Map<String, Object> row = obj("Type", type, "Total", round2(sum(ps, p -> true, Pay::amount)));
			row.putAll(byMethod(ps));
			rows.add(row);
		});
		return ok("Report", rows);
	}

	Map<String, Object> cashDetailReport(Req r) {
		Map<String, Object> reply = ok();
		reply.putAll(byMethod(paysOn(r)));
		return reply;
	}

	/** Per department of the shop that has any, the rows its employees give (null = none). */
	List<Object> byDepartment(Shop shop, Function<Emp, Object> row, BiFunction<Dept, List<Object>, Object> doc) {
		List<Object> docs = new ArrayList<>();
		for (Dept d : filter(depts, x -> x.shop().equals(shop.id()))) {
			List<Object> rows = filter(emps, e -> e.dept().equals(d.id())).stream().map(row)
					.filter(Objects::nonNull).toList();
			if (!rows.isEmpty()) {
				docs.add(doc.apply(d, rows));
			}
		}
		return docs;
	}

	List<Sale> salesIn(Emp e, YearMonth m) {
		return filter(sales, s -> s.emp().equals(e.id()) && YearMonth.from(s.day()).equals(m));
	}

	/** Per department, per salesperson with a target or sales in the month: target, sales, number of sales. */
	Map<String, Object> saleResultsReport(Req r) {
		YearMonth m = r.month("Month");
		return ok("Doc", byDepartment(r.shop(), e -> {
			List<Sale> ss = salesIn(e, m);
			Target t = find(targets, x -> x.emp().equals(e.id()) && x.month().equals(m));
			return ss.isEmpty() && t == null ? null : obj("SaleID", e.id(), "SaleName", e.name(),
					"MaxResults", t == null ? 0.0 : t.amount(), "MonthResults", round2(sum(ss, s -> true, Sale::amount)),
					"Num", str(ss.size()));
		}, (d, rows) -> obj("Doc_ID", d.id(), "Doc_Name", d.name(), "Data", rows)));
	}

	/** Per department, per employee with sales in the month of Date: the sales of each day. */
	Map<String, Object> salePerformanceReport(Req r) {
		YearMonth m = r.month("Date");
		return ok("Doc", byDepartment(r.shop(), e -> {
			List<Sale> ss = salesIn(e, m).stream().sorted(Comparator.comparing(Sale::day)).toList();
			List<Object> days = new ArrayList<>();
			group(ss, s -> stamp(s.day())).forEach((day, list) ->
					days.add(obj("Date", day, "Money", round2(sum(list, s -> true, Sale::amount)))));
			return ss.isEmpty() ? null : obj("SaleName", e.name(), "JobName", e.job(), "Data", days);
		}, (d, rows) -> obj("Doc_Name", d.name(), "Employee", rows)));
	}

	// ---------------------------------------------------------------- HTTP
	void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			if (path.startsWith("/api/pic/")) {
				servePicture(x, path.substring("/api/pic/".length()));
				return;
			}
			Function<Req, Map<String, Object>> route = path.startsWith("/api/") ? routes.get(path.substring(5)) : null;
			Map<String, Object> reply;
			int status = 200;
			if (route == null) {
				status = 404;
				reply = obj("code", "0", "msg", "接口不存在：" + path);
			} else {
				Map<String, String> args = new HashMap<>();
				parseForm(x.getRequestURI().getRawQuery(), args);
				if ("POST".equals(x.getRequestMethod())) {
					parseForm(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), args);
				}
				try {
					synchronized (this) {
						reply = route.apply(new Req(args));
					}
				} catch (Fail f) {
					reply = obj("code", "0", "msg", f.getMessage());
				} catch (RuntimeException e) {
					e.printStackTrace();
					status = 500;
					reply = obj("code", "0", "msg", "服务器内部错误");
				}
			}
			String body = json(new StringBuilder(), reply).toString();
			if (verbose) {
				System.out.println(x.getRequestMethod() + " " + path + " -> " + reply.get("code") + " " + reply.get("msg"));
			}
			send(x, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	/** A file of the pic/ folder, nothing outside it. */
	void servePicture(HttpExchange x, String name) throws IOException {
		Path file = picDir.resolve(name).normalize();
		if (!name.matches("[A-Za-z0-9_.-]+") || !file.startsWith(picDir) || !Files.isRegularFile(file)) {
			send(x, 404, "text/plain; charset=utf-8", "没有这张图片".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(x, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** k=v&k=v, each part decoded as UTF-8 form data (a value that doesn't decode is kept as sent). */
	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** A tiny JSON writer: maps, lists, strings, numbers (a double without needless digits). */
	static StringBuilder json(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map<?, ?> m) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				json(sb.append(sep), e.getKey().toString()).append(':');
				json(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Collection<?> c) {
			sb.append('[');
			String sep = "";
			for (Object item : c) {
				json(sb.append(sep), item);
				sep = ",";
			}
			sb.append(']');
		} else if (v instanceof Double d) {
			sb.append(BigDecimal.valueOf(d).stripTrailingZeros().toPlainString());
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			sb.append('"');
			for (char ch : v.toString().toCharArray()) {
				switch (ch) {
				case '"' -> sb.append("\\\"");
				case '\\' -> sb.append("\\\\");
				case '\n' -> sb.append("\\n");
				case '\r' -> sb.append("\\r");
				case '\t' -> sb.append("\\t");
				default -> {
					if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
						sb.append(String.format("\\u%04x", (int) ch));
					} else {
						sb.append(ch);
					}
				}
				}
			}
			sb.append('"');
		}
		return sb;
	}

	// ---------------------------------------------------------------- TLS and the proxy's CONNECT
	/** A key store with the stand-in's key and self-signed certificate for server.example, made
	 * once per JVM by the JDK's keytool; as a trust store it holds just that certificate. */
	public static synchronized Path trustStore() throws IOException {
		if (trustStore == null) {
			Path dir = Files.createTempDirectory("standin"), store = dir.resolve("server.p12");
			dir.toFile().deleteOnExit();
			store.toFile().deleteOnExit();
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			String pass = new String(STORE_PASSWORD);
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "EC",
					"-dname", "CN=server.example", "-ext", "san=dns:server.example", "-validity", "3650",
					"-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", pass, "-keypass", pass)
					.redirectErrorStream(true).start();
			p.getInputStream().transferTo(OutputStream.nullOutputStream());
			try {
				if (p.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			trustStore = store;
		}
		return trustStore;
	}

	/** TLS with the stand-in's key, trusting its own certificate: the server's, and the app's under test. */
	public static SSLContext tls() throws IOException {
		try (InputStream in = Files.newInputStream(trustStore())) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, STORE_PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, STORE_PASSWORD);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** One proxy connection: reads the CONNECT request, answers 200, then joins it to the HTTPS server. */
	void tunnel(Socket app) {
		try (app; Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = app.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
			}
			OutputStream out = app.getOutputStream();
			if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			Thread up = new Thread(() -> pump(in, server));
			up.setDaemon(true);
			up.start();
			server.getInputStream().transferTo(out);
			app.shutdownOutput();
			up.join();
		} catch (IOException | InterruptedException e) {
			// the app or the server closed its end
		}
	}

	static void pump(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}

	// ---------------------------------------------------------------- start and stop
	/** Loads the data file and serves HTTPS, as a proxy's CONNECT, on 127.0.0.1:port (0 = a free port). */
	public static StandInServer start(int port, Path data) throws IOException {
		StandInServer s = new StandInServer(data);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		s.http = https;
		s.http.createContext("/", s::handle);
		s.http.start();
		s.proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket app = s.proxy.accept();
					Thread t = new Thread(() -> s.tunnel(app));
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) {
				// stopped
			}
		});
		accept.setDaemon(true);
		accept.start();
		return s;
	}

	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.txt");
		StandInServer s = start(port, data);
		s.verbose = true;
		System.out.println("jiejing backend stand-in on 127.0.0.1:" + s.port()
				+ " (use it as the HTTPS proxy for https://server.example/api/, trust store " + trustStore()
				+ "), data " + data.toAbsolutePath());
	}
}
