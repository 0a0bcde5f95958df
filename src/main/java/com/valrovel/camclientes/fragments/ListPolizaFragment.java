/*
 * Shows the signed-in user's policies in a list fetched from the server with stored credentials,
 * and lets the user download a policy's PDF documents and keep a local record of it. onCreate
 * builds the adapter, registers on the EventBus and starts the fetch, and onCreateView attaches
 * that adapter to the RecyclerView. A confirmed download click starts up to two asynchronous
 * downloads whose completion is tracked in the polizaDownloaded and chequeraDownloaded flags; the
 * callback that finds the other flag already set posts a POLIZA_DOWNLOADED event. onMessageEvent
 * receives that event, hides the progress dialog and stores the policy in Realm, replacing any
 * record with the same number and endorsement.
 */
package com.valrovel.camclientes.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrovel.camclientes.MyApplication;
import com.valrovel.camclientes.R;
import com.valrovel.camclientes.http.APIManager;
import com.valrovel.camclientes.http.ApiDescargaDocumento;
import com.valrovel.camclientes.http.ApiLogin;
import com.valrovel.camclientes.http.ApiPoliza;
import com.valrovel.camclientes.http.ResponseApiGetPolizas;
import com.valrovel.camclientes.utils.MessageEvent;
import com.valrovel.camclientes.utils.SPHelper;
import com.valrovel.camclientes.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's click interface so taps on a card's buttons are routed back here to
 * onItemClick.
 */
public class ListPolizaFragment extends Fragment implements  MyPolizaRecyclerViewAdapter.ClickListenerTab1{

    /**
     * Built once in onCreate and reattached each time the view is recreated, so fetched data
     * survives view destruction.
     */
    private MyPolizaRecyclerViewAdapter adapter;
    private ArrayList<ApiPoliza> apiPolizas;
    private RecyclerView recyclerView;
    private APIManager.ApiEndpointService API;
    private SPHelper SP;
    private Utils utils;
    private ProgressDialog loading;

    /**
     * True once this document is written to disk or when the current policy has no such document;
     * both flags are fragment-wide and reset at the start of every downloadDocument call.
     */
    boolean polizaDownloaded = false;
    boolean chequeraDownloaded = false;

    public ListPolizaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu is never called and the reload item does
        // not appear.
        setHasOptionsMenu(true);

        SP = new SPHelper(getContext());
        utils = new Utils(getContext());
        // Created here, before any view exists, because fetchPolizas below shows it immediately.
        loading = utils.getProgressLoading();
        API = new APIManager(getContext()).getApiService();

