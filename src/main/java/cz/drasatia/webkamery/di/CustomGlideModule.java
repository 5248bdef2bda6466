/*
 * Makes Glide load GlideUrl models through the OkHttp loader factory from the app component
 * instead of its default loader. The constructor injects that factory, so the component must exist
 * before Glide creates this module.
 */
package cz.drasatia.webkamery.di;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import cz.drasatia.webkamery.app.WebcamApp;

import java.io.InputStream;

@com.bumptech.glide.annotation.GlideModule
public class CustomGlideModule extends com.bumptech.glide.module.AppGlideModule {

    OkHttpUrlLoader.Factory okHttpUrlLoaderFactory;


    public CustomGlideModule() {
        WebcamApp.getAppComponent().inject(this);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, okHttpUrlLoaderFactory);
    }

}
