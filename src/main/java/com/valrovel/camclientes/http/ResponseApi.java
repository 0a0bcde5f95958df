package com.valrovel.camclientes.http;

/**
 * Gson target for the api/login response.
 */
public class ResponseApi {
    private Boolean error;
    private String mensaje;

    public Boolean isError() {
        return error;
    }

    public String getMensaje() {
        return mensaje;
    }
}
