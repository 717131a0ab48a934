package com.product.shop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.product.shop.common.Global;
import com.product.shop.common.network.MyAsyncHttpClient;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.SessionInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import shopstub.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the real screens against the stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopTestCase.DeviceGeocoder.class)
public abstract class ShopTestCase
{
    protected static final Random random = new Random();
    /** The requests the app has handed its HTTP client that have not yet ended. */
    private static AtomicInteger requests;

    /**
     * Before each test the server is started, and the geocoder and the app's static location and
     * store state are cleared, so that no test sees another's.
     */
    @Before
    public void startServer() throws Exception
    {
        ShopServer.start();
        DeviceGeocoder.address = null;
        MyApp.sProvince = "";
        MyApp.sCity = "";
        MyApp.store_support = false;
        MyApp.store_id = 0;
        // getClient is private. Reflection reaches the same client the app uses, so that its
        // requests can be counted.
        Method getClient = MyAsyncHttpClient.class.getDeclaredMethod("getClient", Context.class);
        getClient.setAccessible(true);
        AsyncHttpClient client = (AsyncHttpClient) getClient.invoke(null, RuntimeEnvironment.getApplication());
        // The client outlives a single test, so the counting pool is installed once and reused,
        // and requests follows its counter.
        if (!(client.getThreadPool() instanceof CountingPool))
        {
            client.setThreadPool(new CountingPool());
        }
        requests = ((CountingPool) client.getThreadPool()).requests;
    }

    /** The app's HTTP client's threads, counting the requests handed to them that have not yet ended. */
    static class CountingPool extends ThreadPoolExecutor
    {
        final AtomicInteger requests = new AtomicInteger();

        CountingPool()
        {
            // No core threads and a handoff queue: every request gets a thread at once, so none
            // sits uncounted in a queue.
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override
        public void execute(Runnable request)
        {
            // The count is raised before handing over, so it never reads 0 while an accepted
            // request is pending.
            requests.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable thrown)
        {
            // Runs on the worker after the request ends, even when the request threw.
            requests.decrementAndGet();
        }
    }

