/*
 * Configures the app's Glide instance so every GlideUrl is fetched by an OkHttp client carrying
 * the interceptor from ProgressManager.init(), which lets download progress be observed.
 */
package com.dranonex.framework.module.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 应用的Glide模块（注解处理器由它生成GlideApp）：图片经OkHttp下载，ProgressManager报告进度
 */
@GlideModule
public class CoverGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ProgressManager.init()).build();
        // replace swaps Glide's default URL fetcher, so all GlideUrl loads now go through this
        // client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Skips Glide's manifest scan for older module declarations, so this annotated module is
        // the only configuration.
        return false;
    }
}
