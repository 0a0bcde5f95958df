/*
 * Hosts three fragments switched by a bottom navigation bar, and on Android 6.0 and above holds
 * startup until storage read and write permissions are granted. onCreate either shows a rationale
 * dialog that leads to a permission request or calls initApp at once. The onPermissionGranted
 * callback, registered with PermissionsApi, also ends in initApp. initApp checks Realm for stored
 * ApiPoliza records and selects the downloaded tab if any exist, otherwise the list tab. Each
 * selection shows one fragment and hides the others in a single transaction; fragments are created
 * lazily and kept in fields.
 */
package com.valrovel.camclientes.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.valrovel.camclientes.R;
import com.valrovel.camclientes.fragments.ContactFragment;
import com.valrovel.camclientes.fragments.DownloadedPolizasFragment;
import com.valrovel.camclientes.fragments.ListPolizaFragment;
import com.valrovel.camclientes.http.ApiPoliza;
import com.valrovel.camclientes.utils.PermissionUtils;
import com.valrovel.camclientes.utils.PermissionsApi;
import com.valrovel.camclientes.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, PermissionsApi.PermissionCallback {

    private static final String TAG_FRAG_LIST = "LIST_POLIZAS_FRAG";
    private static final String TAG_FRAG_DOWNLOADED = "DOWNLOADED_POLIZAS_FRAG";
    private static final String TAG_FRAG_CONTACT = "CONTACT_POLIZAS_FRAG";
    /**
     * The same request code is used by the request in askForPermissions, by
     * onRequestPermissionsResult and by onPermissionGranted; results with any other code are
     * ignored.
     */
    private static final int CODIGO_PERMISOS = 103;

    private BottomNavigationView bottomNavigationView;
    private ListPolizaFragment listPolizasFragment;
    private DownloadedPolizasFragment downloadedPolizasFragment;
    private ContactFragment contactFragment;


    /**
     * Set only in initApp, from whether Realm holds any ApiPoliza rows.
     */
    private boolean hayPolizasDescargadas;

    private Utils utils;

    /**
     * Both entries must be granted for permissionsAlreadyAuth to return true.
     */
    private String[] permisosParaAutorizarString = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        utils = new Utils(this);
        // Registered before any request is made so that a later grant can reach
        // onPermissionGranted on this activity.
        PermissionsApi.getInstance().setPermissionCallback(this);

        // Below API 23, permissions are granted at install time, so initApp runs directly; it also
        // runs at once when both permissions are already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionsAlreadyAuth()) {
            utils.showDialogWithAction("Aviso",
                    getString(R.string.message_permission_rationale_intro),
                    (dialog, which) -> {
                        dialog.dismiss();
                        askForPermissions();
                    });

        } else
            initApp();

    }

    private void askForPermissions() {
        // When hasPermission returns true, startup continues here; otherwise initApp is left to
        // onPermissionGranted.
        if (PermissionUtils.hasPermission(this,
                permisosParaAutorizarString,
                getString(R.string.message_permission_rationale),
                CODIGO_PERMISOS)) {
            initApp();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that arrive while the activity is finishing are dropped.
        if (!isFinishing()) {
            switch (requestCode) {
                case CODIGO_PERMISOS:
                    PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
                            getString(R.string.message_permission_rationale));
                    break;
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case CODIGO_PERMISOS:
                initApp();
                break;
        }
    }

    /**
     * On denial initApp is never called, so this activity selects no tab and shows no fragment.
     */
    @Override
    public void onPermissionDenied(int requestCode) {

    }


    /**
     * Starts as true and flips on the first permission not granted. Example: READ granted but
     * WRITE denied stops the loop at WRITE and returns false. Below API 23, or with a null
     * context, it returns true without checking.
     */
    public boolean permissionsAlreadyAuth() {
        boolean permissionResults = true;

        Context context = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (String s : permisosParaAutorizarString) {
                if (ContextCompat.checkSelfPermission(context, s)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionResults = false;
                    break;
                }
            }
        }
        return permissionResults;

    }


    private void initApp() {

        // Verificar si hay polizas descargadas para mostrar ese fragment.
        Realm realm = Realm.getDefaultInstance();
        // The transaction wraps only a read and is cancelled, so nothing is written.
        realm.beginTransaction();
        RealmResults<ApiPoliza> polizaResults = realm.where(ApiPoliza.class).findAll();

        // Read before close, because RealmResults cannot be used once its Realm is closed.
        hayPolizasDescargadas = !polizaResults.isEmpty();

        realm.cancelTransaction();
        realm.close();

        try {

            if (hayPolizasDescargadas) {
                // setSelectedItemId fires onNavigationItemSelected, which is what actually
                // displays the fragment.
                bottomNavigationView.setSelectedItemId(R.id.action_downloaded);

            } else {
                bottomNavigationView.setSelectedItemId(R.id.action_list);
            }

        } catch (Exception e) {
            // Any failure while selecting a tab is logged, and the user is asked to tap the list
            // button by hand.
            Log.e("ERROR", e.getMessage());
            utils.showDialog("Haga click en el botón 'Pólizas' en la barra inferior refrscar el listado de polizas");
        }
    }


    /**
     * Not calling super keeps the fragment manager's state out of the bundle. A recreated activity
     * therefore restores no fragments and rebuilds them from null fields.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No se guarda el estado a propósito.
    }

    private void initView() {

        bottomNavigationView = findViewById(R.id.bottom_navigation_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Only the three known ids return true; false leaves the bar on its previous selection.
        boolean selected = false;
        switch (item.getItemId()) {
            case R.id.action_list:
                displayFragmentList();
                selected = true;
                break;
            case R.id.action_downloaded:
                displayFragmentDownloaded();
                selected = true;
                break;
            case R.id.action_contact:
                displayFragmentContact();
                selected = true;
                break;
        }
        return selected;
    }


    protected void displayFragmentList() {


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Created once and kept, so later visits reuse the same instance and its state.
        if (listPolizasFragment == null) {
            listPolizasFragment = new ListPolizaFragment();
        }
        // A fragment already added is only shown, so it is never added to the container twice.
        if (listPolizasFragment.isAdded()) { // if the fragment is already in container
            transaction.show(listPolizasFragment);
        } else { // fragment needs to be added to frame container
            transaction.add(R.id.frag_conteiner, listPolizasFragment, TAG_FRAG_LIST);
        }

        // Hide fragment Downloaded
        if (downloadedPolizasFragment != null && downloadedPolizasFragment.isAdded()) {
            transaction.hide(downloadedPolizasFragment);
        }
        // Hide fragment contact
        if (contactFragment != null && contactFragment.isAdded()) {
            transaction.hide(contactFragment);
        }

        // Commit changes
        transaction.commit();

    }

    protected void displayFragmentDownloaded() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (downloadedPolizasFragment == null) {
            downloadedPolizasFragment = new DownloadedPolizasFragment();
        }

        if (downloadedPolizasFragment.isAdded()) { // if the fragment is already in container
            transaction.show(downloadedPolizasFragment);
        } else { // fragment needs to be added to frame container
            transaction.add(R.id.frag_conteiner, downloadedPolizasFragment, TAG_FRAG_DOWNLOADED);
        }

        // Hide fragment list
        if (listPolizasFragment != null && listPolizasFragment.isAdded()) {
            transaction.hide(listPolizasFragment);
        }
        // Hide fragment contact
        if (contactFragment != null && contactFragment.isAdded()) {
            transaction.hide(contactFragment);
        }

        // The stored pólizas are reloaded on every visit, including visits where the fragment was
        // only hidden, so changes made from other tabs appear.
        downloadedPolizasFragment.loadPolizasFromDB();
        transaction.commit();

    }

    protected void displayFragmentContact() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (contactFragment == null) {
            contactFragment = new ContactFragment();
        }
        // Same show-or-add rule as the other tabs, with the list and downloaded fragments hidden
        // in the same commit.
        if (contactFragment.isAdded()) { // if the fragment is already in container
            transaction.show(contactFragment);
        } else { // fragment needs to be added to frame container
            transaction.add(R.id.frag_conteiner, contactFragment, TAG_FRAG_CONTACT);
        }

        // Hide fragment Downloaded
        if (downloadedPolizasFragment != null && downloadedPolizasFragment.isAdded()) {
            transaction.hide(downloadedPolizasFragment);
        }

        // Hide fragment list
        if (listPolizasFragment != null && listPolizasFragment.isAdded()) {
            transaction.hide(listPolizasFragment);
        }
        transaction.commit();
    }

}
