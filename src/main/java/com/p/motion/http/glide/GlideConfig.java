/*
 * Glide app module. Returning false from isManifestParsingEnabled stops Glide from looking for
 * modules declared in the manifest.
 */
package com.p.motion.http.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide 全局配置，由注解处理器生成 GlideApp
 */
@GlideModule
public final class GlideConfig extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
