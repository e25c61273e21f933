package com.AlneDor.hijinks.Model;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.google.firebase.auth.FirebaseAuth;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Posts the device's tile, badge and streak data and progress as JSON to the server's syncUserPost
 * path on a background thread. It then hands the outcome to a ResultCallback on the UI thread. The
 * outcome is the response body for HTTP 200, "found" for 302, and "failed" for any other status or
 * any exception. onSuccess may be null, but callback is called unconditionally and must not be.
 */
public class SyncUserTask extends AsyncTask<Object, Void, String> {
    Activity activity;
    Runnable onSuccess;
    /**
     * Receives the response body, "found" or "failed" once the task finishes.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    ResultCallback callback;
    public SyncUserTask(Activity activity, Runnable onSuccess, ResultCallback callback)
    {
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Object... args) {
        // Stays "failed" unless a 200 or 302 response replaces it, and onPostExecute tests for
        // exactly this value.
        String responseMessage = "failed";

        try
        {
            Uri.Builder builder = AppStorage.serverAddress();
            builder.appendPath("syncUserPost");

            HashMap<String, Object> details = new HashMap<String, Object>();
            details.put("tilesOnDevice", ImageLoader.tilesOnDevice(activity));
            details.put("badgesOnDevice", ImageLoader.badgesOnDevice(activity));
            details.put("streaksOnDevice", ImageLoader.streaksOnDevice(activity));
            details.put("streaksProgress", ImageLoader.streaksProgress(activity));
            details.put("bingoProgress", ImageLoader.bingoProgress(activity));
            // Uid is added only for a signed-in user; otherwise the body carries the device data
            // alone.
            if(FirebaseAuth.getInstance().getCurrentUser() !=null) {
                details.put("Uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
            }


            //create URL instance
            URL url = new URL(builder.build().toString());

            //establish connection with the URL
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            //set the timeouts of the connection
            con.setReadTimeout(10000);
            // The read timeout is 10 s and the connect timeout 15 s. Exceeding either throws, and
            // the catch below turns that into "failed".
            con.setConnectTimeout(15000);


            con.setRequestMethod("POST");
            con.setDoOutput(true);

            con.setRequestProperty("Accept-Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // Send the details as JSON
            try (OutputStream os = con.getOutputStream()) {
                // Jackson serialises the whole map, including the nested values from ImageLoader.
                // The bytes are UTF-8 to match the Content-Type header.
                byte[] input = new ObjectMapper().writer().withDefaultPrettyPrinter().writeValueAsString(details).getBytes("UTF-8");
                os.write(input);
            }


            // getResponseCode sends the written body and waits for the status line.
            int response = con.getResponseCode();
            //If response code is 200 (ok) then read the data
            if (response == 200) {
                try (InputStream input = con.getInputStream()) {
                    responseMessage = IOUtils.toString(input, "UTF-8");
                }
            }else if(con.getResponseCode() == 302) {
                responseMessage = "found";
            }

        }
        catch (Exception ex) {
            // displaying error message in the console
            System.out.println(ex);
        }
        // Any other status, such as 404 or 500, reaches here with "failed".
        return responseMessage;

    }

    @Override
    protected void onPostExecute(String responseMessage) {
        super.onPostExecute(responseMessage);
        // The callback always gets the result, including "failed". onSuccess runs only when the
        // request did not fail, and because this is already the UI thread, runOnUiThread runs it
        // at once.
        callback.onResult(responseMessage);
        if(onSuccess != null && !responseMessage.equals("failed")){
            activity.runOnUiThread(onSuccess);
        }
    }
}
