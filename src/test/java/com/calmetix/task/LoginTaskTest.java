package com.calmetix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calmetix.MyApplication;
import com.calmetix.TestBackend;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Registration and login against the stand-in backend, with the codes the login screens branch on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LoginTaskTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/** The callback that ran: "ok:<existInfo>" or "fail:<errorCode>". */
	private static String login(String phone, String password) throws Exception {
		final AtomicReference<String> outcome = new AtomicReference<String>();
		LoginTask task = new LoginTask(null, new LoginTask.SuccessCallback() {
			@Override
			public void success(boolean existInfo) {
				outcome.set("ok:" + existInfo);
			}
		}, new LoginTask.FailCallback() {
			@Override
			public void fail(int errorCode) {
				outcome.set("fail:" + errorCode);
			}
		});
		task.execute(phone, password, "0");
		TestBackend.finish(task);
		return outcome.get();
	}

	@Test
	public void registeredAccountLogsInAndBecomesTheUser() throws Exception {
		String phone = TestBackend.newPhone();
		String userid = TestBackend.register(phone, "secret");

		// no profile yet: the app goes on to the profile screen
		assertEquals("ok:false", login(phone, "secret"));
		// A successful login makes the account the current user.
		assertEquals(userid, MyApplication.mUser.getUserid());
		// kept for the next automatic login
		assertEquals(phone, MyApplication.mApp.sprefsManager.getString("phone"));
		assertEquals("secret", MyApplication.mApp.sprefsManager.getString("password"));
	}

	@Test
	public void wrongPasswordAndUnknownAccountFailWithTheirCodes() throws Exception {
		String phone = TestBackend.newPhone();
		TestBackend.register(phone, "secret");

		// 1004 is a wrong password for a known phone; 1003 is a phone with no account.
		assertEquals("fail:1004", login(phone, "wrong"));
		assertEquals("fail:1003", login(TestBackend.newPhone(), "secret"));
		// Neither failed login stores its phone for automatic login.
		assertFalse(phone.equals(MyApplication.mApp.sprefsManager.getString("phone")));
	}
}
