package com.AlneDor.hijinks.Model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the images in the app's images folder, shows them in views, and syncs the stored tiles,
 * badges and streaks with the game's server.
 */
public class ImageLoader {

    /**
     * Receives the bitmap read from a stored image file.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Callbacks waiting for each image file, handed their bitmap by showImage.
     */
    static final HashMap<String, ArrayList<BitmapCallback>> waiting = new HashMap<>();

    public static String getImagePath(String name, Context context) {
        return context.getFilesDir() + "/images/" + name;
    }

    /**
     * The same file as getImagePath, with the images folder created so that it can be written.
     */
    public static String getFilePath(String name, Context context) {
        new File(context.getFilesDir(), "images").mkdirs();
        return getImagePath(name, context);
    }

    public static void loadImage(String name, ProgressBar progressBar, ImageView imageView, Activity activity) {
        showImage(name, activity, loadBitmap(name, progressBar, imageView, activity));
    }

    /**
     * Queues the view for the file and returns the file's bitmap, or null while it is missing.
     */
    public static Bitmap loadBitmap(String name, ProgressBar progressBar, ImageView imageView, Activity activity) {
        if (!waiting.containsKey(name)) {
            waiting.put(name, new ArrayList<BitmapCallback>());
        }
        waiting.get(name).add(new ImageLoadCallback(activity, name, imageView, progressBar));
        File file = new File(getImagePath(name, activity));
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Hands the bitmap to every view queued for the file. Without a bitmap there is nothing to
     * show, and the queue is dropped.
     */
    public static void showImage(String name, Activity activity, final Bitmap bitmap) {
        ArrayList<BitmapCallback> callbacks = waiting.remove(name);
        if (bitmap == null || callbacks == null) {
            return;
        }
        for (final BitmapCallback callback : callbacks) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onBitmapReady(bitmap);
                }
            });
        }
    }

    public static HashMap<String, Long> tilesOnDevice(Context context) {
        return lastUpdatedByName(new ArrayList<TrackedItem>(Tile.getStoredTiles(context).values()));
    }

    public static HashMap<String, Long> badgesOnDevice(Context context) {
        return lastUpdatedByName(new ArrayList<TrackedItem>(Badge.loadBadges(context)));
    }

    public static HashMap<String, Long> streaksOnDevice(Context context) {
        return lastUpdatedByName(new ArrayList<TrackedItem>(Streak.getAllStreaks(context)));
    }

    public static HashMap<String, Object> streaksProgress(Context context) {
        return Streak.getStreaksProgress(context);
    }

    public static HashMap<String, String> bingoProgress(Context context) {
        return AppStorage.getTileProgress(context);
    }

    /**
     * Name to lastUpdated, which tells the server the items the device lacks or holds in an older
     * version.
     */
    static HashMap<String, Long> lastUpdatedByName(ArrayList<TrackedItem> items) {
        HashMap<String, Long> versions = new HashMap<>();
        for (TrackedItem item : items) {
            versions.put(item.name, item.lastUpdated);
        }
        return versions;
    }

    /**
     * Syncs with the server, stores the items it answers, fetches the images the device lacks and
     * then runs onDone on the UI thread. A sync already running is not joined: onDone runs at once
     * on what is stored, unless force asks for a sync of its own, as after a sign-in.
     */
    public static void preloadImages(final Activity activity, final Runnable onDone, boolean force) {
        SyncUserTask task = new SyncUserTask(activity, null, new SyncUserTask.ResultCallback() {
            @Override
            public void onResult(String result) {
                storeItems(result, activity);
                final ArrayList<String> images = imageNames(activity);
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        fetchMissingImages(images, activity);
                        AppStorage.removeRunningTask(SyncUserTask.class.getName());
                        activity.runOnUiThread(onDone);
                    }
                });
            }
        });
        if (AppStorage.claimTaskSlot(task, 1000 * 60) || force) {
            task.execute();
        } else {
            activity.runOnUiThread(onDone);
        }
    }

    /**
     * Stores each tile, badge and streak of the server's answer that is new or newer than the
     * stored one. An answer that does not parse, such as "failed", leaves storage as it was.
     */
    static void storeItems(String result, Context context) {
        HashMap<String, Object> answer;
        try {
            answer = new ObjectMapper().readValue(result, HashMap.class);
        } catch (Exception e) {
            return;
        }
        String[] sections = {"tiles", "badges", "streaks"};
        HashMap[] onDevice = {tilesOnDevice(context), badgesOnDevice(context), streaksOnDevice(context)};
        for (int i = 0; i < sections.length; i++) {
            if (!(answer.get(sections[i]) instanceof HashMap)) {
                continue;
            }
            HashMap<String, Object> items = (HashMap<String, Object>) answer.get(sections[i]);
            for (String name : items.keySet()) {
                try {
                    HashMap<String, Object> fields = (HashMap<String, Object>) items.get(name);
                    Long stored = (Long) onDevice[i].get(name);
                    if (stored != null && stored >= AppStorage.toLong(fields.get("lastUpdated"))) {
                        continue;
                    }
                    TrackedItem item = i == 0 ? new Tile().fromMap(fields, name) : i == 1 ? new Badge().fromMap(fields, name) : new Streak().fromMap(fields, name);
                    item.saveWithKey(context, name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The images of the stored items, and the Streaks screen's bingo.png.
     */
    static ArrayList<String> imageNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        names.add("bingo.png");
        for (Tile tile : Tile.getStoredTiles(context).values()) {
            names.add(tile.image);
        }
        for (Badge badge : Badge.loadBadges(context)) {
            names.add(badge.image);
        }
        for (Streak streak : Streak.getAllStreaks(context)) {
            names.add(streak.image);
        }
        return names;
    }

    /**
     * Downloads each named image that the images folder lacks. A failed download is skipped and
     * tried again on the next sync.
     */
    static void fetchMissingImages(ArrayList<String> names, Context context) {
        for (String name : names) {
            if (name == null || new File(getImagePath(name, context)).exists()) {
                continue;
            }
            try {
                URL url = new URL(AppStorage.serverAddress().appendPath("images").appendPath(name).build().toString());
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                if (con.getResponseCode() == 200) {
                    // Written under another name first, so a broken download never shows as the image.
                    File part = new File(getFilePath(name + ".part", context));
                    try (InputStream input = con.getInputStream()) {
                        FileUtils.copyInputStreamToFile(input, part);
                    }
                    part.renameTo(new File(getImagePath(name, context)));
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }
}
