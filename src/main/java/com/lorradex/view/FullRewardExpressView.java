/*
 * A reward ad view that builds its content in code on each render() call. The constructor stores
 * the ad material, slot, code id, preload flag and extras as public final fields. The three
 * listener setters can be called before or after render(), because the tap handlers read the
 * listener fields only when a tap happens. release() removes the views and drops every listener.
 * ShowTime is one shared object that records when the show started.
 */
package com.lorradex.view;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorradex.express.ExpressClickListener;
import com.lorradex.express.ExpressCreativeListener;
import com.lorradex.express.ExpressInteractionListener;
import com.lorradex.express.NativeExpressView;
import com.lorradex.image.ImageLoader;
import com.lorradex.model.ClickInfo;
import com.lorradex.model.MaterialMeta;
import com.lorradex.slot.AdSlot;

import java.util.Map;

/**
 * The reward ad's express view. render() shows the material as a card (its key) and its first image (the
 * creative): a tap on the card is an interaction and an ad click, a tap on the image a creative click.
 */
public class FullRewardExpressView extends NativeExpressView {
    public final MaterialMeta material;
    public final AdSlot slot;
    public final String codeId;
    public final boolean preload;
    public final Map<String, Object> extras;
    /**
     * The same instance is returned on every getAdShowTime() call, so a start time set through it
     * is seen by every holder of the view.
     */
    private final ShowTime adShowTime = new ShowTime();
    private ExpressClickListener clickListener;
    private ExpressCreativeListener creativeListener;
    private ExpressInteractionListener interactionListener;

    public FullRewardExpressView(Activity activity, MaterialMeta material, AdSlot slot, String codeId, boolean preload, Map<String, Object> extras) {
        super(activity);
        this.material = material;
        this.slot = slot;
        this.codeId = codeId;
        this.preload = preload;
        this.extras = extras;
    }

    public void setClickListener(ExpressClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setClickCreativeListener(ExpressCreativeListener creativeListener) {
        this.creativeListener = creativeListener;
    }

    public void setExpressInteractionListener(ExpressInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public ShowTime getAdShowTime() {
        return adShowTime;
    }

    public void render() {
        // Old children are removed first, so rendering again replaces the card and image instead
        // of stacking a second layout below them.
        removeAllViews();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView card = new TextView(getContext());
        card.setText(material.getAdKey());
        // Each handler checks its listener for null at tap time, so an unset listener just skips
        // that callback.
        card.setOnClickListener(v -> {
            // No touch coordinates are passed; the interaction is always reported at 0, 0, and it
            // fires before the ad click.
            if (interactionListener != null) interactionListener.onInteraction(v, 0, 0);
            if (clickListener != null) clickListener.onClick(v, new ClickInfo(SystemClock.uptimeMillis()));
        });
        layout.addView(card);
        ImageView creative = new ImageView(getContext());
        // An empty image list leaves the ImageView blank, but the view is still added and still
        // sends creative clicks.
        if (!material.getImageList().isEmpty()) ImageLoader.load(material.getImageList().get(0)).into(creative);
        creative.setOnClickListener(v -> {
            if (creativeListener != null) creativeListener.onClick(v, new ClickInfo(SystemClock.uptimeMillis()));
        });
        layout.addView(creative);
        addView(layout);
    }

    /**
     * Once the listeners are cleared, any tap that still reaches a handler finds null fields and
     * does nothing; render() can build the views again.
     */
    public void release() {
        removeAllViews();
        clickListener = null;
        creativeListener = null;
        interactionListener = null;
    }

    /** When the show began (uptime ms; 0 until started). */
    public static class ShowTime {
        public long startTime;

        public void setStarted(boolean started) {
            // setStarted(true) at uptime 5000 stores 5000; setStarted(false) goes back to the
            // not-started value 0.
            startTime = started ? SystemClock.uptimeMillis() : 0;
        }
    }
}
