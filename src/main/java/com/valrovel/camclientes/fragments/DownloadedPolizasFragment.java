package com.valrovel.camclientes.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrovel.camclientes.R;
import com.valrovel.camclientes.http.APIManager;
import com.valrovel.camclientes.http.ApiPoliza;
import com.valrovel.camclientes.utils.SPHelper;
import com.valrovel.camclientes.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * The fragment that shows the downloaded polizas to user of the app.
 */
public class DownloadedPolizasFragment extends Fragment implements MyPolizaRecyclerViewAdapter.ClickListenerTab2 {

    private APIManager.ApiEndpointService API;
    private SPHelper SP;
    private ProgressDialog loading;
    private Utils utils;

    private MyPolizaRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<ApiPoliza> apiPolizas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        SP = new SPHelper(getContext());
        utils = new Utils(getContext());
        loading = utils.getProgressLoading();
        API = new APIManager(getContext()).getApiService();
        // Builds the adapter in onCreate, so it already exists when onCreateView attaches it, and
        // it is kept when the view is recreated.
        initView();
    }

    /**
     * Method to inicializar el adapter con las polizas vacias para mostrarse en la View.
     */
    public void initView() {
        apiPolizas = new ArrayList<>();
        adapter = new MyPolizaRecyclerViewAdapter(apiPolizas, Utils.MODE.DOWNLOADED_POLIZAS, getContext());
        adapter.setOnItemClickListenerTab2(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poliza_list, container, false);

        getActivity().setTitle(getString(R.string.title_descargas));

        // Set the adapter
        recyclerView = (RecyclerView) view;
        // The cast requires fragment_poliza_list to have a RecyclerView as its root view.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);

        if (loading == null)
            loading = utils.getProgressLoading();

        // Reads from the database only while apiPolizas is empty.
        if (apiPolizas.isEmpty())
            loadPolizasFromDB();

        return view;
    }

    /**
     * Method to manejar lo caso cuando el usuario clickea algún botón de las polizas descargadas.
     *
     * @param v         el view sobre el cual se hizo click
     * @param apiPoliza la poliza sobre la cual se hizo click
     * @param position  la posición de la poliza en lista de polizas
     */
    @Override
    public void onItemClick(View v, ApiPoliza apiPoliza, int position) {
        switch (v.getId()) {
            case R.id.card_btn_downloaded_poliza:
                utils.openPDF(apiPoliza.getPoliza_filename());
                break;
            case R.id.card_btn_downloaded_checkquera:
                utils.openPDF(apiPoliza.getChequera_filename());
                break;
            case R.id.card_btn_phone:
                openCall(apiPoliza.getTelefono());
                break;
            case R.id.card_btn_delete:
                deletePoliza(apiPoliza);
                break;
        }
    }

    /**
     * Method to abrir la aplicación de los teléfonos con el número indicado.
     *
     * @param telefono El número al cual ser lamada
     */
    private void openCall(String telefono) {
        try {
            // Only spaces are stripped and no area prefix is added, unlike the contact screen's
            // numbers.
            telefono = telefono.replace(" ", "");
            telefono = "tel:" + telefono;
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse(telefono));
            startActivity(i);
        } catch (Exception e) {
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Method to eliminar la poliza de la base de datos y los pdf relacionados a ella.
     *
     * @param apiPoliza La poliza a eliminar
     */
    private void deletePoliza(ApiPoliza apiPoliza) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle("Eliminar Poliza");
        alertDialog.setMessage("¿Desea eliminar la poliza y los documentos de la misma del dispositivo?");

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                (dialog, which) -> dialog.dismiss());

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "SI",
                (dialog, which) -> {
                    loading.show();
                    // Files go first because their names come from apiPolizas, not from the Realm
                    // row.
                    if (apiPoliza.hasChequeraFile()) utils.deletePDF(apiPoliza.getChequera_filename());
                    if (apiPoliza.hasPolizaFile()) utils.deletePDF(apiPoliza.getPoliza_filename());

                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // Every stored row with the same poliza and endoso is deleted.
                    RealmResults<ApiPoliza> result = realm.where(ApiPoliza.class)
                            .equalTo("poliza", apiPoliza.getPoliza())
                            .equalTo("endoso", apiPoliza.getEndoso()).findAll();
                    if (!result.isEmpty()) result.deleteAllFromRealm();
                    realm.commitTransaction();
                    realm.close();

                    // Reload after the commit so the list no longer shows the deleted poliza.
                    loadPolizasFromDB();
                    loading.hide();
                    dialog.dismiss();
                });
        alertDialog.show();
    }

    /**
     * Method to setear la lista de polizas el recyclerview con la nueva lista.
     */
    public void loadPolizasFromDB() {
        // adapter is created in onCreate. Calls made before that do nothing.
        if (this.adapter != null) {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<ApiPoliza> realmResults = realm.where(ApiPoliza.class).findAll();
            ArrayList<ApiPoliza> polizasBD = new ArrayList<>();
            // Objects are copied out before close(), because managed objects cannot be read once
            // the instance is closed.
            polizasBD.addAll(realm.copyFromRealm(realmResults));
            realm.close();

            adapter.swap(polizasBD);
        }
    }

}
