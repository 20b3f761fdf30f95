/*
 * Exercises the member screens against App.SERVER: the home menu, name and avatar edits, the
 * password change, the two-step email change, the language switch and the About version. Tests log
 * in with App.logIn, act through App's click, pick and wait helpers, and check the screens, the
 * server's members and mailbox, and the user cached by SpManager. Changes to credentials are
 * proven by App.reset followed by a fresh login with the new values.
 */
package com.belvetec.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.LanguageUtils;
import com.belvetec.ang.constant.SpManager;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void homeShowsTheMemberAndOpensEachScreen() throws Exception {
        HomeActivity home = App.logIn("ivy@example.com", "123456");
        App.waitFor(() -> home.binding.tvName.getText().toString().equals("ivy"));
        assertEquals("ivy", SpManager.getUserInfo().getNickname());
        // Map.of takes at most ten pairs, so more rows would need Map.ofEntries; its iteration
        // order is unspecified, which is fine because each row is checked on its own.
        Map<View, Class<?>> rows = Map.of(home.binding.tvUserInfo, UserInfoActivity.class,
                home.binding.tvSetPwd, SetPasswordActivity.class, home.binding.tvChangeEmail, ChangeEmailStep1Activity.class,
                home.binding.tvLanguage, SetLanguageActivity.class, home.binding.tvQa, QaActivity.class,
                home.binding.tvAbout, AboutActivity.class, home.binding.tvUnregister, UnregisterActivity.class);
        for (Map.Entry<View, Class<?>> row : rows.entrySet()) {
            App.click(row.getKey());
            // getNextStartedActivity removes the intent it returns, so each row sees only the
            // start caused by its own click.
            assertEquals(row.getValue().getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void userInfoChangesNameAndAvatar() throws Exception {
        HomeActivity home = App.logIn("jon@example.com", "123456");
        App.waitFor(() -> SpManager.getUserInfo() != null);
        App.click(home.binding.tvUserInfo);
        UserInfoActivity info = App.next(UserInfoActivity.class);
        App.waitFor(() -> info.binding.etName.getText().toString().equals("jon"));
        App.pick(info.binding.ivUserLogo, "face");
        // The wait is on the server's stored avatar, not on the screen, so the upload must have
        // completed before the name is edited.
        App.waitFor(() -> App.SERVER.members.get("jon@example.com").avatar != null);
        // A name of one space must not save, and the screen stays open.
        info.binding.etName.setText(" ");
        App.click(info.binding.tvSave);
        assertFalse(info.isFinishing());
        info.binding.etName.setText("Jonny");
        App.click(info.binding.tvSave);
        App.waitForToast(info.getString(R.string.update_success));
        assertTrue(info.isFinishing());
        // Success is checked in both places: the server's member and SpManager's cached user.
        assertEquals("Jonny", App.SERVER.members.get("jon@example.com").nickname);
        assertEquals("Jonny", SpManager.getUserInfo().getNickname());
    }

    @Test
    public void setPasswordChecksThenChangesIt() throws Exception {
        App.logIn("kim@example.com", "123456");
        SetPasswordActivity set = App.start(SetPasswordActivity.class);
        set.binding.etNewPwd.setText("abc");
        // A three-letter new password shows the tip while typing, before any save.
        assertEquals(View.VISIBLE, set.binding.tvTips1.getVisibility());
        App.click(set.binding.tvSave);
        // With no old password entered, the old-password hint is the first check that fails.
        App.waitForToast(set.getString(R.string.old_pwd_hint));
        set.binding.etOldPwd.setText("000000");
        set.binding.etNewPwd.setText("abcdef");
        set.binding.etNewPwdConfirm.setText("abcdeg");
        App.click(set.binding.tvSave);
        // This toast is the app's own string, not the server's "passwords differ", so the mismatch
        // is caught before any request.
        App.waitForToast(set.getString(R.string.pwd_not_same));
        set.binding.etNewPwdConfirm.setText("abcdef");
        App.click(set.binding.tvSave);
        // The server's own message text reaches the toast, so only the old password is wrong at
        // this point.
        App.waitForToast("wrong old password");
        set.binding.etOldPwd.setText("123456");
        App.click(set.binding.tvSave);
        App.waitFor(set::isFinishing);
        // Logging in again with "abcdef" after a reset proves the server kept the new password.
        App.reset();
        App.logIn("kim@example.com", "abcdef");
    }

    @Test
    public void changeEmailInTwoSteps() throws Exception {
        App.logIn("lea@example.com", "123456");
        ChangeEmailStep1Activity step1 = App.start(ChangeEmailStep1Activity.class);
        App.click(step1.binding.tvSave);
        // Saving with no code entered toasts verify_invalid_pwd.
        App.waitForToast(step1.getString(R.string.verify_invalid_pwd));
        App.click(step1.binding.tvGetCode);
        // The code mailed to the current address lands in the server's mailbox, and the test
        // copies it into the field.
        App.waitFor(() -> App.SERVER.mailbox.containsKey("lea@example.com"));
        step1.binding.etCode.setText(App.SERVER.mailbox.get("lea@example.com"));
        App.click(step1.binding.tvSave);
        // peekNextStartedActivity leaves the intent in place, so App.next can still pick up step
        // 2.
        App.waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
        ChangeEmailStep2Activity step2 = App.next(ChangeEmailStep2Activity.class);
        step2.binding.etEmail.setText("lea@");
        App.click(step2.binding.tvGetCode);
        // "lea@" fails the address check, so no code is requested for it.
        App.waitForToast(step2.getString(R.string.regex_email));
        step2.binding.etEmail.setText("lea2@example.com");
        App.click(step2.binding.tvGetCode);
        // A button text ending in "s" is taken as the countdown having started, meaning the code
        // for the new address was sent.
        App.waitFor(() -> step2.binding.tvGetCode.getText().toString().endsWith("s"));
        step2.binding.etCode.setText(App.SERVER.mailbox.get("lea2@example.com"));
        App.click(step2.binding.tvSave);
        App.waitForToast(step2.getString(R.string.toast_success));
        // Success finishes both steps, not just step 2.
        assertTrue(step1.isFinishing() && step2.isFinishing());
        App.reset();
        // The new address logs in with the unchanged password.
        App.logIn("lea2@example.com", "123456");
    }

    @Test
    public void languageSwitchShowsOnTheScreens() throws Exception {
        // This test never logs in; the language screen works without a member.
        SetLanguageActivity language = App.start(SetLanguageActivity.class);
        // "#1DDFD7" marks the selected language, and English is selected at the start.
        assertEquals(Color.parseColor("#1DDFD7"), language.binding.tvEn.getCurrentTextColor());
        App.click(language.binding.tvZh);
        assertEquals(Color.parseColor("#1DDFD7"), language.binding.tvZh.getCurrentTextColor());
        App.click(language.binding.tvSave);
        // Saving restarts at the splash; one second covers that, and a further 500 ms brings up
        // login, whose button must then read in Chinese.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        App.next(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("登录", App.next(LoginActivity.class).binding.tvLogin.getText().toString());
        SetLanguageActivity indonesian = App.start(SetLanguageActivity.class);
        App.click(indonesian.binding.tvIn);
        App.click(indonesian.binding.tvSave);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The app's context language must now be Indonesian for region ID.
        assertEquals(new Locale("in", "ID"), LanguageUtils.getAppContextLanguage());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        assertEquals("1.0.0", App.start(AboutActivity.class).binding.tvVer.getText().toString());
    }
}
