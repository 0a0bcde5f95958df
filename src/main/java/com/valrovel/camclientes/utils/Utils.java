/*
 * Wraps one context for the app's loading and message dialogs, its toasts and the PDF files of
 * downloaded polizas. Every file method builds its path through pdfFile. So for the same file
 * name, the document writeResponseBodyToDisk writes is the one openPDF shows and deletePDF
 * removes.
 */
package com.valrovel.camclientes.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Dialogs, toasts and the PDF files of the downloaded polizas, all for one context.
 */
public class Utils {

    /**
     * The PDFs live in this folder of the device's external storage.
     */
    private static final String PDF_FOLDER = "CAMClientes";

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public enum MODE {
        LIST_POLIZAS, DOWNLOADED_POLIZAS
    }

    /**
     * Not cancelable, so a back press can't dismiss it; the caller shows it and must dismiss it
     * itself.
     */
    public ProgressDialog getProgressLoading() {
        ProgressDialog loading = new ProgressDialog(context);
        loading.setMessage("Cargando...");
        loading.setCancelable(false);
        return loading;
    }

    public void showDialog(String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Not cancelable, so OK is the only way to close it, and OK runs the listener.
     */
    public void showDialogWithAction(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener)
                .show();
    }

    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves to the PDF_FOLDER folder on external storage, with the name used as given; for
     * example, "10001_0_POLIZA.pdf" becomes a file in that folder.
     */
    private File pdfFile(String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), PDF_FOLDER), fileName);
    }

    /**
     * Writes a downloaded document to the PDF folder. Returns false when it could not be written.
     */
    public boolean writeResponseBodyToDisk(ResponseBody body, String fileName, Activity activity) {
        File file = pdfFile(fileName);
        // Creates the folder on first use, since opening a stream into a missing folder fails.
        file.getParentFile().mkdirs();
        // try-with-resources closes both streams on success and on error alike.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            // Any failure, such as storage that can't be written, is logged and reported as false
            // rather than thrown.
            Log.d("ERROR", String.valueOf(e.getMessage()));
            return false;
        }
    }

    public void openPDF(String fileName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(pdfFile(fileName)), "application/pdf");
            // setFlags replaces any earlier flags, and NO_HISTORY keeps the viewer out of the back
            // stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure to start a viewer, for example when no app handles application/pdf, is
            // only logged.
            Log.d("ERROR", String.valueOf(e.getMessage()));
        }
    }

    public void deletePDF(String fileName) {
        // The result of delete is ignored, so a missing file is not an error.
        pdfFile(fileName).delete();
    }
}
