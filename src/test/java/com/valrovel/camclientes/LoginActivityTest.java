/*
 * Drives LoginActivity's form against the server. Good credentials are saved and open
 * MainActivity, and blank fields show the field error with no dialog. A wrong password shows the
 * server's mensaje, and a stopped server shows error_conecting.
 */
package com.valrovel.camclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.widget.EditText;

import backend.BackendServer;

import com.valrovel.camclientes.activities.LoginActivity;
import com.valrovel.camclientes.activities.MainActivity;
import com.valrovel.camclientes.utils.SPHelper;

import org.junit.Test;

import java.io.File;

public class LoginActivityTest extends AppTest {

    /**
     * Each call starts a new LoginActivity, so errors from an earlier call don't carry over.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity activity = start(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.inputUser)).setText(user);
        ((EditText) activity.findViewById(R.id.inputPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void goodCredentialsAreSavedAndOpenMainActivity() {
        ComponentName launcher = app().getPackageManager()
                .getLaunchIntentForPackage(app().getPackageName()).getComponent();
        // LoginActivity is the launcher activity, the one the app opens on.
        assertEquals(LoginActivity.class.getName(), launcher.getClassName());

        LoginActivity activity = login(USER, PASSWORD);
        // LoginActivity finishes itself after a successful login.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(USER, new SPHelper(app()).getUser());
        assertEquals(PASSWORD, new SPHelper(app()).getUserPass());
    }

    @Test
    public void emptyFieldsShowTheirError() {
        String empty = app().getString(R.string.error_field_empty);
        // A user made only of spaces counts as empty too.
        LoginActivity activity = login("  ", PASSWORD);
        assertEquals(empty, ((EditText) activity.findViewById(R.id.inputUser)).getError().toString());

        activity = login(USER, "");
        assertNull(((EditText) activity.findViewById(R.id.inputUser)).getError());
        assertEquals(empty, ((EditText) activity.findViewById(R.id.inputPassword)).getError().toString());
        // Empty fields stop at the form, with no dialog showing.
        assertNull(latestAlertDialog());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        login(USER, "otra");
        waitFor(() -> latestAlertDialog() != null);
        // The dialog shows the server's mensaje exactly as sent, no user is saved and no activity
        // is started.
        assertEquals("Usuario o contraseña incorrectos.", dialogMessage(latestAlertDialog()));
        assertNull(new SPHelper(app()).getUser());
        assertNull(nextStartedActivity());
    }

    @Test
    public void noServerShowsErrorConecting() throws Exception {
        // All test classes share the server, so finally starts it again even when the test fails.
        BackendServer.stop();
        try {
            login(USER, PASSWORD);
            waitFor(() -> latestAlertDialog() != null);
            assertEquals(app().getString(R.string.error_conecting), dialogMessage(latestAlertDialog()));
        } finally {
            BackendServer.start(BackendServer.PORT, new File("stubs/data"));
        }
    }
}
