/*
 * Tests the network layer in two ways: by building the ApiClient with the same factories the
 * dependency component uses, and by swapping the component that WebcamApp holds for one aimed at
 * another server. One test reads back the body that an interceptor puts on every request. The
 * other points the app first at a closed port and then at a missing path, and checks that each
 * failure gives the error toast while the activity stays alive.
 */
package cz.drasatia.webkamery.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.di.AppModule;
import cz.drasatia.webkamery.di.DaggerAppComponent;
import cz.drasatia.webkamery.di.NetworkModule;
import cz.drasatia.webkamery.di.ProvideApiClientFactory;
import cz.drasatia.webkamery.di.ProvideGsonFactory;
import cz.drasatia.webkamery.di.ProvideOkHttpClientFactory;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Locale;

import okio.Buffer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * A position in Prague, so the activity's first load asks for cameras around it.
     */
    private static final double LAT = 50.0755, LON = 14.4378;

    @BeforeClass
    public static void backend() throws Exception {
        TestDevice.startBackend();
    }

    /** The ApiClient as the app component builds it from NetworkModule. */
    private static ApiClient client(String url) {
        // The generated factories are called in the component's order: Gson first, then an
        // OkHttpClient built with a Gson, then the ApiClient from both.
        NetworkModule m = new NetworkModule(url, TestDevice.app());
        return ProvideApiClientFactory.create(m, ProvideGsonFactory.create(m),
                ProvideOkHttpClientFactory.create(m, ProvideGsonFactory.create(m))).get();
    }

    @Test
    public void requestsCarryTheConfigBodyTheInterceptorAdds() throws Exception {
        Buffer body = new Buffer();
        // The request runs against the backend TestDevice starts, and its body is read back from
        // the request as sent, so it shows what the interceptor wrote, including the default
        // locale's three-letter ISO language code.
        client(ApiHelper.API_ENDPOINT).getCategories().execute().raw().request().body().writeTo(body);
        assertEquals("{\"apiKey\":\"d2AvD8Zliojzh3j3TmlphWksZP\",\"locale\":\"" + Locale.getDefault().getISO3Language() + "\"}", body.readUtf8());
    }

    @Test
    public void unreachableServerAndServerErrorGiveErrorToastWithoutCrash() throws Exception {
        int closed;
        // Binding port 0 takes a free port and the socket is closed at once, so the port number is
        // known and nothing listens on it.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        TestDevice.grantLocationPermission();
        TestDevice.giveLocation(LAT, LON);
        // Must happen before the activity is built so that its very first requests go to the
        // closed port.
        useServer("http://127.0.0.1:" + closed + "/");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, TestDevice.launcherIntent(MainActivity.class)).setup().get();
        View progress = a.findViewById(R.id.progressBar0);
        assertTrue(TestDevice.settle(() -> progress.getVisibility() == View.GONE, 5000));
        ListView menu = a.findViewById(R.id.sidemenu_drawer_listview);
        // With no categories loaded the side menu holds only two rows, so category rows come only
        // from a successful response.
        assertEquals(2, menu.getAdapter().getCount());

        // Tapping row 0 loads again and fails again, which gives exactly one error toast.
        menu.performItemClick(null, 0, 0);
        assertTrue(TestDevice.settle(() -> ShadowToast.shownToastCount() == 1, 5000));
        assertEquals(a.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // The server is now reachable, but the path does not exist, so the failure comes from the
        // server's answer instead of the connection.
        useServer(ApiHelper.API_ENDPOINT + "no/such/path/");
        menu.performItemClick(null, 0, 0);
        assertTrue(TestDevice.settle(() -> ShadowToast.shownToastCount() == 2, 5000));
        assertEquals(a.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }

    /** The app's component, as WebcamApp builds it, pointed at another server. */
    private static void useServer(String url) throws Exception {
        // appComponent is static, so setting it by reflection makes later lookups of the component
        // in this process use the new server.
        Field f = WebcamApp.class.getDeclaredField("appComponent");
        f.setAccessible(true);
        f.set(null, DaggerAppComponent.builder().appModule(new AppModule(TestDevice.app()))
                .networkModule(new NetworkModule(url, TestDevice.app())).build());
    }
}
