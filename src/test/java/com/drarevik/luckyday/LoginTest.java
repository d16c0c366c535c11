/*
 * Tests of login, registration and Weibo login on the Login screen, and of an app start with
 * stored credentials. Each form test fills one field at a time and taps, so every validation
 * message is seen in its order before the request is allowed. Success is judged by the app's login
 * state and user, by the keys saved in prefs, and by the request URLs collected in opened. For a
 * stored login, the launch itself signs in or shows the refusal. Setting firstGuide to false
 * before launch lets the start lead straight to Home.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.drarevik.luckyday.activities.AccountSettingActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register and Weibo login on the Login screen, and the start with a stored login. */
public class LoginTest extends AppTest {

	@Test
	public void loginChecksEachFieldThenStoresTheAccount() {
		prefs().saveKey("firstGuide", false);
		launch();
		HomeActivity home = next(HomeActivity.class);
		assertFalse(app().isLogin());
		LoginActivity login = menu(home, R.id.channel6, LoginActivity.class);
		// The empty form is refused for the account first.
		tap(login, R.id.mLoginActionBtn, "请输入手机号");
		type(login, R.id.mLoginAccount, "13800000001");
		tap(login, R.id.mLoginActionBtn, "请输入密码");
		// The password check comes before the format check: ten digits are refused only once both
		// fields are filled.
		type(login, R.id.mLoginAccount, "1380000001");
		type(login, R.id.mLoginPwd, "123456");
		tap(login, R.id.mLoginActionBtn, "请输入正确的手机号");
		// No dialog was ever shown, so every refusal so far happened before any request.
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.mLoginAccount, "13800000001");
		type(login, R.id.mLoginPwd, "654321");
		tap(login, R.id.mLoginActionBtn, "密码错误");
		// A wrong password does reach the server. The progress dialog was made for the request and
		// is closed once the answer comes.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress);
		assertFalse(progress.isShowing());
		assertFalse(app().isLogin());
		// A refused login stores nothing.
		assertNull(prefs().getKeyString("id", null));

