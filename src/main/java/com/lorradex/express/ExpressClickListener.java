package com.lorradex.express;

import android.app.Activity;
import android.view.View;

import com.lorradex.model.ClickInfo;
import com.lorradex.model.MaterialMeta;

import java.util.HashMap;
import java.util.Map;

/** Clicks on an express ad view: counts them, keeps the last one, and carries extensions made on first ask. */
public class ExpressClickListener {
    // Private, so they don't hide the names of a subclass's enclosing scope.
    private final Activity activity;
    private final MaterialMeta material;
    private final String codeId;
    private final int sourceType;
    public final Map<Class<?>, Object> extensions = new HashMap<>();
    public View view;
    public ClickInfo lastClick;
    public int clicks;

    public ExpressClickListener(Activity activity, MaterialMeta material, String codeId, int sourceType) {
        this.activity = activity;
        this.material = material;
        this.codeId = codeId;
        this.sourceType = sourceType;
    }

    public void onClick(View view, ClickInfo info) {
        clicks++;
        lastClick = info;
    }

    public <T> T getExtension(Class<T> type) {
        return type.cast(extensions.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }));
    }

    public void bindView(View view) {
        this.view = view;
    }
}
