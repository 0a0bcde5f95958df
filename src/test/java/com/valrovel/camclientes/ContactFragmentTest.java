/*
 * Opens the Contacto tab as a logged-in user and checks that each contact entry starts the right
 * intent. It also checks that closing the session clears the stored polizas, their PDF files and
 * the saved credentials, then returns to LoginActivity.
 */
package com.valrovel.camclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valrovel.camclientes.activities.LoginActivity;
import com.valrovel.camclientes.activities.MainActivity;
import com.valrovel.camclientes.http.ApiPoliza;
import com.valrovel.camclientes.utils.SPHelper;

import io.realm.Realm;

import org.junit.Test;

public class ContactFragmentTest extends AppTest {

    private MainActivity showContact() {
        MainActivity activity = startLoggedIn();
        selectTab(activity, R.id.action_contact, CONTACT);
        return activity;
    }

    /**
     * Returns the activity started by the click, or null if the click started none.
     */
    private Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return nextStartedActivity();
    }

    @Test
    public void eachContactOpensItsIntent() {
        MainActivity activity = showContact();
        int[] phones = {R.id.contacto_tel_1_cont, R.id.contacto_tel_2_cont, R.id.contacto_tel_3_cont,
                R.id.contacto_tel_4_cont, R.id.contacto_tel_5_cont, R.id.contacto_tel_6_cont, R.id.contacto_tel_7_cont};
        // The seven phone entries dial numbers ending 1 to 7, in order; for example, i = 0 expects
        // "tel:01144445551".
        for (int i = 0; i < phones.length; i++) {
            Intent intent = click(activity, phones[i]);
            assertEquals(Intent.ACTION_DIAL, intent.getAction());
            assertEquals("tel:0114444555" + (i + 1), intent.getDataString());
        }

        // The first address must begin the maps query, while the second only has to appear in it.
        Intent map = click(activity, R.id.contacto_dir_moron_cont);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("https://maps.google.com/maps?q=Calle Ejemplo 100"));
        assertTrue(click(activity, R.id.contacto_dir_moreno_cont).getDataString().contains("Avenida Ejemplo 200"));

        assertEquals("http://www.example.com", click(activity, R.id.contacto_redes_web_cont).getDataString());
        Intent mail = click(activity, R.id.contacto_redes_mail_cont);
        // The mail entry uses ACTION_SENDTO with a mailto URI, and the address is the URI's
        // scheme-specific part.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("clientes@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("https://www.facebook.com/example", click(activity, R.id.contacto_redes_face_cont).getDataString());
    }

    @Test
    public void logOutDeletesThePolizasAndTheCredentials() {
        MainActivity activity = startLoggedIn();
        waitFor(() -> list(activity, LIST).getChildCount() == 3);
        // Downloads 10001 first, so the logout has a Realm row and both of its PDFs to remove.
        download(activity, 0);
        assertTrue(pdf("10001_0_POLIZA.pdf").exists());

        selectTab(activity, R.id.action_contact, CONTACT);
        activity.findViewById(R.id.contacto_cerrar_sesion_btn).performClick();
        clickYes();

        assertTrue(Realm.getDefaultInstance().where(ApiPoliza.class).findAll().isEmpty());
        assertFalse(pdf("10001_0_POLIZA.pdf").exists());
        assertFalse(pdf("10001_0_CHEQUERA.pdf").exists());
        assertNull(new SPHelper(app()).getUser());
        assertNull(new SPHelper(app()).getUserPass());
        // The session ends by starting LoginActivity and finishing MainActivity.
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
