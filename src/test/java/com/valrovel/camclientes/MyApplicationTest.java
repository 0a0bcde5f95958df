/*
 * Checks that MyApplication.onCreate sets primaryKeyValue to the highest id among the stored
 * ApiPoliza rows. With ids 7 and 3 committed and id 12 cancelled, the counter becomes 7 and two
 * rows remain.
 */
package com.valrovel.camclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrovel.camclientes.http.ApiPoliza;

import io.realm.Realm;

import org.junit.Test;

public class MyApplicationTest extends AppTest {

    @Test
    public void startSetsTheKeyCounterFromTheStoredPolizas() {
        assertTrue(app() instanceof MyApplication);
        // With no rows in the database, the counter starts at 0.
        assertEquals(0, MyApplication.primaryKeyValue.get());

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.createObject(ApiPoliza.class, 7L).setPoliza("10001");
        realm.createObject(ApiPoliza.class, 3L).setPoliza("20002");
        realm.commitTransaction();
        realm.beginTransaction();
        realm.createObject(ApiPoliza.class, 12L).setPoliza("30003");
        // The transaction is cancelled, so id 12 never reaches the file and must not raise the
        // counter.
        realm.cancelTransaction();
        realm.close();

        // A restart: the application is created again and reads the database from its file.
        app().onCreate();
        assertEquals(7, MyApplication.primaryKeyValue.get());
        assertEquals(2, Realm.getDefaultInstance().where(ApiPoliza.class).findAll().size());
    }
}
