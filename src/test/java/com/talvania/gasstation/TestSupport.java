package com.talvania.gasstation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talvania.gasstation.api.GasStationClient;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GasStationServer;

/**
 * Runs each test against the server replacement in stubs/server, which the app reaches through the
 * "gasstation.server" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    static HttpServer server;
    static int port;

    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            server = GasStationServer.start(0);
            port = server.getAddress().getPort();
            System.setProperty("gasstation.server", "http://127.0.0.1:" + port);
            // On a device the app starts in MainActivity, whose date format the shared client keeps.
            GasStationClient.getClient("yyyy-MM-dd'T'HH:mm:ss");
        }
        // EventBus keeps its subscribers in a static instance; each test starts with a fresh one.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        GasStationServer.requests.clear();
    }

    /** Replaces the running server by one that answers every request with the given status and no body; null leaves the port closed. */
    static void breakServer(Integer status) throws Exception {
        server.stop(0);
        if (status != null) {
            server = HttpServer.create(server.getAddress(), 0);
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            server.start();
        }
    }

    static void restoreServer() throws Exception {
        server.stop(0);
        server = GasStationServer.start(port);
    }

    /** Runs the main looper until the condition holds, as the server's replies arrive on it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
