/*
 * Robolectric tests of sign-up and login against the BackendStub. The helpers build each screen,
 * type into its fields and click its button. Local input checks are read back from the latest
 * dialog's message view. Server outcomes are awaited as toasts because the request finishes
 * asynchronously. Stopping the backend partway through a test produces the connection error
 * messages.
 */
package com.lordelor.mainmatka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTest {

    private static void assertDialog(String message) {
        // android.R.id.message is the message view of a standard AlertDialog.
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(message, shown.getText().toString());
    }

    private static SignUpActivity signUp(String user, String pass, String repeat, String mobile) {
        // setup() takes the activity through create, start and resume, so its view fields are
        // bound before any text is typed.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.username.setText(user);
        signUp.password.setText(pass);
        signUp.password2.setText(repeat);
        signUp.mobile.setText(mobile);
        signUp.register.performClick();
        return signUp;
    }

    private static LoginActivity login(String user, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.username.setText(user);
        login.password.setText(pass);
        login.login.performClick();
        return login;
    }

    @Test
    public void signUpChecksShowDialogs() {
        signUp("abc", "secret1", "secret1", "9876543210");
        assertDialog("Username must be 4 to 15 characters long");
        signUp("ravi kumar", "abc", "abc", "9876543210");
        assertDialog("Password must be 4 to 15 characters long");
        // A 3-character repeat password gets the length message rather than the mismatch one, so
        // lengths are checked before the passwords are compared.
        signUp("ravi kumar", "secret1", "abc", "9876543210");
        assertDialog("Repeat password must be 4 to 15 characters long");
        signUp("ravi kumar", "secret1", "secret1", "98765");
        assertDialog("Invalid mobile length.");
        signUp("ravi kumar", "secret1", "secret2", "9876543210");
        assertDialog("Password doesnt match.");
    }

    @Test
    public void signUpRegistersAndOpensLogin() {
        // The password holds a percent sign, spaces and an ampersand, which would corrupt a query
        // string unless encoded. The later login with the same text reaching the membership
        // message proves it arrived unchanged.
        SignUpActivity signUp = signUp("ravi kumar", "50% & more", "50% & more", "9876543210");
        waitForToast("Registration successful. Try logging in...");
        assertEquals("", signUp.username.getText().toString());
        assertEquals("", signUp.mobile.getText().toString());
        next(signUp, LoginActivity.class);
        assertTrue(signUp.isFinishing());
        // the password reaches the server as typed: it matches, and only the membership is missing
        login("ravi kumar", "50% & more");
        waitForToast("Your Id Not Activated For Activation Take Membership Contact 9000000000");

        // The same username with a different mobile is refused as already taken.
        signUp("ravi kumar", "secret2", "secret2", "9876500000");
        waitForToast("This Username or mobile Not Avaliabe Please Choose Another Username or Mobile");
        // The dollar sign passes the local length checks, so the refusal comes from the server as
        // a toast.
        signUp("ravi$kumar", "secret1", "secret1", "9876500000");
        waitForToast("Invalid username supplied.");
        // With the backend stopped, the request cannot connect and the app reports the connection
        // error.
        backend.stop();
        signUp("mohan", "secret1", "secret1", "9876500000");
        waitForToast("No Internet Connection Or Server Down");
    }

    @Test
    public void loginChecksShowDialogs() {
        login("abc", "secret1");
        assertDialog("Username must be 4 to 15 characters long");
        // Sixteen characters is one over the 15-character limit.
        login("ravi", "abcdefghijklmnop");
        assertDialog("Password must be 4 to 15 characters long");
    }

    @Test
    public void loginStoresTheTicketAndOpensTheHomeScreen() throws Exception {
        member("ravi kumar", "secret1");
        LoginActivity login = login("ravi kumar", "secret1");
        waitForToast("Login successful.");
        SharedPreferences prefs = context().getSharedPreferences("Matka", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("is_logged", false));
        // The stored username keeps the space encoded as %20, while the greeting on the next
        // screen shows it decoded.
        assertEquals("ravi%20kumar", prefs.getString("username", null));
        // The ticket is checked only by its length of 32 characters.
        assertEquals(32, prefs.getString("ticket", "").length());
        assertEquals("Hello ravi kumar", next(login, GameActivity.class).greeting.getText().toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusals() throws Exception {
        // An unregistered name, a registered but inactive account and a wrong password each get
        // their own server message.
        login("nobody", "secret1");
        waitForToast("Invalid username supplied.");
        get("http://app-backend.example/api/register.php?user=mohan&pass=secret1&mob=9876543210");
        login("mohan", "secret1");
        waitForToast("Your Id Not Activated For Activation Take Membership Contact 9000000000");
        login("mohan", "secret9");
        waitForToast("Wrong username or password.");
        backend.stop();
        login("mohan", "secret1");
        waitForToast("No Internet Connection Or Server Down!");
    }
}
