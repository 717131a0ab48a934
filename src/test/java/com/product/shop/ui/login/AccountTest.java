/*
 * Robolectric tests for signing in, registering and resetting a password, typing into the real
 * screens and checking both what is shown and what is stored. After a sign-in the account must be
 * saved through MyInfo and held in MyApp.sSession; a registration reaches the sign-in screen as an
 * activity result, which is delivered by hand. Registration and reset use a fresh number from
 * newPhone and read its SMS code with smsCode; the reset is then checked by signing in through the
 * API with both passwords.
 */
package com.product.shop.ui.login;

import android.content.Intent;

import com.product.shop.MainActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.ShopTestCase;
import com.product.shop.entity.MyInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ShopTestCase
{
    @Test
    public void signInSavesTheSessionAndOpensHome() throws Exception
    {
        LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
        type(login, R.id.editName, "13800000001");
        type(login, R.id.editPassword, "123456");
        click(login, R.id.loginButton);
        // A successful sign-in finishes the login screen, so finishing marks that the answer has
        // been handled.
        waitFor(() -> login.isFinishing());
        assertTrue(MyInfo.isLogin(RuntimeEnvironment.getApplication()));
        assertEquals("13800000001", MyInfo.loadAccount(RuntimeEnvironment.getApplication()).username);
        assertEquals("13800000001", MyApp.sSession.username);
        // A plain sign-in leaves the session validated, unlike a fresh registration below.
        assertTrue(MyApp.isValidated());
        Intent next = nextStarted(login);
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInIsRefused() throws Exception
    {
        LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
        // Each refusal is checked in turn: no name, then no password, then a wrong password; the
        // screen stays open and nothing is saved.
        click(login, R.id.loginButton);
        waitForToast("用户名不能为空");
        type(login, R.id.editName, "13800000001");
        click(login, R.id.loginButton);
        waitForToast("密码不能为空");
        type(login, R.id.editPassword, "wrong-password");
        click(login, R.id.loginButton);
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(MyInfo.isLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registerWithSmsCodeThenSignedIn() throws Exception
    {
        String phone = newPhone();
        LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
        click(login, R.id.navRegister);
        // The register screen is started for a result; the request is kept so that result can
        // later be handed back to the login screen.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class, request.intent).setup().get();
        type(register, R.id.phoneEdit, phone);
        click(register, R.id.sendCode);
        waitFor(() -> !smsCode(phone).isEmpty());
        // Types a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(register, R.id.phoneCaptchaEdit, "000000".equals(smsCode(phone)) ? "111111" : "000000");
        type(register, R.id.passwordEdit, "secret1");
        type(register, R.id.repasswordEdit, "secret1");
        click(register, R.id.loginButton);
        waitForToast("短信验证码不正确");

        type(register, R.id.phoneCaptchaEdit, smsCode(phone));
        click(register, R.id.loginButton);
        waitFor(() -> register.isFinishing());
        // The register screen's result code and intent are passed to the login screen by hand,
        // which then finishes with the new number signed in.
        shadowOf(login).receiveResult(request.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(phone, MyApp.sSession.username);
        // A session from registration is not yet validated.
        assertFalse(MyApp.isValidated());
        assertEquals(phone, MyInfo.loadAccount(RuntimeEnvironment.getApplication()).username);
    }

    @Test
    public void resetForgottenPassword() throws Exception
    {
        String phone = newPhone();
        signUp(phone, "oldpass1");
        ForgetPasswordActivity_ forget = Robolectric.setupActivity(ForgetPasswordActivity_.class);
        type(forget, R.id.phoneEdit, phone);
        click(forget, R.id.sendCode);
        waitFor(() -> !smsCode(phone).isEmpty());
        type(forget, R.id.phoneCaptchaEdit, smsCode(phone));
        // The next button leads to the new-password step in the same activity, which is why the
        // same instance is typed into.
        click(forget, R.id.nextButton);
        type(forget, R.id.passwordEdit, "newpass1");
        type(forget, R.id.repasswordEdit, "newpass1");
        click(forget, R.id.loginButton);
        waitForToast("重置密码成功");
        assertTrue(forget.isFinishing());
        // The old password must now fail with succeed 0 and the new one pass with succeed 1.
        assertEquals(0, call("/user/signin", "user_name", phone, "password", "oldpass1").getJSONObject("status").getInt("succeed"));
        assertEquals(1, call("/user/signin", "user_name", phone, "password", "newpass1").getJSONObject("status").getInt("succeed"));
    }
}
