/*
 * Supplies the networking objects: a plain Gson, an OkHttpClient whose first interceptor rewrites
 * POST bodies, a Retrofit ApiClient on baseUrl, and a Glide loader factory wrapping that client.
 * The interceptor calls getConfigJson, which serializes a ConfigMessage made of the ApiAuth token
 * and the device language using the injected Gson. The provide methods build fresh objects on each
 * call, and DaggerAppComponent's DoubleCheck providers make each one component-wide.
 */
package cz.drasatia.webkamery.di;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.api.model.ConfigMessage;
import cz.drasatia.webkamery.util.ApiAuth;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkModule {
    public static final String TAG = "cz.drasatia.webkamery.di.NetworkModule";

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private String cachedConfigJson;
    private String cachedLanguage;

    Context context;

    String baseUrl;

    public NetworkModule(String baseUrl, Context context) {
        this.baseUrl = baseUrl;
        this.context = context;
    }

    Gson provideGson() {
        return new GsonBuilder().create();
    }

    private String getConfigJson(Gson gson) {
        // Three-letter ISO 639-2 code of the default locale, such as "eng" for English or "ces"
        // for Czech; it goes into the message body.
        String locale = Locale.getDefault().getISO3Language();
        // The stored JSON is reused only when present and when cachedLanguage equals the current
        // code; otherwise a new ConfigMessage is serialized and stored.
        if (cachedConfigJson == null || !locale.equals(cachedLanguage)) {
            cachedConfigJson = gson.toJson(new ConfigMessage(ApiAuth.getBasicAuth(), locale));
        }
        return cachedConfigJson;
    }

    OkHttpClient provideOkHttpClient(final Gson gson) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every POST body is replaced by the config JSON, whatever the caller sent, and other
        // methods pass through untouched. Reusing request.method() keeps the method as POST.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // POST requests get the config message as their JSON body
                if (request.method().equalsIgnoreCase("POST")) {
                    return chain.proceed(request.newBuilder().method(request.method(), RequestBody.create(JSON_MEDIA_TYPE, getConfigJson(gson))).build());
                } else {
                    return chain.proceed(request);
                }
            }
        });
        // Added after the rewriting interceptor, so at a higher level it would log the config body
        // rather than the caller's original; Level.NONE logs nothing.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logging);

        return builder.build();
    }

    OkHttpUrlLoader.Factory provideGlideUrlLoader(OkHttpClient okHttpClient) {
        return new OkHttpUrlLoader.Factory(okHttpClient);
    }

    ApiClient provideApiClient(
            Gson gson,
            OkHttpClient okHttpClient
    ) {
        // Retrofit requires baseUrl to end in '/' and throws otherwise; the Gson converter uses
        // the injected Gson, so bodies are mapped with the same instance used elsewhere.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient);

        return builder.build().create(ApiClient.class);
    }
}
