/*
 * Declares realmGet$ and realmSet$ accessor pairs for a Realm-persisted policy record, covering
 * the same fields as Poliza plus a long id and chequera and poliza file names.
 */
package io.realm;

public interface ApiPolizaRealmProxyInterface {
    /**
     * Primitive long, so the id can never be null.
     */
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$chequera_filename();
    public void realmSet$chequera_filename(String value);
    /**
     * Boxed Boolean, so the getter can return null when no value is stored, unlike endoso.
     */
    public Boolean realmGet$chequera_existe();
    public void realmSet$chequera_existe(Boolean value);
    public String realmGet$chequera_ruta();
    public void realmSet$chequera_ruta(String value);
    public String realmGet$chequera_ruta_nombre();
    public void realmSet$chequera_ruta_nombre(String value);
    public String realmGet$compania();
    public void realmSet$compania(String value);
    public String realmGet$desde();
    public void realmSet$desde(String value);
    public String realmGet$detalle();
    public void realmSet$detalle(String value);
    /**
     * Primitive int, so endoso always has a value, zero if never set.
     */
    public int realmGet$endoso();
    public void realmSet$endoso(int value);
    public String realmGet$hasta();
    public void realmSet$hasta(String value);
    public String realmGet$poliza();
    public void realmSet$poliza(String value);
    /**
     * Like chequera_filename, this name field has no counterpart in Poliza.
     */
    public String realmGet$poliza_filename();
    public void realmSet$poliza_filename(String value);
    public Boolean realmGet$poliza_existe();
    public void realmSet$poliza_existe(Boolean value);
    public String realmGet$poliza_ruta();
    public void realmSet$poliza_ruta(String value);
    public String realmGet$poliza_ruta_nombre();
    public void realmSet$poliza_ruta_nombre(String value);
    public String realmGet$seccion();
    public void realmSet$seccion(String value);
    public String realmGet$telefono();
    public void realmSet$telefono(String value);
}
