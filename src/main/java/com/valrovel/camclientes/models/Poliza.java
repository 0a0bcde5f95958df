/*
 * Plain data holder for a policy record: chequera and poliza documents each with existence flag,
 * path and path name, plus descriptive strings and integer endoso.
 */
package com.valrovel.camclientes.models;

public class Poliza {


    /**
     * Boxed Boolean, so it can hold null as a third state.
     */
    private Boolean chequera_existe;
    private String chequera_ruta;
    private String chequera_ruta_nombre;
    private String compania;
    private String desde;
    private String detalle;
    private int endoso;
    private String hasta;
    private String poliza;
    private String seccion;
    private String telefono;
    private Boolean poliza_existe;
    private String poliza_ruta;
    private String poliza_ruta_nombre;

}
