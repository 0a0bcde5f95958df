package com.valrovel.camclientes;

import android.app.Application;
import android.os.StrictMode;

import com.valrovel.camclientes.http.ApiPoliza;

import io.realm.Realm;

import java.util.concurrent.atomic.AtomicLong;

public class MyApplication extends Application {

    static public AtomicLong primaryKeyValue;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Realm realm = Realm.getDefaultInstance();

        // Instantiates the primary key.
        Number maxValue = realm.where(ApiPoliza.class).max("id");
        if (maxValue != null) {
            primaryKeyValue = new AtomicLong(maxValue.longValue());
        } else {
            primaryKeyValue = new AtomicLong(0);
        }
        realm.close();

        // Reemplaza la VmPolicy por defecto por una que solo detecta la exposición de URIs file://
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.detectFileUriExposure().build());


    }


}
