/*
 * Request body for the download endpoint, carrying the user's credentials together with the
 * document path and file number. Gson serializes the four fields by name, so the field names are
 * the JSON keys sent. The empty constructor allows bean-style creation.
 */
package com.valrovel.camclientes.http;

public class ApiDescargaDocumento {
    private String user;
    private String password;
    private String rutaDocumento;
    private String nroArchivo;

    public ApiDescargaDocumento(String user, String password, String rutaDocumento, String nroArchivo) {
        this.user = user;
        this.password = password;
        this.rutaDocumento = rutaDocumento;
        this.nroArchivo = nroArchivo;
    }

    public ApiDescargaDocumento() {
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRutaDocumento() {
        return rutaDocumento;
    }

    public void setRutaDocumento(String rutaDocumento) {
        this.rutaDocumento = rutaDocumento;
    }

    public String getNroArchivo() {
        return nroArchivo;
    }

    public void setNroArchivo(String nroArchivo) {
        this.nroArchivo = nroArchivo;
    }
}
