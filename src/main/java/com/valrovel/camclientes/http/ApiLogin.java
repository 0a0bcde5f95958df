package com.valrovel.camclientes.http;

/**
 * Request body for api/login and api/getPolizas. Gson writes the field names as JSON keys, the
 * same ones ApiDescargaDocumento uses for the user and password.
 */
public class ApiLogin {
    private String user;
    private String password;

    public ApiLogin(String user, String password) {
        this.user = user;
        this.password = password;
    }
}
