/*
 * Provides the device pieces that the tests and StartExample need, all as static helpers.
 * startBackend redirects the app's API settings to WebcamsBackend and seeds the app's Dagger
 * component. The location helpers grant permissions and feed fixes to the shadow LocationManager,
 * and settle advances the main looper. runEnqueuedWork delivers the jobs that
 * RecordingJobScheduler captured. The backend and the captured work are static, so every test in
 * one class loader shares them.
 */
package cz.drasatia.webkamery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.drasatia.webkamery.api.ApiHelper;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.di.AppModule;
import cz.drasatia.webkamery.di.DaggerAppComponent;
import cz.drasatia.webkamery.di.NetworkModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import stubs.backend.WebcamsBackend;

/** The device's part for the start example and the tests: backend, location, time, jobs, screen. */
public final class TestDevice {
    private static WebcamsBackend backend;
    /**
     * Captured when the class is initialised, before startBackend reassigns API_ENDPOINT, so it
     * still holds the first endpoint, which the resize template is rewritten from.
     */
    private static final String FIRST_ENDPOINT = ApiHelper.API_ENDPOINT;
    /**
     * Each entry is a two-element array in enqueue order, with the JobInfo at 0 and its
     * JobWorkItem at 1.
     */
    private static final List<Object[]> enqueuedWork = new ArrayList<>();

    private TestDevice() {
    }

    /** Starts the backend stand-in (once per class loader) and points ApiHelper's settings at it. */
    public static synchronized WebcamsBackend startBackend() throws java.io.IOException {
        // synchronized together with this null check makes the backend start and the endpoint
        // rewrite happen once; a second call just returns the same backend.
        if (backend == null) {
            // As on a device, so that Retrofit delivers its callbacks on the main looper.
            System.setProperty("java.vm.name", "Dalvik");
            backend = WebcamsBackend.start();
            ApiHelper.API_ENDPOINT = backend.baseUrl();
            // replace swaps the first endpoint text inside the template for the backend URL and
            // leaves the rest of the template as it was.
            ApiHelper.API_IMAGE_RESIZE_TEMPLATE = ApiHelper.API_IMAGE_RESIZE_TEMPLATE.replace(FIRST_ENDPOINT, backend.baseUrl());
        }
        // Robolectric creates the manifest's receivers before Application.onCreate, which a device
        // never does: WebcamsWidgetProvider's constructor gets a component until onCreate builds one.
        if (WebcamApp.getAppComponent() == null) {
            try {
                Field component = WebcamApp.class.getDeclaredField("appComponent");
                component.setAccessible(true);
                // API_ENDPOINT was reassigned above before this component is built from it, so its
                // network module already points at the backend. The field is set only while it is
                // still null, so a component the app built is never replaced.
                component.set(null, DaggerAppComponent.builder().appModule(new AppModule(null))
                        .networkModule(new NetworkModule(ApiHelper.API_ENDPOINT, null)).build());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantLocationPermission() {
        // Both permissions are granted, matching the fine and coarse pair the app asks for.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A fix that the device's providers have, as a GPS would give it. */
    public static void giveLocation(double lat, double lon) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled and each receives the same fix, so the result does not depend
        // on which provider the app listens to.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            // The fix is stamped with the current wall-clock time.
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Runs the main looper (100 ms of device time a step) until done or the time is up. */
    public static boolean settle(BooleanSupplier done, long millis) {
        // The deadline is in real time, while each step advances 100 ms of device time. For
        // example, settle(null, 300) makes at most 15 steps with their 20 ms sleeps, so at most
        // 1.5 s of device time passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Once the condition holds, the tasks already due run before returning true, so
            // callers see a main looper with nothing left to do right now.
            if (done != null && done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure, even when no condition was given.
                return false;
            }
        }
        // With no condition, running out of time is the expected outcome and counts as success.
        // With a condition, it means the condition never held.
        return done == null;
    }

    /** Delivers the work that was enqueued on JobScheduler to its JobIntentService, as the system would. */
    public static int runEnqueuedWork() {
        int count = 0;
        // Work enqueued while a job runs is appended to the same list, so the loop continues until
        // nothing is left, taking the oldest entry first.
        while (!enqueuedWork.isEmpty()) {
            Object[] job = enqueuedWork.remove(0);
            try {
                Class<?> serviceClass = Class.forName(((JobInfo) job[0]).getService().getClassName());
                // A fresh service instance is built and created through Robolectric for every work
                // item.
                Object service = Robolectric.buildService(serviceClass.asSubclass(android.app.Service.class)).create().get();
                Method onHandleWork = findMethod(serviceClass, "onHandleWork");
                onHandleWork.setAccessible(true);
                // As JobIntentService does, off the main thread, which runs meanwhile.
                Throwable[] failure = new Throwable[1];
                Thread worker = new Thread(() -> {
                    try {
                        onHandleWork.invoke(service, ((JobWorkItem) job[1]).getIntent());
                    } catch (Throwable e) {
                        failure[0] = e;
                    }
                });
                worker.start();
                // The main looper keeps idling while the worker runs, so callbacks the worker
                // posts to the main thread are handled. The test fails after 30 s of waiting or on
                // any throwable. Seeing isAlive return false also makes the worker's write to
                // failure visible here.
                if (!settle(() -> !worker.isAlive(), 30000) || failure[0] != null) throw new AssertionError("work failed", failure[0]);
                count++;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return count;
    }

    private static Method findMethod(Class<?> type, String name) throws NoSuchMethodException {
        // Walks from the class up through its superclasses and matches by name only, so the first
        // method found is the most derived declaration, whatever its parameters.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)) return m;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Robolectric's JobScheduler, which also keeps each enqueued work item for runEnqueuedWork. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // Each item is recorded and then passed to Robolectric's implementation, which still
            // handles the job.
            enqueuedWork.add(new Object[]{job, work});
            return super.enqueue(job, work);
        }
    }

    /** Every text on the screen that is shown. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, and then the whole
        // subtree is skipped.
        if (!view.isShown()) return;
        // Empty texts are left out. A view's own text comes before its children's texts, which
        // follow in child index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG under target/screenshots. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's current size, so the window must already be laid out; a zero width
        // or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Missing parent folders are created, and
        // an existing file with the same name is overwritten.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    public static Intent launcherIntent(Class<?> activity) {
        // Only the action and the target class are set; callers add whatever launcher category
        // they need.
        return new Intent(Intent.ACTION_MAIN).setClass(app(), activity);
    }
}
