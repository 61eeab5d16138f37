package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Tag Manager's TagManager (no registry here serves Tag Manager). There is no saved
 * or network container here, so containers come from the bundled raw resource.
 */
public class TagManager {

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        StringBuilder json = new StringBuilder();
        // Reads and parses the resource at once on the caller's thread and throws on failure,
        // whereas Tag Manager loads containers in the background.
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            char[] buffer = new char[1024];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                json.append(buffer, 0, n);
            }
            return new PendingResult<>(new ContainerHolder(containerId, new JSONObject(json.toString())));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load container " + containerId, e);
        }
    }
}
