/*
 * Gson target for the getPolizas reply, holding an error flag, the list of policies and a message.
 * isError returns the boxed field, so it is null when the key is missing, and unboxing it in a
 * condition would then throw.
 */
package com.valrovel.camclientes.http;

import java.util.ArrayList;

public class ResponseApiGetPolizas {
    private Boolean error;
    private ArrayList<ApiPoliza> data;
    private String mensaje;

    public ResponseApiGetPolizas(){
    }

    public ResponseApiGetPolizas(Boolean error, ArrayList<ApiPoliza> data, String mensaje)
    {
        this.error = error;
        this.data = data;
        this.mensaje = mensaje;
    }

    public Boolean isError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public ArrayList<ApiPoliza> getData() {
        return data;
    }

    public void setData(ArrayList<ApiPoliza> data) {
        this.data = data;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
