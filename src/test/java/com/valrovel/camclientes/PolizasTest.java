/*
 * Logs in, waits for the three server polizas in the Pólizas list, then drives downloads through
 * the card buttons. Each result is checked in three places: the PDF files in the app's folder, the
 * ApiPoliza rows in Realm and the cards of the Descargas tab. Files are named
 * poliza_endoso_POLIZA.pdf and poliza_endoso_CHEQUERA.pdf. A document the server lacks leaves an
 * empty file name and writes no file.
 */
package com.valrovel.camclientes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valrovel.camclientes.activities.MainActivity;
import com.valrovel.camclientes.http.ApiPoliza;
import com.valrovel.camclientes.utils.SPHelper;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The Pólizas tab (the client's polizas on the server) and the Descargas tab (those downloaded).
 * The server's data: 10001 (endoso 0, poliza and chequera, a telefono), 20002 (endoso 3, only
 * the poliza document, no telefono), 30003 (no documents, a seccion the adapter doesn't list).
 */
public class PolizasTest extends AppTest {

    private MainActivity showList() {
        MainActivity activity = startLoggedIn();
        // Three cards, one for each server poliza, mean the getPolizas answer has been shown.
        waitFor(() -> list(activity, LIST).getChildCount() == 3);
        return activity;
    }

    private static int iconOf(View view, int id) {
        // The shadow drawable records the resource it was created from, so the icon can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static RecyclerView showDescargas(MainActivity activity) {
        selectTab(activity, R.id.action_downloaded, DOWNLOADED);
        return list(activity, DOWNLOADED);
    }

    private static List<ApiPoliza> stored() {
        // Queried anew on each call, so counts include every download made since the last look.
        return Realm.getDefaultInstance().where(ApiPoliza.class).findAll();
    }

    private static byte[] serverFile(String path) throws Exception {
        // Reads the files the server sends, found under files/rutaDocumento/nroArchivo, for a
        // byte-for-byte comparison with the PDFs written.
        return Files.readAllBytes(new File("stubs/data/files/" + path).toPath());
    }

    @Test
    public void listShowsACardForEachPoliza() {
        MainActivity activity = showList();
        View first = card(list(activity, LIST), 0);
        // Endoso 0 shows the bare number, while 20002 with endoso 3 shows "20002 - 3".
        assertEquals("10001", text(first, R.id.card_txt_poliza));
        assertEquals("01/01/2026 - 01/01/2027", text(first, R.id.card_txt_vigencia));
        assertEquals("Aseguradora Ejemplo", text(first, R.id.card_txt_compania));
        assertEquals("Auto sedán ABC 123", text(first, R.id.card_txt_detalle));
        assertEquals(R.drawable.car, iconOf(first, R.id.card_insuranse_type));
        // In the Pólizas list only the download button shows; the delete and PDF buttons belong to
        // the Descargas cards.
        assertEquals(View.VISIBLE, first.findViewById(R.id.card_btn_donwload).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.card_btn_delete).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.card_btn_downloaded_poliza).getVisibility());

        View second = card(list(activity, LIST), 1);
        assertEquals("20002 - 3", text(second, R.id.card_txt_poliza));
        assertEquals(R.drawable.thief, iconOf(second, R.id.card_insuranse_type));
        // The seccion of 30003, which the adapter doesn't list, falls back to the shield icon.
        assertEquals(R.drawable.shield, iconOf(card(list(activity, LIST), 2), R.id.card_insuranse_type));
    }

    @Test
    public void reloadFetchesAgainAndShowsAnErrorAnswer() {
        MainActivity activity = showList();
        // Reload reads the saved password again, so the outdated one now gets the server's error
        // answer.
        new SPHelper(app()).saveUserPass("vieja");
        shadowOf(activity).clickMenuItem(R.id.menu_reload_polizas);
        waitFor(() -> latestAlertDialog() != null);
        // An error answer to getPolizas shows its mensaje in a dialog.
        assertEquals("Usuario o contraseña incorrectos.", dialogMessage(latestAlertDialog()));
    }

    @Test
    public void downloadWritesThePdfsAndStoresThePoliza() throws Exception {
        MainActivity activity = showList();
        download(activity, 0);
        assertEquals("Poliza 10001 Descrgada", ShadowToast.getTextOfLatestToast());
        // Once the download is done, the card marks the poliza with the download_ok icon.
        assertEquals(R.drawable.download_ok, iconOf(card(list(activity, LIST), 0), R.id.card_btn_donwload1));
        // Poliza 10001 with endoso 0 gives 10001_0, so the server's polizas/10001_0.pdf and
        // chequeras/10001_0.pdf become 10001_0_POLIZA.pdf and 10001_0_CHEQUERA.pdf.
        assertArrayEquals(serverFile("polizas/10001_0.pdf"), Files.readAllBytes(pdf("10001_0_POLIZA.pdf").toPath()));
        assertArrayEquals(serverFile("chequeras/10001_0.pdf"), Files.readAllBytes(pdf("10001_0_CHEQUERA.pdf").toPath()));
        // Each downloaded poliza gets one row, which holds the file names the Descargas tab later
        // opens.
        assertEquals(1, stored().size());
        assertEquals("10001_0_CHEQUERA.pdf", stored().get(0).getChequera_filename());
    }

    @Test
    public void downloadFinishesWhileTheAppIsInTheBackground() {
        MainActivity activity = showList();
        card(list(activity, LIST), 0).findViewById(R.id.card_btn_donwload).performClick();
        // Confirms without waiting, then stops the activity while the download is still running.
        latestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // controllers.get(0) is the MainActivity that startLoggedIn started.
        ActivityController<?> controller = controllers.get(0).pause().stop();
        // The row is still stored while the activity is stopped, so the download doesn't need a
        // resumed screen.
        waitFor(() -> stored().size() == 1);
        controller.start().resume();
        // After the activity resumes, a second download still works and adds its own row.
        download(activity, 1);
        assertEquals(2, stored().size());
    }

    @Test
    public void missingDocumentsStillCompleteTheDownload() throws Exception {
        MainActivity activity = showList();
        download(activity, 1);
        // 30003 has no documents, yet it still gets its toast and its row.
        download(activity, 2);
        assertEquals("Poliza 30003 Descrgada", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(serverFile("polizas/20002_3.pdf"), Files.readAllBytes(pdf("20002_3_POLIZA.pdf").toPath()));
        // 20002 has no chequera, so no file is written for one.
        assertFalse(pdf("20002_3_CHEQUERA.pdf").exists());
        assertEquals(2, stored().size());
        // Rows keep download order, 20002 first and then 30003, and each missing document leaves
        // "" as its file name.
        assertEquals("20002_3_POLIZA.pdf", stored().get(0).getPoliza_filename());
        assertEquals("", stored().get(0).getChequera_filename());
        assertEquals("", stored().get(1).getPoliza_filename());
        assertEquals("", stored().get(1).getChequera_filename());
    }

    @Test
    public void downloadingAgainReplacesTheStoredPoliza() {
        MainActivity activity = showList();
        download(activity, 0);
        download(activity, 0);
        // Downloading 10001 a second time still leaves only one row.
        assertEquals(1, stored().size());
        // The row left is the second download's, with id 2, not the first's.
        assertEquals(2, stored().get(0).getId());
    }

    @Test
    public void descargasListsTheDownloadedPolizasWithTheirButtons() {
        MainActivity activity = showList();
        download(activity, 0);
        download(activity, 1);
        download(activity, 2);
        RecyclerView descargas = showDescargas(activity);
        // Three cards, one for each downloaded poliza, in download order.
        waitFor(() -> descargas.getChildCount() == 3);

        View both = card(descargas, 0);
        assertEquals("10001", text(both, R.id.card_txt_poliza));
        // 10001 has both documents and a telefono, so its card shows both PDF buttons, the phone
        // button and delete, but no download button.
        assertEquals(View.VISIBLE, both.findViewById(R.id.card_btn_downloaded_poliza).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.card_btn_downloaded_checkquera).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.card_btn_phone).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.card_btn_delete).getVisibility());
        assertEquals(View.GONE, both.findViewById(R.id.card_btn_donwload).getVisibility());

        View onlyPoliza = card(descargas, 1);
        assertEquals(View.VISIBLE, onlyPoliza.findViewById(R.id.card_btn_downloaded_poliza).getVisibility());
        // 20002 has no chequera and no telefono, so those two buttons are hidden.
        assertEquals(View.GONE, onlyPoliza.findViewById(R.id.card_btn_downloaded_checkquera).getVisibility());
        assertEquals(View.GONE, onlyPoliza.findViewById(R.id.card_btn_phone).getVisibility());

        View none = card(descargas, 2);
        // 30003 has no documents, so it shows no PDF button, but its phone button does show.
        assertEquals(View.GONE, none.findViewById(R.id.card_btn_downloaded_poliza).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.card_btn_phone).getVisibility());
    }

    @Test
    public void pdfButtonsOpenTheFilesAndThePhoneButtonDials() {
        MainActivity activity = showList();
        download(activity, 0);
        View card = card(showDescargas(activity), 0);

        card.findViewById(R.id.card_btn_downloaded_poliza).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The viewer gets a file Uri for the same path that pdf() builds, with the PDF type.
        assertEquals(Uri.fromFile(pdf("10001_0_POLIZA.pdf")), intent.getData());
        assertEquals("application/pdf", intent.getType());
        card.findViewById(R.id.card_btn_downloaded_checkquera).performClick();
        assertEquals(Uri.fromFile(pdf("10001_0_CHEQUERA.pdf")), nextStartedActivity().getData());

        card.findViewById(R.id.card_btn_phone).performClick();
        intent = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // The phone button dials the telefono of 10001.
        assertEquals("tel:08005551234", intent.getDataString());
    }

    @Test
    public void deleteRemovesTheFilesAndTheRow() {
        MainActivity activity = showList();
        download(activity, 0);
        RecyclerView descargas = showDescargas(activity);
        waitFor(() -> descargas.getChildCount() == 1);

        card(descargas, 0).findViewById(R.id.card_btn_delete).performClick();
        clickYes();
        // The card leaves the list, and then both files and the Realm row are gone.
        waitFor(() -> descargas.getChildCount() == 0);
        assertFalse(pdf("10001_0_POLIZA.pdf").exists());
        assertFalse(pdf("10001_0_CHEQUERA.pdf").exists());
        assertTrue(stored().isEmpty());
    }
}
