/*
 * Base for the app tests. It asks for the HTTP back end before each test class, starts activities
 * through Robolectric controllers and shuts every one down after each test. The helpers log in by
 * saving credentials in SPHelper and granting the storage permissions. They run the main looper
 * until a condition holds, and they read dialogs, tab fragments, list cards and toasts. Because
 * server answers arrive on the main looper, a test calls waitFor after any action that reaches the
 * server.
 */
package com.valrovel.camclientes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.valrovel.camclientes.activities.MainActivity;
import com.valrovel.camclientes.utils.SPHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the back-end stand-in of stubs/, started here with its
 * data folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * These credentials are the ones the server accepts, as
     * goodCredentialsAreSavedAndOpenMainActivity checks; changing them needs the same change in
     * the data folder's users.json.
     */
    protected static final String USER = "cliente";
    protected static final String PASSWORD = "clave123";
    /** MainActivity's tags of the Pólizas, Descargas and Contacto fragments. */
    protected static final String LIST = "LIST_POLIZAS_FRAG";
    protected static final String DOWNLOADED = "DOWNLOADED_POLIZAS_FRAG";
    protected static final String CONTACT = "CONTACT_POLIZAS_FRAG";

    /**
     * Filled by start. JUnit makes a new test instance for each test, so the list holds only that
     * test's activities.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws IOException {
        // start returns at once when the server already runs, so later test classes reuse the same
        // server.
        BackendServer.start(BackendServer.PORT, new File("stubs/data"));
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            // Takes each activity through pause, stop and destroy, so nothing started in one test
            // keeps running into the next.
            controller.pause().stop().destroy();
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        // setup() runs create, start, post-create and resume and makes the activity visible, so it
        // is on screen when returned.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * MainActivity as a logged-in user with the storage permissions opens it.
     */
    protected MainActivity startLoggedIn() {
        new SPHelper(app()).saveUser(USER);
        new SPHelper(app()).saveUserPass(PASSWORD);
        // The permissions are granted before start, so MainActivity skips the rationale dialog it
        // shows otherwise (see MainActivityTest).
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return start(MainActivity.class);
    }

    /**
     * Runs the main looper, where the server's answers arrive, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is 10000 ms. The condition is checked after every looper run, and a timeout
        // fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task queued on the main looper, which is where the server's answers are
            // delivered; without this the condition could never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static AlertDialog latestAlertDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when the latest dialog is of another kind, or when
        // it has been dismissed.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    protected static String dialogMessage(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void clickYes() {
        // Throws a NullPointerException when no AlertDialog is showing; the idle then runs
        // whatever the click posted.
        latestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list of the Pólizas (LIST) or Descargas (DOWNLOADED) tab.
     */
    protected static RecyclerView list(MainActivity activity, String fragmentTag) {
        // The fragment's root view is the RecyclerView itself, and an unknown tag throws.
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag(fragmentTag).getView();
    }

    protected static View card(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that isn't laid out, so only
        // cards on screen can be read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Shows the bottom bar's tab and waits until its fragment is there.
     */
    protected static void selectTab(MainActivity activity, int itemId, String fragmentTag) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(itemId);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null);
    }

    /**
     * Downloads the poliza of the Pólizas tab's card: its download button, then "SI", until the
     * toast says it is done.
     */
    protected static void download(MainActivity activity, int position) {
        // Clears earlier toasts, so the wait below ends on this download's toast and not on an
        // older one.
        ShadowToast.reset();
        card(list(activity, LIST), position).findViewById(R.id.card_btn_donwload).performClick();
        clickYes();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    protected Intent nextStartedActivity() {
        // Each call removes the intent it returns, so consecutive calls give the activities in the
        // order they were started.
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static File pdf(String fileName) {
        // The path must match Utils' PDF_FOLDER, or the tests look in the wrong folder.
        return new File(new File(android.os.Environment.getExternalStorageDirectory(), "CAMClientes"), fileName);
    }
}
