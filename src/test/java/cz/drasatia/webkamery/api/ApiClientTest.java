package cz.drasatia.webkamery.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.api.model.Category;
import cz.drasatia.webkamery.api.model.GeneralResponse;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.di.AppModule;
import cz.drasatia.webkamery.di.DaggerAppComponent;
import cz.drasatia.webkamery.di.NetworkModule;
import cz.drasatia.webkamery.di.ProvideApiClientFactory;
import cz.drasatia.webkamery.di.ProvideGsonFactory;
import cz.drasatia.webkamery.di.ProvideOkHttpClientFactory;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okio.Buffer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static final double LAT = 50.0755, LON = 14.4378;

    @BeforeClass
    public static void backend() throws Exception {
        TestDevice.startBackend();
    }

    /** The ApiClient as the app component builds it from NetworkModule. */
    private static ApiClient client(String url) {
        NetworkModule m = new NetworkModule(url, TestDevice.app());
        return ProvideApiClientFactory.create(m, ProvideGsonFactory.create(m),
                ProvideOkHttpClientFactory.create(m, ProvideGsonFactory.create(m))).get();
    }

    private static List<Integer> ids(Call<GeneralResponse> call, boolean withDistance) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (Webcam w : call.execute().body().data) {
            assertEquals(withDistance, w.distance > 0);
            ids.add(w.id);
        }
        return ids;
    }

    @Test
    public void everyCallAnswersFromTheBackendData() throws Exception {
        ApiClient api = client(ApiHelper.API_ENDPOINT);
        Response<cz.drasatia.webkamery.api.model.CategoriesResponse> cats = api.getCategories().execute();
        Buffer body = new Buffer();
        cats.raw().request().body().writeTo(body);
        assertEquals("{\"apiKey\":\"d2ViY2Ftczpyb3h4YmlndGltZQ\",\"locale\":\"" + Locale.getDefault().getISO3Language() + "\"}", body.readUtf8());
        for (List<Category> list : Arrays.asList(cats.body().data, api.getCategories(LAT, LON).execute().body().data)) {
            List<String> got = new ArrayList<>();
            for (Category c : list) got.add(c.category_id + " " + c.name + " " + c.category_type + " " + c.category_count);
            assertEquals(Arrays.asList("1 Města 0 4", "2 Hory 1 4", "3 Doprava 2 3", "4 Přehrady 0 2"), got);
        }
        assertEquals(Arrays.asList(201, 202, 203, 204), ids(api.getWebcamsInCategory(2), false));
        assertEquals(Arrays.asList(401, 402), ids(api.getWebcamsInCategory(4, LAT, LON), true));
        assertEquals(0, ids(api.getWebcamsInCategory(99), false).size());
        List<Webcam> near = api.getWebcamsAroundMe(LAT, LON).execute().body().data;
        assertEquals(13, near.size());
        assertEquals(Arrays.asList(101, 301, 303), Arrays.asList(near.get(0).id, near.get(1).id, near.get(2).id));
        for (int i = 1; i < near.size(); i++) assertTrue(near.get(i - 1).distance <= near.get(i).distance);
        assertEquals("1.8km", near.get(0).getDistance(0));
        List<Integer> random = ids(api.getWebcamsRandom(), false);
        assertEquals(8, random.size());
        assertEquals(8, random.stream().distinct().count());
        assertEquals(Arrays.asList(101, 102, 103, 104), ids(api.getWebcamsSearch("náměstí"), false));
        assertEquals(Arrays.asList(101, 301, 303), ids(api.getWebcamsSearch("PRAHA", LAT, LON), true));
    }

    @Test
    public void unreachableServerAndServerErrorGiveErrorToastWithoutCrash() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        TestDevice.grantLocationPermission();
        TestDevice.giveLocation(LAT, LON);
        useServer("http://127.0.0.1:" + closed + "/");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, TestDevice.launcherIntent(MainActivity.class)).setup().get();
        View progress = a.findViewById(R.id.progressBar0);
        assertTrue(TestDevice.settle(() -> progress.getVisibility() == View.GONE, 5000));
        ListView menu = a.findViewById(R.id.sidemenu_drawer_listview);
        assertEquals(2, menu.getAdapter().getCount());

        menu.performItemClick(null, 0, 0);
        assertTrue(TestDevice.settle(() -> ShadowToast.shownToastCount() == 1, 5000));
        assertEquals(a.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        useServer(ApiHelper.API_ENDPOINT + "no/such/path/");
        menu.performItemClick(null, 0, 0);
        assertTrue(TestDevice.settle(() -> ShadowToast.shownToastCount() == 2, 5000));
        assertEquals(a.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }

    /** The app's component, as WebcamApp builds it, pointed at another server. */
    private static void useServer(String url) throws Exception {
        Field f = WebcamApp.class.getDeclaredField("appComponent");
        f.setAccessible(true);
        f.set(null, DaggerAppComponent.builder().appModule(new AppModule(TestDevice.app()))
                .networkModule(new NetworkModule(url, TestDevice.app())).build());
    }
}