		type(login, R.id.mLoginPwd, "123456");
		click(login, R.id.mLoginActionBtn);
		home = next(HomeActivity.class);
		// Success starts Home and finishes Login.
		assertTrue(login.isFinishing());
		assertTrue(app().isLogin());
		assertEquals("Lucky", app().getmUser().user.username);
		assertEquals("1", prefs().getKeyString("id", null));
		assertEquals("13800000001", prefs().getKeyString("mobile", null));
		assertEquals("123456", prefs().getKeyString("password", null));
		// The default passed in is true, so false proves the key was written.
		assertFalse(prefs().getKeyBooleanValue("isWeiboLogin", true));
		assertTrue(opened.toString(), opened.contains("https://api.example/user/login"));
		// Once logged in, the account channel opens account settings instead of Login.
		menu(home, R.id.channel6, AccountSettingActivity.class);
	}

	@Test
	public void registerChecksEachFieldThenSignsInTheNewUser() {
		prefs().saveKey("firstGuide", false);
		launch();
		LoginActivity login = menu(next(HomeActivity.class), R.id.channel6, LoginActivity.class);
		// The two buttons swap which of the login and register forms is visible.
		click(login, R.id.mRegistBtn);
		assertTrue(shown(login, R.id.mRegistModule));
		assertFalse(shown(login, R.id.mLoginModule));
		click(login, R.id.mLoginBtn);
		assertTrue(shown(login, R.id.mLoginModule));
		assertFalse(shown(login, R.id.mRegistModule));
		click(login, R.id.mRegistBtn);
		tap(login, R.id.mRegistActionBtn, "请输入昵称");
		type(login, R.id.mRegistNickname, "Newbie");
		tap(login, R.id.mRegistActionBtn, "请输入手机号");
		// This number has eleven digits and is still refused, so the check looks at more than
		// length.
		type(login, R.id.mRegistAccount, "23800000003");
		tap(login, R.id.mRegistActionBtn, "请输入密码");
		type(login, R.id.mRegistPwd, "abcdef");
		tap(login, R.id.mRegistActionBtn, "请再次输入密码");
		type(login, R.id.mRegistPwdAgain, "abcdef");
		tap(login, R.id.mRegistActionBtn, "请输入正确的手机号");
		type(login, R.id.mRegistAccount, "13800000002");
		type(login, R.id.mRegistPwdAgain, "abcdeg");
		tap(login, R.id.mRegistActionBtn, "两次输入的密码不一致");
		// No dialog, so mismatches and bad formats are refused before any request.
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.mRegistPwdAgain, "abcdef");
		// A number that is already used is refused by the server, and the user stays logged out.
		tap(login, R.id.mRegistActionBtn, "该手机已注册过");
		assertFalse(app().isLogin());

		type(login, R.id.mRegistAccount, "13800000003");
		click(login, R.id.mRegistActionBtn);
		next(HomeActivity.class);
		assertTrue(app().isLogin());
		assertEquals("Newbie", app().getmUser().user.username);
		// A new account starts with 100 chips.
		assertEquals(100, app().getmUser().hasChips);
		assertEquals("3", prefs().getKeyString("id", null));
		assertEquals("13800000003", prefs().getKeyString("mobile", null));
		assertEquals("abcdef", prefs().getKeyString("password", null));
		assertTrue(opened.toString(), opened.contains("https://api.example/user/regist"));
	}

	@Test
	public void weiboLoginSignsInAndStoresTheWeiboAccount() {
		prefs().saveKey("firstGuide", false);
		launch();
		LoginActivity login = menu(next(HomeActivity.class), R.id.channel6, LoginActivity.class);
		click(login, R.id.mWeiboLoginActionBtn);
		HomeActivity home = next(HomeActivity.class);
		assertTrue(app().isLogin());
		assertEquals("SampleUser", app().getmUser().user.username);
		assertEquals("3", prefs().getKeyString("id", null));
		// The default passed in is false, so true proves the key was written.
		assertTrue(prefs().getKeyBooleanValue("isWeiboLogin", false));
		assertEquals("SampleUser", prefs().getKeyString("loginWeiboName", null));
		assertEquals("1000000001", prefs().getKeyString("loginWeiboUid", null));
		menu(home, R.id.channel6, AccountSettingActivity.class);
	}

	@Test
	public void storedLoginStartsHomeLoggedIn() {
		storeLogin("2", "13800000002", "123456");
		launch();
		HomeActivity home = next(HomeActivity.class);
		assertTrue(app().isLogin());
		assertEquals("Star", app().getmUser().user.username);
		// A stored login signs in again on start through the login request.
		assertTrue(opened.toString(), opened.contains("https://api.example/user/login"));
		menu(home, R.id.channel6, AccountSettingActivity.class);
		// The channel's label changes with the login state.
		assertEquals("账户", text(home, R.id.channel6));
	}

	@Test
	public void storedWeiboLoginStartsHomeLoggedIn() {
		storeWeiboLogin("1", "LuckyFan", "1000000002");
		launch();
		HomeActivity home = next(HomeActivity.class);
		assertTrue(app().isLogin());
		// The username comes from the server's user, not from the Weibo name that was stored.
		assertEquals("Lucky", app().getmUser().user.username);
		menu(home, R.id.channel6, AccountSettingActivity.class);
	}

	@Test
	public void refusedStoredLoginStartsHomeLoggedOutWithTheMessage() {
		// A stored password that the server refuses leaves the user logged out and shows its
		// message.
		storeLogin("1", "13800000001", "654321");
		launch();
		HomeActivity home = next(HomeActivity.class);
		assertToast("密码错误");
		assertFalse(app().isLogin());
		menu(home, R.id.channel6, LoginActivity.class);
		assertEquals("登录", text(home, R.id.channel6));
	}

	/** Taps a button and waits for the message it shows (a request's answer may take a while). */
	private void tap(Activity screen, int id, String message) {
		// The count is taken before the click, so only a toast shown after the tap ends the wait.
		int shown = ShadowToast.shownToastCount();
		click(screen, id);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertToast(message);
	}

}
