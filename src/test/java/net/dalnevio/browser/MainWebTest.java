package net.dalnevio.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.dalnevio.R;
import net.dalnevio.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainWebTest {
    private TestServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String startedUrl(Intent intent) {
        MainWeb mainWeb = Robolectric.buildActivity(MainWeb.class, intent).create().get();
        return shadowOf((MyWebView) mainWeb.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void startLoadsTheSiteTheTargetUrlOrTheDeepLink() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(context.getString(R.string.site_url), startedUrl(launch));

        assertEquals("https://www.sample-site.example/event", startedUrl(new Intent(launch).putExtra("target_url", "https://www.sample-site.example/event")));

        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("dalnevio://open?type=notice&web_url=board/view?id=3&no=5"));
        assertEquals(context.getString(R.string.site_url) + "board/view?id=3&no=5&type=notice", startedUrl(deepLink));
    }
}