        // Must run before fetchPolizas, since the fetch response swaps its data into the adapter.
        initView();
        // Registered until onDestroy, so a download that ends while the app is stopped is still saved.
        EventBus.getDefault().register(this);
        fetchPolizas();
    }

    public void initView(){

        apiPolizas = new ArrayList<>();
        // Starts with an empty list; rows appear only when the fetch succeeds.
        adapter = new MyPolizaRecyclerViewAdapter(apiPolizas, Utils.MODE.LIST_POLIZAS, getContext());
        adapter.setOnItemClickListenerTab1(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list_polizas, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the reload item is handled here; every item still falls through to the superclass
        // call.
        switch(id){
            case R.id.menu_reload_polizas:
                fetchPolizas();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_poliza_list, container, false);
        getActivity().setTitle(getString(R.string.title_polizas));

        // The cast relies on the layout's root element being the RecyclerView itself; any other
        // root would throw a ClassCastException.
        recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);

        if (loading ==  null)
            loading = utils.getProgressLoading();

        return view;
    }

    private void fetchPolizas(){

        // Shown before the request and hidden in both onResponse and onFailure, so every outcome
        // dismisses it.
        loading.show();

        // The stored user and password are sent with every request rather than a session token.
        ApiLogin apiLogin = new ApiLogin(SP.getUser(), SP.getUserPass());

        Call<ResponseApiGetPolizas> call = API.getPolizas(apiLogin);

        call.enqueue(new Callback<ResponseApiGetPolizas>() {
            @Override
            public void onResponse(Call<ResponseApiGetPolizas> call, Response<ResponseApiGetPolizas> response) {

                loading.hide();

                if (response.isSuccessful()) {

                    ResponseApiGetPolizas responseApiGetPolizas = response.body();

                    // An HTTP success can still carry an error flag in the body, in which case the
                    // server's message is shown instead of data.
                    if (!responseApiGetPolizas.isError()) {

                        adapter.swap(responseApiGetPolizas.getData());

                    } else {
                        utils.showDialog(responseApiGetPolizas.getMensaje());
                    }

                } else {
                    try {
                        // A non-2xx body is expected to be JSON with a "mensaje" field; a missing
                        // body, non-JSON text or a missing key all fall into the catch and show
                        // the generic dialog.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.getString("mensaje");
                        utils.showDialog(message);

                    } catch (Exception e) {
                        utils.showDialog("FAIL!");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseApiGetPolizas> call, Throwable t) {

                loading.hide();

                String msj = getText(R.string.error_conecting).toString();
                // In debug mode the exception text is appended below the generic connection error.
                if (SP.isDebug())
                    msj += "\n\n" + t.getMessage();

                utils.showDialog(msj);
                Log.d("ERROR", String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void onItemClick(View v, ApiPoliza apiPoliza, int position) {

        // Only the download button's id reacts; clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.card_btn_donwload:

                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setTitle("Descargar Poliza");
                alertDialog.setMessage("¿Desea descargar la poliza y los documentos de la misma?");

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                        (dialog, which) -> {
                            dialog.dismiss();
                        });

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "SI",
                    (dialog, which) -> {
                        // Passes the clicked card view so downloadDocument can find the status
                        // icon inside it.
                        donwloadDocument(apiPoliza, v);
                    });

                alertDialog.show();
                break;
        }
    }

    public void donwloadDocument(ApiPoliza apiPoliza, View buttonCont) {

        // For poliza "123" and endoso "0" this gives 123_0_POLIZA.pdf and 123_0_CHEQUERA.pdf.
        String fileNamePrefix = apiPoliza.getPoliza() + "_" + apiPoliza.getEndoso();

        final String fileNamePoliza = fileNamePrefix+"_POLIZA.pdf";
        final String fileNameChequera = fileNamePrefix+"_CHEQUERA.pdf";
        final String downloadFailed = "Hubo un problema al descargar la Poliza " + apiPoliza.getPoliza() + ".\nPor favor, intente nuevamente.";

        // This icon is switched to download_ok once every existing document has been saved.
        final ImageView button = buttonCont.findViewById(R.id.card_btn_donwload1);

        loading.show();

        // A document that does not exist is counted as already done, so the other download does
        // not wait for it; with only a poliza, chequeraDownloaded starts true and the poliza
        // callback posts the event as soon as its file is written.
        polizaDownloaded = (!apiPoliza.getPoliza_existe());
        chequeraDownloaded = (!apiPoliza.getChequera_existe());

        if(apiPoliza.getPoliza_existe()) {

            final ApiDescargaDocumento descargaDocumentoPOLIZA = new ApiDescargaDocumento(
                    SP.getUser(), SP.getUserPass(), apiPoliza.getPoliza_ruta(), apiPoliza.getPoliza_ruta_nombre());

            Call<ResponseBody> call = API.downloadDocument(descargaDocumentoPOLIZA);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    if (response.isSuccessful()) {

                        // Saves the response stream under the computed file name; the event below
                        // fires only when this returns true.
                        boolean writtenToDisk = utils.writeResponseBodyToDisk(response.body(), fileNamePoliza, getActivity());

                        if (writtenToDisk) {
                            polizaDownloaded = true;

                            // Only the second document to finish posts the event; the first merely
                            // sets its flag. The chequera file name is left empty when no chequera
                            // exists.
                            if (chequeraDownloaded) {
                                apiPoliza.setPoliza_filename(fileNamePoliza);
                                apiPoliza.setChequera_filename(apiPoliza.getChequera_existe() ? fileNameChequera : "");
                                button.setImageResource(R.drawable.download_ok);

                                EventBus.getDefault().post(new MessageEvent(apiPoliza, MessageEvent.EVENT_TYPE.POLIZA_DOWNLOADED));
                            }
                        } else {
                            // On a failed write the flag stays false, so the other callback never
                            // posts the event and nothing is saved to the database.
                            utils.toast(downloadFailed);
                            loading.hide();
                        }

                        Log.d("ListPolizas", "file download was a success? " + writtenToDisk);
                    } else {
                        // A non-2xx response only hides the dialog and logs; no message is shown
                        // to the user.
                        Log.d("ListPolizas", "server contact failed");
                        loading.hide();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("ListPolizas", "error");
                    utils.toast(downloadFailed);
                    loading.hide();
                }
            });
        }

        // Chequera
        if (apiPoliza.getChequera_existe()) {

            final ApiDescargaDocumento descargaDocumentoCHEQUERA = new ApiDescargaDocumento(
                    SP.getUser(), SP.getUserPass(), apiPoliza.getChequera_ruta(), apiPoliza.getChequera_ruta_nombre());

            Call<ResponseBody> call = API.downloadDocument(descargaDocumentoCHEQUERA);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    if (response.isSuccessful()) {

                        boolean writtenToDisk = utils.writeResponseBodyToDisk(response.body(), fileNameChequera, getActivity());

                        if (writtenToDisk) {
                            chequeraDownloaded = true;

                            // Mirror of the poliza branch: posts only if the poliza is already
                            // written or absent.
                            if (polizaDownloaded) {
                                apiPoliza.setChequera_filename(fileNameChequera);
                                // Here the poliza file name is left empty when the policy has no
                                // poliza document.
                                apiPoliza.setPoliza_filename(apiPoliza.getPoliza_existe() ? fileNamePoliza : "");
                                button.setImageResource(R.drawable.download_ok);

                                EventBus.getDefault().post(new MessageEvent(apiPoliza, MessageEvent.EVENT_TYPE.POLIZA_DOWNLOADED));
                            }
                        } else{
                            utils.toast(downloadFailed);
                            loading.hide();
                        }

                        Log.d("ListPolizas", "file download was a success? " + writtenToDisk);
                    } else {
                        Log.d("ListPolizas", "server contact failed");
                        loading.hide();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("ListPolizas", "error");
                    utils.toast(downloadFailed);
                    loading.hide();
                }
            });
        }

        // With neither document present no request is made, so completion is signalled at once
        // with empty file names.
        if (!apiPoliza.getPoliza_existe() && !apiPoliza.getChequera_existe()) {
            apiPoliza.setChequera_filename("");
            apiPoliza.setPoliza_filename("");
            button.setImageResource(R.drawable.download_ok);
            EventBus.getDefault().post(new MessageEvent(apiPoliza, MessageEvent.EVENT_TYPE.POLIZA_DOWNLOADED));
            loading.hide();
        }
    }

    // This method will be called when a EVENT is fired from anywhere in the application.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msgEvent) {

        // POLIZA_DOWNLOADED finishes a download by saving the record; OPEN_POLIZA hands the
        // event's message string to openPDF.
        switch (msgEvent.eventType) {
            case POLIZA_DOWNLOADED:
                loading.hide();
                utils.toast("Poliza " + msgEvent.apiPoliza.getPoliza() + " Descrgada");
                savePolizaOnDB(msgEvent.apiPoliza);
                break;

            case OPEN_POLIZA:
                utils.openPDF(msgEvent.message);
                break;
        }
    }

    /*Realm*/

    private boolean savePolizaOnDB(ApiPoliza apiPoliza){

        // Each save uses its own Realm instance, closed on both the success and the failure path.
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            //borrar si existe una poliza con el mismo numero y endoso
            RealmResults<ApiPoliza> result = realm.where(ApiPoliza.class)
                    .equalTo("poliza", apiPoliza.getPoliza())
                    .equalTo("endoso", apiPoliza.getEndoso())
                    .findAll();

            // Removes every stored record with the same number and endorsement, so re-downloading
            // a policy replaces its row instead of adding another.
            if (!result.isEmpty()){
                result.deleteAllFromRealm();
            }

            // Takes a new key from the shared counter on MyApplication, so a replacement never
            // reuses the key of the deleted row.
            ApiPoliza p = realm.createObject(ApiPoliza.class, MyApplication.primaryKeyValue.incrementAndGet());
            p.setChequera_existe(apiPoliza.getChequera_existe());
            p.setChequera_ruta(apiPoliza.getChequera_ruta());
            p.setChequera_ruta_nombre(apiPoliza.getChequera_ruta_nombre());
            p.setCompania(apiPoliza.getCompania());
            p.setDesde(apiPoliza.getDesde());
            p.setDetalle(apiPoliza.getDetalle());
            p.setEndoso(apiPoliza.getEndoso());
            p.setHasta(apiPoliza.getHasta());
            p.setPoliza(apiPoliza.getPoliza());
            p.setPoliza_existe(apiPoliza.getPoliza_existe());
            p.setPoliza_ruta(apiPoliza.getPoliza_ruta());
            p.setPoliza_ruta_nombre(apiPoliza.getPoliza_ruta_nombre());
            p.setSeccion(apiPoliza.getSeccion());
            p.setTelefono(apiPoliza.getTelefono());
            // The file names copied here are the ones set by the download callbacks, or empty
            // strings for documents that do not exist.
            p.setChequera_filename(apiPoliza.getChequera_filename());
            p.setPoliza_filename(apiPoliza.getPoliza_filename());

            realm.commitTransaction();
            realm.close();
            return true;

        }catch (Exception e){
            // Cancelling also undoes the deletion above, so a failure leaves any earlier record
            // untouched.
            realm.cancelTransaction();
            realm.close();
            Log.d("ERROR", e.getMessage());
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; after this, events posted by unfinished
        // downloads no longer reach this fragment.
        EventBus.getDefault().unregister(this);
    }
}
