/* Stand-in for the ad SDK's reward video activity base (TTBaseVideoActivity, not served): an Activity that counts
   the ad clicks handed to it, keeps the extensions attached to it, binds the interaction layer it is asked to show
   to its content view, and finishes when playback ends. */
package com.lorradex.activity;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorradex.extension.ActivityExtension;
import com.lorradex.interaction.InteractionManager;
import com.lorradex.model.MaterialMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTBaseVideoActivity extends Activity {
    public final List<ActivityExtension> extensions = new ArrayList<>();
    public int clicks;

    public void handleClick(int type) {
        clicks++;
    }

    public Map<String, Object> getEventExtras(MaterialMeta material) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("ad_key", material.getAdKey());
        extras.put("show_id", material.getShowId());
        return extras;
    }

    public void attachExtension(ActivityExtension extension) {
        extensions.add(extension);
    }

    public void onPlaybackEnd() {
        finish();
    }

    public String getReportSource() {
        return getClass().getSimpleName();
    }

    public void showInteraction(MaterialMeta material, InteractionManager manager) {
        manager.bindView((ViewGroup) findViewById(android.R.id.content));
    }
}
