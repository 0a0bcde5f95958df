/*
 * Shows fixed contact details and turns each tapped entry into an outgoing intent: dial for the
 * seven phone rows, a maps search for the two branch rows, and browser, mail or social-page
 * intents for the other three rows. onCreateView wires every row and the logout button to this
 * fragment, and onClick dispatches on the view id to one helper per intent type. Each helper
 * catches and logs any failure to start the activity. The logout path deletes every stored poliza
 * row and its PDFs in one Realm transaction, clears the saved user and password, and restarts at
 * LoginActivity.
 */
package com.valrovel.camclientes.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrovel.camclientes.R;
import com.valrovel.camclientes.activities.LoginActivity;
import com.valrovel.camclientes.http.ApiPoliza;
import com.valrovel.camclientes.utils.SPHelper;
import com.valrovel.camclientes.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * The fragment that shows to user the contact information.
 */
public class ContactFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreate; holds the stored user and password that logout clears.
     */
    private SPHelper SP;
    /**
     * Progress dialog shown while logout deletes data; it can be rebuilt in onCreateView if it is
     * null.
     */
    private ProgressDialog loading;
    private Utils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These helpers need a Context, so they are built here once the fragment is attached
        // rather than at field declaration.
        SP = new SPHelper(getContext());
        utils = new Utils(getContext());
        loading = utils.getProgressLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        getActivity().setTitle(getString(R.string.title_contacto));

        // Guards against a null dialog so that loading.show() during logout cannot fail.
        if (loading == null)
            loading = utils.getProgressLoading();

        View tel1 = view.findViewById(R.id.contacto_tel_1_cont);
        View tel2 = view.findViewById(R.id.contacto_tel_2_cont);
        View tel3 = view.findViewById(R.id.contacto_tel_3_cont);
        View tel4 = view.findViewById(R.id.contacto_tel_4_cont);
        View tel5 = view.findViewById(R.id.contacto_tel_5_cont);
        View tel6 = view.findViewById(R.id.contacto_tel_6_cont);
        View tel7 = view.findViewById(R.id.contacto_tel_7_cont);

        View dir1 = view.findViewById(R.id.contacto_dir_moron_cont);
        View dir2 = view.findViewById(R.id.contacto_dir_moreno_cont);

        View redes1 = view.findViewById(R.id.contacto_redes_web_cont);
        View redes2 = view.findViewById(R.id.contacto_redes_mail_cont);
        View redes3 = view.findViewById(R.id.contacto_redes_face_cont);

        View button = view.findViewById(R.id.contacto_cerrar_sesion_btn);

        // Every row uses this fragment as its single listener, so any new clickable row also needs
        // a case in onClick.
        tel1.setOnClickListener(this);
        tel2.setOnClickListener(this);
        tel3.setOnClickListener(this);
        tel4.setOnClickListener(this);
        tel5.setOnClickListener(this);
        tel6.setOnClickListener(this);
        tel7.setOnClickListener(this);
        dir1.setOnClickListener(this);
        dir2.setOnClickListener(this);
        redes1.setOnClickListener(this);
        redes2.setOnClickListener(this);
        redes3.setOnClickListener(this);
        button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Phone rows pass their number from a string resource, while the two branch rows pass a
        // fixed key that mapIntent matches exactly.
        switch (v.getId()) {
            case R.id.contacto_tel_1_cont:
                callIntent(getString(R.string.contacto_tel_1));
                break;
            case R.id.contacto_tel_2_cont:
                callIntent(getString(R.string.contacto_tel_2));
                break;
            case R.id.contacto_tel_3_cont:
                callIntent(getString(R.string.contacto_tel_3));
                break;
            case R.id.contacto_tel_4_cont:
                callIntent(getString(R.string.contacto_tel_4));
                break;
            case R.id.contacto_tel_5_cont:
                callIntent(getString(R.string.contacto_tel_5));
                break;
            case R.id.contacto_tel_6_cont:
                callIntent(getString(R.string.contacto_tel_6));
                break;
            case R.id.contacto_tel_7_cont:
                callIntent(getString(R.string.contacto_tel_7));
                break;
            case R.id.contacto_dir_moron_cont:
                mapIntent("MORON");
                break;
            case R.id.contacto_dir_moreno_cont:
                mapIntent("MORENO");
                break;
            case R.id.contacto_redes_web_cont:
                browserIntent(getString(R.string.contacto_redes_web_detalle));
                break;
            case R.id.contacto_redes_mail_cont:
                mailIntent(getString(R.string.contacto_redes_mail_detalle));
                break;
            case R.id.contacto_redes_face_cont:
                facebookIntent(getString(R.string.contacto_redes_face_detalle));
                break;
            case R.id.contacto_cerrar_sesion_btn:
                cerrarSesion();
                break;
        }
    }

    /**
     * Method to cerrar la sesión.
     */
    private void cerrarSesion() {

        // Asks for confirmation first because the positive action cannot be undone: it removes
        // every downloaded poliza and its files.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle("Cerrar Sesión");
        alertDialog.setMessage("¿Desea cerrar sesión? Esto eliminará todas las polizas descargadas.");

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                (dialog, which) -> dialog.dismiss());

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "SI",
                (dialog, which) -> {

                    loading.show();

                    Realm realm = Realm.getDefaultInstance();
                    // beginTransaction fails if a transaction is already open on this thread, so
                    // any pending one is cancelled first.
                    if (realm.isInTransaction()) realm.cancelTransaction();
                    realm.beginTransaction();
                    RealmResults<ApiPoliza> realmResults = realm.where(ApiPoliza.class).findAll();
                    ArrayList<ApiPoliza> polizasBD = new ArrayList<>();
                    // Copies the rows to plain objects so that the file names and keys read in the
                    // loop stay valid while the managed rows are being deleted.
                    polizasBD.addAll(realm.copyFromRealm(realmResults));
                    for (ApiPoliza apiPoliza : polizasBD) {
                        if (apiPoliza.hasChequeraFile()) utils.deletePDF(apiPoliza.getChequera_filename());
                        if (apiPoliza.hasPolizaFile()) utils.deletePDF(apiPoliza.getPoliza_filename());
                        // Each row is deleted by its poliza and endoso pair, which also removes
                        // any duplicate rows with the same pair.
                        RealmResults<ApiPoliza> result = realm.where(ApiPoliza.class)
                                .equalTo("poliza", apiPoliza.getPoliza())
                                .equalTo("endoso", apiPoliza.getEndoso()).findAll();
                        if (!result.isEmpty()) result.deleteAllFromRealm();
                    }
                    realm.commitTransaction();
                    realm.close();

                    // Clears both stored credentials after the database is emptied, so that the
                    // login screen starts without a saved session.
                    SP.saveUser(null);
                    SP.saveUserPass(null);

                    loading.hide();

                    dialog.dismiss();

                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    // CLEAR_TOP with NEW_TASK, followed by finishing the host activity, stops the
                    // back button from returning to screens that show the deleted data.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    getActivity().finish();

                });
        alertDialog.show();
    }

    /**
     * Method to abre una instancia de MAPS para mostrar la dirección indicada.
     *
     * @param dir mostrar la dirección en el MAPS
     */
    private void mapIntent(String dir) {
        String descripcion = "ACME " + dir;
        String urlName = "";
        // Any key other than the two cases leaves urlName empty, so maps opens with an empty
        // query.
        switch (dir) {
            case "MORON":
                urlName = "Calle Ejemplo 100, Localidad Uno, Provincia Ejemplo";
                break;
            case "MORENO":
                urlName = "Avenida Ejemplo 200, Localidad Dos, Provincia Ejemplo";
                break;
        }
        // Sends a maps search URL as a plain ACTION_VIEW, so either a maps app or a browser can
        // open it.
        String geoUri = "https://maps.google.com/maps?q=" + urlName;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(geoUri));
            startActivity(i);
        } catch (Exception e) {
            // startActivity throws if no app can handle the intent; the error is only logged and
            // the tap does nothing.
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Method to visitar el sitio Web.
     *
     * @param url el sitio al cual visitar
     */
    private void browserIntent(String url) {
        String http = url.contains("http") ? url : "http://" + url;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(http));
            startActivity(i);
        } catch (Exception e) {
            Log.d("ERROR", e.getMessage());
        }
    }

    private void facebookIntent(String url) {
        String http = "https://www.facebook.com/" + url;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(http));
            startActivity(i);
        } catch (Exception e) {
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Method to mandar un mail al correo indicado.
     *
     * @param mail el mail a enviar
     */
    private void mailIntent(String mail) {
        try {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            // A mailto URI with ACTION_SENDTO limits the chooser to mail apps, and fromParts
            // handles the encoding of the address.
            i.setData(Uri.fromParts("mailto", mail, null));
            startActivity(i);
        } catch (Exception e) {
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Method to abre la aplicación específica de los teléfonos para llamar al número de teléfono indicado.
     *
     * @param tel El número de teléfono a llamar
     */
    private void callIntent(String tel) {
        // Removes spaces and dashes and then adds the "011" prefix, e.g. "4444-5555" becomes
        // "tel:01144445555".
        String noWhiteTel = tel.replace(" ", "").replace("-", "");
        String fulltel = "tel:011" + noWhiteTel;
        try {
            // ACTION_DIAL only fills in the dialer and does not place the call, so no call
            // permission is needed.
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse(fulltel));
            startActivity(i);
        } catch (Exception e) {
            Log.d("ERROR", e.getMessage());
        }
    }

}
