/*
 * Robolectric tests that drive the account screens as a user would, through App's helpers. They
 * type text into binding fields, click views, and run the main looper until a toast or state
 * appears. Each test checks both the screen and App.SERVER, whose members and mailbox show what
 * was stored or sent. Screens the app starts are opened with App.next, which also checks which
 * activity the app asked for.
 */
package com.belvetec.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belvetec.ang.constant.SpManager;
import com.belvetec.ang.util.Utils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Clears activities, EventBus registrations, preferences and the click timing, so each
        // test starts like a fresh install. Members on App.SERVER stay from test to test.
        App.reset();
    }

    @Test
    public void registerReturnsTheEmailToLogin() throws Exception {
        LoginActivity login = App.start(LoginActivity.class);
        App.click(login.binding.btnRegister);
        RegisterActivity register = App.next(RegisterActivity.class);
        register.binding.etName.setText("ann@example.com");
        App.click(register.binding.tvGetCode);
        // The label ends in s only once the countdown runs, which means the code request succeeded
        // and a code sits in the mailbox.
        App.waitFor(() -> register.binding.tvGetCode.getText().toString().endsWith("s"));
        assertFalse(register.binding.tvGetCode.isEnabled());
        register.binding.etCode.setText(App.SERVER.mailbox.get("ann@example.com"));
        // Five characters show tvTips1 and six hide it, so six is the shortest password the screen
        // accepts.
        register.binding.etNewPwd.setText("12345");
        assertEquals(View.VISIBLE, register.binding.tvTips1.getVisibility());
        register.binding.etNewPwd.setText("123456");
        assertEquals(View.GONE, register.binding.tvTips1.getVisibility());
        register.binding.etNewPwdConfirm.setText("123456");
        App.click(register.binding.tvSave);
        App.waitForToast(register.getString(R.string.toast_success));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("123456", App.SERVER.members.get("ann@example.com").password);
        // Register's result is handed back to Login by hand, after which Login must show the
        // registered address.
        shadowOf(login).receiveResult(register.getIntent(), Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("ann@example.com", login.binding.etAccount.getText().toString());
    }

    @Test
    public void registerRefusesBadInput() throws Exception {
        // Each step fixes one field so the next rule fires, in this order: address format, empty
        // code, missing password, then the two passwords differing.
        RegisterActivity register = App.start(RegisterActivity.class);
        register.binding.etName.setText("ann@");
        App.click(register.binding.tvSave);
        App.waitForToast(register.getString(R.string.regex_email));
        register.binding.etName.setText("ann@example.com");
        App.click(register.binding.tvSave);
        App.waitForToast(register.getString(R.string.verify_invalid_pwd));
        register.binding.etCode.setText("1");
        App.click(register.binding.tvSave);
        App.waitForToast(register.getString(R.string.new_pwd_hint));
        register.binding.etNewPwd.setText("123456");
        register.binding.etNewPwdConfirm.setText("1234567");
        App.click(register.binding.tvSave);
        App.waitForToast(register.getString(R.string.pwd_not_same));
        assertFalse(register.isFinishing());
    }

    @Test
    public void passwordLoginKeepsTheSessionAndSendsItsHeaders() throws Exception {
        // The login stores account, password, company id and company name; the id comes from the
        // company map given to ApiServer in App.
        HomeActivity home = App.logIn("bob@example.com", "123456");
        assertEquals("bob@example.com", SpManager.getAccount());
        assertEquals("123456", SpManager.getPwd());
        assertEquals("1", SpManager.getCompanyId());
        assertEquals("Belvetec", SpManager.getCompanyName());
        App.waitFor(() -> home.binding.tvName.getText().toString().equals("bob"));
        // The last request the server saw must carry the kept token as a Bearer token, Api-Type
        // Android and the company id as tenant-id.
        assertEquals("Bearer " + SpManager.getToken(), App.SERVER.lastHeaders.getFirst("Authorization"));
        assertEquals("Android", App.SERVER.lastHeaders.getFirst("Api-Type"));
        assertEquals("1", App.SERVER.lastHeaders.getFirst("tenant-id"));
    }

    @Test
    public void loginRefusesBadInput() throws Exception {
        LoginActivity login = App.start(LoginActivity.class);
        // Checks run in order: empty account, missing company, then missing password, and each
        // toast appears before the next field is filled.
        App.click(login.binding.tvLogin);
        App.waitForToast(login.getString(R.string.varify_account_input));
        login.binding.etAccount.setText("cat@example.com");
        App.click(login.binding.tvLogin);
        App.waitForToast("请输入企业名称");
        login.binding.etCompany.setText("Nobody");
        App.click(login.binding.tvLogin);
        App.waitForToast(login.getString(R.string.verify_invalid_code));
        login.binding.etPwd.setText("654321");
        // The first click on ivCheck leaves the agreement unticked, so login is refused; the
        // second click ticks it again.
        App.click(login.binding.ivCheck);
        App.click(login.binding.tvLogin);
        App.waitForToast(login.getString(R.string.tips_agree));
        App.click(login.binding.ivCheck);
        App.click(login.binding.tvLogin);
        // An unknown company name fails the company lookup, and tvLogin stays enabled for another
        // try.
        App.waitForToast("获取企业信息失败");
        assertTrue(login.binding.tvLogin.isEnabled());
        login.binding.etCompany.setText("Belvetec");
        App.click(login.binding.tvLogin);
        // With a known company, an account the server lacks gets the server's error message, after
        // which tvLogin is enabled again.
        App.waitForToast("wrong account or password");
        App.waitFor(login.binding.tvLogin::isEnabled);
        assertFalse(login.isFinishing());
    }

    @Test
    public void emailCodeLoginOpensHome() throws Exception {
        App.logIn("dan@example.com", "123456");
        // Logging in first only creates the member; reset then clears the kept session, so Login
        // does not go straight to Home.
        App.reset();
        LoginActivity login = App.start(LoginActivity.class);
        // tvChange switches Login to email-code mode: the title changes and tvGetCode appears.
        App.click(login.binding.tvChange);
        assertEquals(login.getString(R.string.login_email_logintype), login.binding.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, login.binding.tvGetCode.getVisibility());
        login.binding.etAccount.setText("dan@");
        App.click(login.binding.tvGetCode);
        App.waitForToast(login.getString(R.string.regex_email));
        login.binding.etAccount.setText("dan@example.com");
        App.click(login.binding.tvGetCode);
        App.waitFor(() -> App.SERVER.mailbox.containsKey("dan@example.com"));
        // In this mode the emailed code goes into etPwd, the field that otherwise holds the
        // password.
        login.binding.etPwd.setText(App.SERVER.mailbox.get("dan@example.com"));
        login.binding.etCompany.setText("Belvetec");
        App.click(login.binding.tvLogin);
        App.waitFor(login::isFinishing);
        App.next(HomeActivity.class);
    }

    @Test
    public void keptTokenGoesStraightHomeElseAccountIsFilledIn() throws Exception {
        // With only an account kept, Login fills it in and stays open, and its first broadcast is
        // the stop request from Utils.
        SpManager.setAccount("eve@example.com");
        LoginActivity login = App.start(LoginActivity.class);
        assertEquals("eve@example.com", login.binding.etAccount.getText().toString());
        assertEquals(Utils.ACTION_STOP_V_SERVICE, shadowOf(login.getApplication()).getBroadcastIntents().get(0).getAction());
        SpManager.setToken("kept");
        // A kept token makes Login finish at once and start Home.
        assertTrue(App.start(LoginActivity.class).isFinishing());
        App.next(HomeActivity.class);
    }

    @Test
    public void agreementsOpenTheirPages() throws Exception {
        LoginActivity login = App.start(LoginActivity.class);
        App.click(login.binding.tvPrivacy);
        // Both agreement links open their pages through an ACTION_VIEW intent, and About's
        // llMinePwd does the same.
        assertEquals("http://agreements.example/static/upload/xieyi/private.html", shadowOf(login).getNextStartedActivity().getDataString());
        App.click(login.binding.tvProtocol);
        assertEquals("http://agreements.example/static/upload/xieyi/user.html", shadowOf(login).getNextStartedActivity().getDataString());
        AboutActivity about = App.start(AboutActivity.class);
        App.click(about.binding.llMinePwd);
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
    }

    @Test
    public void expiredSessionLogsOutOnce() throws Exception {
        HomeActivity home = App.logIn("fay@example.com", "123456");
        App.click(home.binding.tvUserInfo);
        UserInfoActivity info = App.next(UserInfoActivity.class);
        // The server treats this token as expired, so saving ends the session while Home and
        // UserInfo are both open.
        SpManager.setToken("expired");
        info.binding.etName.setText("fay2");
        App.click(info.binding.tvSave);
        App.waitFor(info::isFinishing);
        assertTrue(home.isFinishing());
        App.next(LoginActivity.class);
        // Although two screens were open, only one Login is started, and the token is cleared.
        assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
        assertEquals("", SpManager.getToken());
    }

    @Test
    public void logOutFromAbout() throws Exception {
        App.logIn("gus@example.com", "123456");
        AboutActivity about = App.start(AboutActivity.class);
        // llExit clears the token, finishes About and starts Login.
        App.click(about.binding.llExit);
        assertEquals("", SpManager.getToken());
        assertTrue(about.isFinishing());
        App.next(LoginActivity.class);
    }

    @Test
    public void unregisterDeletesTheMemberAfterConfirming() throws Exception {
        HomeActivity home = App.logIn("hal@example.com", "123456");
        App.click(home.binding.tvUnregister);
        UnregisterActivity unregister = App.next(UnregisterActivity.class);
        App.click(unregister.binding.tvSave);
        // The negative button keeps the member and the screen; only the positive button deletes.
        App.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(unregister.isFinishing());
        App.click(unregister.binding.tvSave);
        App.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        App.waitFor(unregister::isFinishing);
        assertFalse(App.SERVER.members.containsKey("hal@example.com"));
        assertEquals("", SpManager.getToken());
        LoginActivity login = App.next(LoginActivity.class);
        // After deletion the activity list holds only the new Login screen, and the old password
        // no longer works.
        assertEquals(List.of(login), BaseActivityManager.getInstance().list);
        login.binding.etAccount.setText("hal@example.com");
        login.binding.etPwd.setText("123456");
        login.binding.etCompany.setText("Belvetec");
        App.click(login.binding.tvLogin);
        App.waitForToast("wrong account or password");
    }
}