    /** Lets the main looper run, and its clock go on, until the condition holds, or fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // The deadline uses the wall clock, because the looper's clock is advanced by this loop
        // itself.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting");
            }
            // Advancing the looper clock runs posted and delayed tasks. Sleeping gives background
            // threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Lets the main looper run until no request is under way and every answer has been handled. */
    protected static void waitForNetwork() throws Exception
    {
        // All three must hold at once: no request running, no answer parsing and nothing queued on
        // the main looper.
        waitFor(() -> requests.get() == 0 && !parsing() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Whether an answer is still being parsed: loopj parses JSON on a thread of its own, started as the answer
     * comes in, and hands the result back to the main looper after the request has ended. */
    private static boolean parsing()
    {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
        {
            if (thread.getValue().length == 0 && thread.getKey().getName().startsWith("Thread-"))
            {
                return true; // just started, not yet running
            }
            for (StackTraceElement frame : thread.getValue())
            {
                // A frame anywhere inside the JSON handler means parsing is under way.
                if (frame.getClassName().startsWith(JsonHttpResponseHandler.class.getName()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the screen has shown this toast (another may follow it, as on a device). */
    protected static void waitForToast(String text) throws Exception
    {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    protected static Intent nextStarted(Activity activity)
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text)
    {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id)
    {
        touch(activity.findViewById(id));
    }

    /** Lets the screens lay out what they were given. */
    protected static void settle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A tap as a device delivers it: once the screen is laid out and the view brought into its window, a finger
     * down and up at the view's centre, dispatched through the window, which hands them to the view under it. */
    protected static void touch(View view)
    {
        View root = view.getRootView();
        List<Integer> place = new ArrayList<>();
        // The path of child indexes from the root is recorded before layout can replace the view.
        for (View v = view; v != root; v = (View) v.getParent())
        {
            place.add(0, ((ViewGroup) v.getParent()).indexOfChild(v));
        }
        // Settling comes before the attachment check, since layout can make list rows anew.
        settle();
        if (!view.isAttachedToWindow())
        {
            // a list makes its rows anew as it lays out: the view now at the same place
            view = root;
            // Example: the path [0, 2, 1] leads to the second child of the third child of the
            // root's first child.
            for (int index : place)
            {
                view = ((ViewGroup) view).getChildAt(index);
            }
        }
        // Scrolls the view into the visible area immediately, so its centre lands inside the
        // window.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down and up share one timestamp, making a tap with no duration.
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
        {
            // The events go through the root, so interception and hit-testing run as they do on a
            // device.
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
        settle();
    }

    /** Robolectric's location and geocoder stand in for the device's: it is in this city. */
    protected static void locateDevice(String province, String city)
    {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so that LocationProvider's calls don't throw SecurityException.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(32.06);
        location.setLongitude(118.79);
        location.setTime(System.currentTimeMillis());
        // This becomes the last known GPS location, which LocationProvider reads before waiting
        // for a fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Static, so every Geocoder the app creates answers with this address. startServer clears
        // it.
        DeviceGeocoder.address = new Address(Locale.CHINA);
        DeviceGeocoder.address.setAdminArea(province);
        DeviceGeocoder.address.setLocality(city);
    }

    /** Robolectric's geocoder, answering every geocoder the app makes with the device's address. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder
    {
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
        {
            // With no device address this returns an empty list, which LocationProvider reports as
            // failure.
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    /** Calls the stand-in server directly, as a form POST; returns its whole answer. */
    protected static JSONObject call(String path, String... keyValues) throws Exception
    {
        StringBuilder body = new StringBuilder();
        // Arguments alternate key and value, and only the values are URL-encoded. An odd count
        // throws at the missing value.
        for (int i = 0; i < keyValues.length; i += 2)
        {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // Same URL form as the app's: HOST_API, then '=', then the path.
        HttpURLConnection connection = (HttpURLConnection) new URL(Global.HOST_API + "=" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream())
        {
            // Reads to the end of the stream. For an error status, getInputStream throws instead.
            for (int b; (b = in.read()) >= 0; )
            {
                bytes.write(b);
            }
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    protected static String newPhone()
    {
        // The prefix 139 is followed by 10000000 plus a number up to 89999998, so eight digits,
        // from 10000000 to 99999998.
        return "139" + (10000000 + random.nextInt(89999999));
    }

    protected static String smsCode(String phone) throws Exception
    {
        return call("/stub/sms_code", "mobile_phone", phone).getJSONObject("data").optString("code");
    }

    /** Signs a user up through the server, as the register screen does. */
    protected static void signUp(String phone, String password) throws Exception
    {
        // The SMS is requested first so that the server holds a code for smsCode to read.
        call("/sms", "mobile_phone", phone);
        JSONObject answer = call("/user/signup", "mobile_phone", phone, "mobile_code", smsCode(phone), "password", password);
        // Fails the test unless status.succeed is 1.
        assertEquals(1, answer.getJSONObject("status").getInt("succeed"));
    }

    /** Signs in as the login screen does and keeps the session where the app keeps it. */
    protected static SessionInfo signIn(String name, String password) throws Exception
    {
        JSONObject data = call("/user/signin", "user_name", name, "password", password).getJSONObject("data");
        SessionInfo session = new SessionInfo();
        session.sessionId = data.getJSONObject("session").getString("sid");
        session.userId = data.getJSONObject("session").getString("uid");
        session.username = name;
        session.password = password;
        session.is_validated = data.getJSONObject("user").getInt("is_validated");
        // The session is saved both in the app's stored account and in MyApp.sSession, where the
        // screens read it.
        MyInfo.saveAccount(RuntimeEnvironment.getApplication(), session);
        MyApp.sSession = session;
        return session;
    }
}
