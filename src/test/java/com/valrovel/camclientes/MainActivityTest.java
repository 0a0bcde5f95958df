/*
 * Checks how MainActivity starts up. Without storage permissions it first shows a rationale
 * dialog, then requests both permissions, and once they are granted it shows the Pólizas tab.
 * After that the bottom bar switches tabs and titles. When a poliza is already stored, the
 * activity opens on the Descargas tab instead.
 */
package com.valrovel.camclientes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;

import com.valrovel.camclientes.activities.MainActivity;
import com.valrovel.camclientes.http.ApiPoliza;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTest {

    private static BottomNavigationView bottomBar(MainActivity activity) {
        return activity.findViewById(R.id.bottom_navigation_view);
    }

    @Test
    public void permissionsAreAskedThenTheTabsSwitch() {
        MainActivity activity = start(MainActivity.class);
        AlertDialog aviso = latestAlertDialog();
        assertEquals(app().getString(R.string.message_permission_rationale_intro), dialogMessage(aviso));
        // The permission request only appears after the rationale is accepted.
        clickYes();

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        shadowOf(app()).grantPermissions(permissions);
        // Robolectric doesn't answer a permission request by itself, so the test grants the
        // permissions and delivers the result directly.
        activity.onRequestPermissionsResult(request.requestCode, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> activity.getTitle().equals(app().getString(R.string.title_polizas)));
        assertEquals(R.id.action_list, bottomBar(activity).getSelectedItemId());

        selectTab(activity, R.id.action_contact, CONTACT);
        assertEquals(app().getString(R.string.title_contacto), activity.getTitle());
        selectTab(activity, R.id.action_downloaded, DOWNLOADED);
        assertEquals(app().getString(R.string.title_descargas), activity.getTitle());
        // Switching tabs hides the previous fragment; the fragment still exists and is only
        // hidden, not removed.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(CONTACT).isHidden());
    }

    @Test
    public void storedPolizasOpenTheDescargasTab() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Uses primary key 1. Empty file names stand for documents that were never downloaded, as
        // PolizasTest shows for missing ones.
        ApiPoliza poliza = realm.createObject(ApiPoliza.class, 1L);
        poliza.setPoliza("10001");
        poliza.setSeccion("AUTOMOTORES");
        poliza.setTelefono("");
        poliza.setPoliza_filename("");
        poliza.setChequera_filename("");
        realm.commitTransaction();

        MainActivity activity = startLoggedIn();
        // With a stored poliza, MainActivity selects Descargas right from the start.
        assertEquals(R.id.action_downloaded, bottomBar(activity).getSelectedItemId());
        waitFor(() -> list(activity, DOWNLOADED).getChildCount() == 1);
        assertEquals("10001", text(card(list(activity, DOWNLOADED), 0), R.id.card_txt_poliza));
    }
}
