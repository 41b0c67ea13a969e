package com.lorradex.interaction;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorradex.model.MaterialMeta;

import java.util.HashMap;
import java.util.Map;

/** The interactive layer of an ad in a slot type: the root view it is bound to, and extensions made on first ask. */
public class InteractionManager {
    public final Activity activity;
    public final MaterialMeta material;
    public final String codeId;
    public final int slotType;
    public final Map<Class<?>, Object> extensions = new HashMap<>();
    public ViewGroup root;

    public InteractionManager(Activity activity, MaterialMeta material, String codeId, int slotType) {
        this.activity = activity;
        this.material = material;
        this.codeId = codeId;
        this.slotType = slotType;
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

    public void bindView(ViewGroup root) {
        this.root = root;
    }
}
