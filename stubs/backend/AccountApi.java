// Stand-in for the app's HTTP backend (see BackendServer): accounts, login and registration,
// user profiles and albums, the anonymous ("dual") profile and nearby people, the version check.
package backend;

import backend.Http.Fail;
import backend.Http.Req;
import backend.Http.Upload;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class AccountApi {

	/** Reference tables for the address picker: {id, name, is_main}, {id, country id, name}, {province id, name}. */
	private static final Object[][] COUNTRIES = { { 1, "China", 1 }, { 2, "United States", 0 }, { 3, "United Kingdom", 0 },
			{ 4, "Japan", 0 } };
	private static final Object[][] PROVINCES = { { 1, 1, "Guangdong" }, { 2, 1, "Beijing" }, { 3, 1, "Shanghai" },
			{ 4, 2, "California" }, { 5, 2, "New York" }, { 6, 3, "England" }, { 7, 3, "Scotland" }, { 8, 4, "Tokyo" },
			{ 9, 4, "Osaka" } };
	private static final Object[][] CITIES = { { 1, "Guangzhou" }, { 1, "Shenzhen" }, { 2, "Beijing" }, { 3, "Shanghai" },
			{ 4, "Los Angeles" }, { 4, "San Francisco" }, { 5, "New York" }, { 5, "Buffalo" }, { 6, "London" },
			{ 6, "Manchester" }, { 7, "Edinburgh" }, { 8, "Tokyo" }, { 9, "Osaka" } };

	/** Request key of the anonymous profile to its response key. */
	private static final String[][] DUAL_KEYS = { { "nickname", "nickname" }, { "signature", "signature" },
			{ "gender", "gender" }, { "age", "age" }, { "emotion", "emotion" }, { "engagement", "engagement" },
			{ "constellation", "constellation" }, { "profession", "profession" }, { "company", "company" },
			{ "school", "school" }, { "homeland", "homeland" }, { "start_time", "startTime" }, { "end_time", "endTime" },
			{ "eng_description", "engDescription" }, { "inhabit", "inhabit" } };

	private final Store s;

	AccountApi(Store s) {
		this.s = s;
	}

	void register(Map<String, Http.Api> r) {
		r.put("/login/login.php", this::login);
		r.put("/register/register_check.php", this::registerCheck);
		r.put("/register/check_phone.php", this::checkPhone);
		r.put("/register/set_password.php", this::setPassword);
		r.put("/register/user_info.php", this::uploadUserInfo);
		r.put("/register/upload_head.php", this::uploadHead);
		r.put("/login/forget_pwd.php", this::forgetPassword);
		r.put("/login/update_pwd.php", this::updatePassword);
		r.put("/register/remove_account.php", this::removeAccount);
		r.put("/user/info.php", this::userInfo);
		r.put("/user/change_info.php", this::changeInfo);
		r.put("/user/upload_photo.php", this::uploadPhoto);
		r.put("/user/delete_photo.php", this::deletePhoto);
		r.put("/user/friends.php", this::userFriends);
		r.put("/user/using.php", this::using);
		r.put("/user/country_list.php", this::countries);
		r.put("/user/province_list.php", this::provinces);
		r.put("/user/city_list.php", this::cities);
		r.put("/friend/nearby_peoples.php", this::nearbyPeoples);
		r.put("/friend/clear_location.php", this::clearLocation);
		r.put("/user/set_location.php", this::setLocation);
		r.put("/user/dual_info.php", this::dualInfo);
		r.put("/user/change_dual_info.php", this::changeDualInfo);
		r.put("/user/set_dual_head.php", this::setDualHead);
		r.put("/user/upload_dual_photo.php", this::uploadDualPhoto);
		r.put("/user/del_dual_photo.php", this::deleteDualPhoto);
		r.put("/version/check_version.php", q -> Json.obj("verName", s.versionCode, "fileUrl", s.apkPath));
	}

	private static Upload needFile(Req q, String part) {
		Upload f = q.file(part);
		if (f == null) {
			throw new Fail(1000);
		}
		return f;
	}

	// ---- account ----------------------------------------------------------------------------

	private Object login(Req q) {
		User u = s.userByPhone(q.get("phone"));
		if (u == null) {
			throw new Fail(1003);
		}
		if (!u.password.equals(q.get("password"))) {
			throw new Fail(1004);
		}
		u.lastActive = Store.now();
		return Json.obj("userid", u.id, "nickname", u.nickname, "headpic", u.headpic, "gender", u.gender, "age", u.age,
				"email", u.email, "time", Store.now(), "existInfo", u.existInfo ? 1 : 0);
	}

	private Object registerCheck(Req q) {
		if (q.get("phone").isEmpty()) {
			throw new Fail(1000);
		}
		if (s.userByPhone(q.get("phone")) != null) {
			throw new Fail(1002);
		}
		return Json.obj("userid", s.createUser(q.get("phone"), q.get("password")).id);
	}

	private Object checkPhone(Req q) {
		if (s.userByPhone(q.get("phone")) != null) {
			throw new Fail(1002);
		}
		return null;
	}

	private Object setPassword(Req q) {
		if (q.get("phone").isEmpty()) {
			throw new Fail(1000);
		}
		User u = s.userByPhone(q.get("phone"));
		if (u == null) {
			u = s.createUser(q.get("phone"), q.get("password"));
		} else {
			u.password = q.get("password");
		}
		return Json.obj("userid", u.id);
	}

	private Object uploadUserInfo(Req q) {
		User u = s.needUser(q.get("userid"));
		String email = q.get("email");
		for (User other : s.users.values()) {
			if (other != u && !email.isEmpty() && email.equalsIgnoreCase(other.email)) {
				throw new Fail(1001);
			}
		}
		u.nickname = q.get("nickname");
		u.gender = q.getInt("gender", 0);
		u.age = q.getInt("age", 0);
		u.email = email;
		u.existInfo = !u.nickname.isEmpty();
		return Json.obj("time", Store.now());
	}

	private Object uploadHead(Req q) {
		User u = s.needUser(q.get("userid"));
		u.headpic = s.saveFile(needFile(q, "headpic"));
		return Json.obj("headpic_url", u.headpic);
	}

	private Object forgetPassword(Req q) {
		String email = q.get("email");
		for (User u : s.users.values()) {
			if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) {
				System.out.println("backend: password mail to " + email + " for user " + u.id);
				return null;
			}
		}
		throw new Fail(1005);
	}

	private Object updatePassword(Req q) {
		User u = s.users.get(q.get("userid"));
		if (u == null || q.get("new_pwd").isEmpty()) {
			throw new Fail(1008);
		}
		if (!u.password.equals(q.get("old_pwd"))) {
			throw new Fail(1007);
		}
		u.password = q.get("new_pwd");
		return null;
	}

	private Object removeAccount(Req q) {
		s.needUser(q.get("userid"));
		s.removeUser(q.get("userid"));
		return null;
	}

	// ---- user info --------------------------------------------------------------------------

	private Object userInfo(Req q) {
		User u = s.needUser(q.get("friendid"));
		List<Object> photos = new ArrayList<>();
		for (String p : u.photos) {
			photos.add(Json.obj("photoUrl", p, "headEnable", 0));
		}
		return Json.obj("userId", u.id, "nickname", u.nickname, "phone", u.phone, "email", u.email,
				"signature", u.signature, "gender", u.gender, "birthday", u.birthday, "age", u.age,
				"constellation", u.constellation, "address", u.address, "inhabit", u.inhabit, "intro", u.intro,
				"company", u.company, "school", u.school, "headpic", u.headpic,
				"latitude", u.latitude == null ? 0 : u.latitude, "longitude", u.longitude == null ? 0 : u.longitude,
				"photos", photos);
	}

	private Object changeInfo(Req q) {
		User u = s.needUser(q.get("userid"));
		if (q.has("nickname")) u.nickname = q.get("nickname");
		if (q.has("signature")) u.signature = q.get("signature");
		if (q.has("gender")) u.gender = q.getInt("gender", u.gender);
		if (q.has("birthday")) u.birthday = q.get("birthday");
		if (q.has("age")) u.age = q.getInt("age", u.age);
		if (q.has("constellation")) u.constellation = q.get("constellation");
		if (q.has("address")) u.address = q.get("address");
		if (q.has("intro")) u.intro = q.get("intro");
		if (q.has("company")) u.company = q.get("company");
		if (q.has("school")) u.school = q.get("school");
		if (q.has("inhabit")) u.inhabit = q.get("inhabit");
		return null;
	}

	private Object uploadPhoto(Req q) {
		User u = s.needUser(q.get("userid"));
		String path = s.saveFile(needFile(q, "photo"));
		u.photos.add(path);
		return Json.obj("file_url", path);
	}

	private Object deletePhoto(Req q) {
		User u = s.needUser(q.get("userid"));
		if (!u.photos.remove(Store.filePath(q.get("file_url")))) {
			throw new Fail(1000);
		}
		return null;
	}

	private Object userFriends(Req q) {
		String id = q.get("userid");
		s.needUser(id);
		List<Object> list = new ArrayList<>();
		for (String f : s.friendsOf(id)) {
			list.add(s.friendJson(id, f));
		}
		return Json.obj("friends", list);
	}

	private Object using(Req q) {
		List<User> list = new ArrayList<>(s.users.values());
		list.sort(Comparator.comparingLong((User u) -> u.lastActive).reversed());
		List<Object> users = new ArrayList<>();
		for (User u : list) {
			users.add(Json.obj("friendId", u.id, "nickname", u.nickname, "headpic", u.headpic, "signature", u.signature));
		}
		return Json.obj("users", users);
	}

	private Object countries(Req q) {
		List<Object> list = new ArrayList<>();
		for (Object[] c : COUNTRIES) {
			list.add(Json.obj("country_id", c[0], "country_name", c[1], "is_main", c[2]));
		}
		return Json.obj("countrys", list);
	}

	private Object provinces(Req q) {
		int country = q.getInt("country_id", -1);
		List<Object> list = new ArrayList<>();
		for (Object[] p : PROVINCES) {
			if ((Integer) p[1] == country) {
				list.add(Json.obj("province_id", p[0], "province_name", p[2]));
			}
		}
		return Json.obj("provinces", list);
	}

	private Object cities(Req q) {
		int province = q.getInt("province_id", -1);
		List<Object> list = new ArrayList<>();
		for (Object[] c : CITIES) {
			if ((Integer) c[0] == province) {
				list.add(Json.obj("city_name", c[1]));
			}
		}
		return Json.obj("citys", list);
	}

	// ---- nearby people and the anonymous profile -----------------------------------------------

	private Object nearbyPeoples(Req q) {
		User me = s.needUser(q.get("userid"));
		double lat = q.getDouble("latitude"), lng = q.getDouble("longitude");
		me.latitude = lat;
		me.longitude = lng;
		me.locationTime = Store.now();
		int minAge = q.getInt("min_age", 0), maxAge = q.getInt("max_age", Integer.MAX_VALUE), gender = q.getInt("gender", 2);
		List<User> found = new ArrayList<>();
		for (User u : s.users.values()) {
			int age = dualInt(u, "age", u.age);
			if (u != me && u.latitude != null && age >= minAge && age <= maxAge
					&& (gender == 2 || dualInt(u, "gender", u.gender) == gender)) {
				found.add(u);
			}
		}
		found.sort(Comparator.comparingDouble(u -> Store.distance(lat, lng, u.latitude, u.longitude)));
		List<Object> peoples = new ArrayList<>();
		for (User u : found) {
			peoples.add(Json.obj("headpic", u.dualHead.isEmpty() ? u.headpic : u.dualHead,
					"nickname", u.dual("nickname").isEmpty() ? u.nickname : u.dual("nickname"), "userid", u.id,
					"gender", dualInt(u, "gender", u.gender), "age", dualInt(u, "age", u.age),
					"longitude", String.valueOf(u.longitude), "latitude", String.valueOf(u.latitude),
					"mdfTime", u.locationTime, "distance", (int) Math.round(Store.distance(lat, lng, u.latitude, u.longitude)),
					"isfriend", s.isFriend(me.id, u.id) ? 0 : 1, "engagement", u.dual("engagement"),
					"signature", u.dual("signature").isEmpty() ? u.signature : u.dual("signature")));
		}
		return Json.obj("peoples", peoples, "isClearAll", 0);
	}

	private static int dualInt(User u, String key, int fallback) {
		try {
			return Integer.parseInt(u.dual(key).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private Object clearLocation(Req q) {
		User u = s.needUser(q.get("userid"));
		u.latitude = null;
		u.longitude = null;
		return null;
	}

	private Object setLocation(Req q) {
		User u = s.needUser(q.get("userid"));
		u.latitude = q.getDouble("latitude");
		u.longitude = q.getDouble("longitude");
		u.locationTime = Store.now();
		return null;
	}

	private Object dualInfo(Req q) {
		User u = s.needUser(q.get("userid"));
		List<String> ordered = new ArrayList<>(u.dualPhotos);
		if (ordered.remove(u.dualHead)) {
			ordered.add(0, u.dualHead);
		}
		List<Object> photos = new ArrayList<>();
		for (String p : ordered) {
			photos.add(Json.obj("photoUrl", p, "headEnable", p.equals(u.dualHead) ? 1 : 0));
		}
		Map<String, Object> info = Json.obj("photos", photos, "userId", u.id,
				"nickname", u.dual("nickname").isEmpty() ? u.nickname : u.dual("nickname"));
		for (String[] k : DUAL_KEYS) {
			if (!k[1].equals("nickname")) {
				info.put(k[1], u.dual(k[1]));
			}
		}
		info.put("longitude", u.longitude == null ? "" : String.valueOf(u.longitude));
		info.put("latitude", u.latitude == null ? "" : String.valueOf(u.latitude));
		return info;
	}

	private Object changeDualInfo(Req q) {
		User u = s.needUser(q.get("userid"));
		for (String[] k : DUAL_KEYS) {
			if (q.has(k[0])) {
				u.dual.put(k[1], q.get(k[0]));
			}
		}
		return null;
	}

	private Object setDualHead(Req q) {
		User u = s.needUser(q.get("userid"));
		String path = Store.filePath(q.get("file_url"));
		if (!u.dualPhotos.contains(path)) {
			throw new Fail(1000);
		}
		u.dualHead = path;
		return null;
	}

	private Object uploadDualPhoto(Req q) {
		User u = s.needUser(q.get("userid"));
		String path = s.saveFile(needFile(q, "photo"));
		u.dualPhotos.add(path);
		return Json.obj("file_url", path);
	}

	private Object deleteDualPhoto(Req q) {
		User u = s.needUser(q.get("userid"));
		String path = Store.filePath(q.get("file_url"));
		if (!u.dualPhotos.remove(path)) {
			throw new Fail(1000);
		}
		if (path.equals(u.dualHead)) {
			u.dualHead = "";
		}
		return null;
	}
}
