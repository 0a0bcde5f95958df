/*
 * Collects a user name and password, rejects blank values, and posts them to the login endpoint
 * through the Retrofit service built in onCreate. The asynchronous callback hides the shared
 * progress dialog. It then either stores the credentials through SPHelper and opens MainActivity,
 * or shows a dialog with the server's "mensaje" text. onCreate must run before submit, because the
 * dialog, helpers and API service it creates are all used inside that callback.
 */
package com.valrovel.camclientes.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.valrovel.camclientes.R;
import com.valrovel.camclientes.http.APIManager;
import com.valrovel.camclientes.http.ApiLogin;
import com.valrovel.camclientes.http.ResponseApi;
import com.valrovel.camclientes.utils.SPHelper;
import com.valrovel.camclientes.utils.Utils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LoginActivity.
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private SPHelper _sp;
    private EditText inputUser, inputPassword;
    private AppCompatButton btnLogin;
    private ProgressDialog loading;
    private APIManager.ApiEndpointService API;
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

        _sp = new SPHelper(this);
        utils = new Utils(this);
        // The same dialog instance is shown by submit and hidden in both callbacks, so it has to
        // exist before the first click.
        loading = utils.getProgressLoading();

        API = new APIManager(this).getApiService();
    }


    private void initView() {
        inputUser = findViewById(R.id.inputUser);
        inputPassword = findViewById(R.id.inputPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                submit();
                break;
        }
    }


    private void submit() {
        inputUser.setError(null);
        inputPassword.setError(null);

        // Both fields are trimmed, so input made only of spaces counts as empty and the saved
        // values carry no surrounding whitespace.
        final String user = inputUser.getText().toString().trim();

        if (TextUtils.isEmpty(user)) {
            inputUser.setError(getString(R.string.error_field_empty));
        } else {

            // The password is read only once the user name passes, so each attempt marks at most
            // one field with an error.
            final String password = inputPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                inputPassword.setError(getString(R.string.error_field_empty));
            } else {

                loading.show();
                ApiLogin apiLogin = new ApiLogin(user, password);
                Call<ResponseApi> call = API.login(apiLogin);
                call.enqueue(new Callback<ResponseApi>() {
                    @Override
                    public void onResponse(Call<ResponseApi> call, Response<ResponseApi> response) {
                        loading.hide();

                        // A 2xx status can still be a rejected login, which the body's error flag
                        // decides.
                        if (response.isSuccessful()) {
                            ResponseApi responseApi = response.body();

                            if (!responseApi.isError()) {
                                // Credentials are stored only after the server accepts them.
                                _sp.saveUser(user);
                                _sp.saveUserPass(password);
                                loading.dismiss();
                                openMainActivity();
                            } else {
                                utils.showDialog(responseApi.getMensaje());
                            }
                        } else {
                            try {
                                // A non-2xx reply is expected to carry a JSON body with a
                                // "mensaje" field; a missing body, JSON that cannot be parsed or
                                // an absent key all fall through to the generic dialog.
                                String message = new JSONObject(response.errorBody().string()).getString("mensaje");
                                utils.showDialog(message);
                            } catch (Exception e) {
                                utils.showDialog("FAIL!");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseApi> call, Throwable t) {
                        loading.hide();
                        String msj = getText(R.string.error_conecting).toString();

                        // The raw exception text is shown to the user only in debug mode;
                        // otherwise they see just the connection error string.
                        if (_sp.isDebug())
                            msj += ("\n\n" + t.getMessage());

                        utils.showDialog(msj);
                        Log.d("ERROR", String.valueOf(t.getMessage()));
                    }
                });
            }
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // finish() removes this activity, so pressing back from MainActivity does not return to
        // the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
