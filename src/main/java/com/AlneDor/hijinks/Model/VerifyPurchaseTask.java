package com.AlneDor.hijinks.Model;

import android.app.Activity;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Posts a user id and a purchase token as JSON to the game server's verifyPurchase off the main
 * thread. The answer text, "success" for a verified purchase, goes to the callback on the UI
 * thread; a failure to connect gives "failed".
 */
public class VerifyPurchaseTask extends AsyncTask<Object, Void, String> {
    Activity activity;

    public interface VerifyCallback {
        void onResult(String result);
    }

    VerifyCallback callback;

    public VerifyPurchaseTask(Activity activity, VerifyCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Object... args) {
        try {
            HashMap<String, Object> details = new HashMap<>();
            details.put("Uid", args[0]);
            details.put("purchaseToken", args[1]);

            URL url = new URL(AppStorage.serverAddress().appendPath("verifyPurchase").build().toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(10000);
            con.setConnectTimeout(15000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream os = con.getOutputStream()) {
                os.write(new ObjectMapper().writeValueAsString(details).getBytes("UTF-8"));
            }
            if (con.getResponseCode() == 200) {
                try (InputStream input = con.getInputStream()) {
                    return IOUtils.toString(input, "UTF-8").trim();
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return "failed";
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result);
    }
}
