package net.dalnevio;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app server's place in tests (a rule): MockWebServer on the server_url setting's loopback port,
 * answering each path with the JSON a test gives it and keeping the requests ("path body").
 */
public class TestServer extends ExternalResource {
    private static final String CERTIFICATE = "MIIBPTCB5aADAgECAgh5tAQigaI1LzAKBggqhkjOPQQDAjATMREwDwYDVQQDEwhkYWxuZXZpbzAgFw0yNjEyMTYxNjUzNDBaGA8yMTI2MTEyMjE2NTM0MFowEzERMA8GA1UEAxMIZGFsbmV2aW8wWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARNj/ZrR5dniIpWuvRy8C30PIWGu9W5UNLQYi2PtH5rSuZ5aTrsE+FfU8+x8GzW2BVVmGUx1XdhxHVH87G1JYWvoyEwHzAdBgNVHQ4EFgQUwA/wyaLX9mnrisl9WHh58W+Z1y8wCgYIKoZIzj0EAwIDRwAwRAIgT/F5IOrTqjKAndgzKyourVIT2wIH5t7g8o34ng+MA1kCIHKboxA9DvzX6mPQkH952QiFJyVi6DVz1o1OzcQkjjb+";
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath().substring(1);
                requests.add(path + " " + request.getBody().readUtf8());
                String answer = answers.get(path);
                return answer == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answer);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 8950);
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The requests made to a path, each as its body. */
    public String request(String path) {
        for (String request : requests) {
            if (request.startsWith(path + " ")) {
                return request;
            }
        }
        return null;
    }

    /** An installed app is signed (here by "CN=dalnevio"); Robolectric's package is not until a test signs it. */
    public static void signApp(Context context) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(java.util.Base64.getDecoder().decode(CERTIFICATE))};
    }

    /** Runs the main looper until the condition holds (or five seconds pass). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
