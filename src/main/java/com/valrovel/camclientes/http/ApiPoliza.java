/*
 * Policy record that Gson fills from the getPolizas response and that Realm persists, so field
 * names serve both as JSON keys and as stored column names. Derived getters at the end build the
 * card text and the flags the list adapter uses to show or hide buttons. Realm needs the public
 * no-argument constructor.
 */
package com.valrovel.camclientes.http;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ApiPoliza extends RealmObject {
    /**
     * Realm keeps at most one stored object per id value.
     */
    @PrimaryKey
    private long id;
    private String compania;
    private int endoso;
    private String poliza;
    private String desde;
    private String hasta;
    private String detalle;
    private String seccion;
    private String telefono;
    /**
     * Boxed Boolean, so it stays null when the key is absent from the JSON.
     */
    private Boolean poliza_existe;
    private String poliza_ruta;
    private String poliza_ruta_nombre;
    private String poliza_filename;
    private Boolean chequera_existe;
    private String chequera_ruta;
    private String chequera_ruta_nombre;
    private String chequera_filename;

    public ApiPoliza()
    {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Boolean getChequera_existe() {
        return chequera_existe;
    }

    public void setChequera_existe(Boolean chequera_existe) {
        this.chequera_existe = chequera_existe;
    }

    public String getChequera_ruta() {
        return chequera_ruta;
    }

    public void setChequera_ruta(String chequera_ruta) {
        this.chequera_ruta = chequera_ruta;
    }

    public String getChequera_ruta_nombre() {
        return chequera_ruta_nombre;
    }

    public void setChequera_ruta_nombre(String chequera_ruta_nombre) {
        this.chequera_ruta_nombre = chequera_ruta_nombre;
    }

    public String getCompania() {
        return compania;
    }

    public void setCompania(String compania) {
        this.compania = compania;
    }

    public String getDesde() {
        return desde;
    }

    public void setDesde(String desde) {
        this.desde = desde;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public int getEndoso() {
        return endoso;
    }

    public void setEndoso(int endoso) {
        this.endoso = endoso;
    }

    public String getHasta() {
        return hasta;
    }

    public void setHasta(String hasta) {
        this.hasta = hasta;
    }

    public String getPoliza() {
        return poliza;
    }

    public void setPoliza(String poliza) {
        this.poliza = poliza;
    }

    public Boolean getPoliza_existe() {
        return poliza_existe;
    }

    public void setPoliza_existe(Boolean poliza_existe) {
        this.poliza_existe = poliza_existe;
    }

    public String getPoliza_ruta() {
        return poliza_ruta;
    }

    public void setPoliza_ruta(String poliza_ruta) {
        this.poliza_ruta = poliza_ruta;
    }

    public String getPoliza_ruta_nombre() {
        return poliza_ruta_nombre;
    }

    public void setPoliza_ruta_nombre(String poliza_ruta_nombre) {
        this.poliza_ruta_nombre = poliza_ruta_nombre;
    }

    public String getSeccion() {
        return seccion;
    }

    public void setSeccion(String seccion) {
        this.seccion = seccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getChequera_filename() {
        return chequera_filename;
    }

    public void setChequera_filename(String chequera_filename) {
        this.chequera_filename = chequera_filename;
    }

    public String getPoliza_filename() {
        return poliza_filename;
    }

    public void setPoliza_filename(String poliza_filename) {
        this.poliza_filename = poliza_filename;
    }

    /**
     * Shows the endorsement only when it is non-zero: poliza "1234" with endoso 0 gives "1234",
     * and with endoso 2 gives "1234 - 2".
     */
    public String getNroPolizaForCard(){
        return (this.getEndoso() == 0) ?
                this.getPoliza() :
                this.getPoliza() + " - " + this.getEndoso();
    }

    /**
     * Blank text counts as no phone, so "  " gives false. telefono must be non-null here, since
     * trim is called on it directly.
     */
    public Boolean hasTelefono() {
        return !this.getTelefono().trim().equals("");
    }

    /**
     * Joins start and end with " - "; a null side is printed as "null" by string concatenation.
     */
    public String getVigencia() {
        return this.getDesde() + " - " + this.getHasta();
    }

    /**
     * Same blank-means-absent rule as hasTelefono; this and hasChequeraFile decide whether the
     * adapter shows the downloaded-file buttons.
     */
    public Boolean hasPolizaFile() {
        return !this.getPoliza_filename().trim().equals("");
    }

    public Boolean hasChequeraFile() {
        return !this.getChequera_filename().trim().equals("");
    }
}
