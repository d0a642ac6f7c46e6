/*
 * Robolectric tests drive MyMobileApplication.setDownload against a local HTTP server and check
 * the outcome through InstallActivity's static flag, the latest toast and the next activity the
 * application starts. Results arrive asynchronously, so assertions poll with idleUntil, which runs
 * pending main-looper tasks between short sleeps. The remaining tests open Setting and check its
 * data-source picker, which is stored under "WebData" in the "Settings" preferences and shown on
 * screen, as well as its up button and custom-tab launch.
 */
package com.quadetro.tools;

import static com.quadetro.tools.InstallActivity.isDownLoading;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Arbitrary bytes served as the download body; tests compare the saved file against them byte
     * for byte.
     */
    private static final byte[] APK = "an apk".getBytes();

    private final MyMobileApplication app = (MyMobileApplication) RuntimeEnvironment.getApplication();
    private HttpServer server;
    private File path;

    @After
    public void tearDown() {
        // The server is null in tests that never call download, such as the Setting tests; a delay
        // of 0 closes it at once.
        if (server != null) server.stop(0);
    }

    /** The local server answers slow.apk after 4 s, missing.apk with 404. */
    private void download(int type, String name) throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The 4 s stall keeps the download in progress long enough for the cancel test to see
            // the flag raised and cancel before any body is sent.
            if (name.equals("slow.apk")) LockSupport.parkNanos(4_000_000_000L);
            // For missing.apk the length is -1, so the headers declare no body and the status is
            // 404; otherwise a fixed-length body of 6 bytes follows.
            int length = name.equals("missing.apk") ? -1 : APK.length;
            exchange.sendResponseHeaders(length < 0 ? 404 : 200, length);
            if (length > 0) exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        // A fresh temporary directory per call means a file left by an earlier test cannot satisfy
        // the checks.
        path = new File(Files.createTempDirectory("download").toFile(), "app.apk");
        app.setDownload(type, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name, path.getPath());
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // There are at most 100 rounds of 50 ms, about 5 s, which outlasts the 4 s stall; the
        // final check is returned so that a timeout fails the caller's assertion instead of
        // throwing.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    private Intent started() {
        // Peeking does not consume the intent, so repeated calls within one test all see the same
        // one.
        return shadowOf(app).peekNextStartedActivity();
    }

    @Test
    public void hostCreatesTheApplication() {
        assertSame(app, MyMobileApplication.getMyApplication());
    }

    @Test
    public void typeZeroDownloadSavesTheFileAndStartsTheInstaller() throws Exception {
        download(0, "app.apk");
        // Both conditions are awaited because the installer launch and the flag reset come from
        // separate callbacks.
        assertTrue(idleUntil(() -> started() != null && !isDownLoading));
        assertArrayEquals(APK, Files.readAllBytes(path.toPath()));
        Intent installer = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(path), "application/vnd.android.package-archive");
        // filterEquals compares the action, data and type but not the flags, so the flags are
        // checked exactly on the next line.
        assertTrue(installer.filterEquals(started()));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started().getFlags());
    }

    @Test
    public void failedDownloadToastsAndInstallsNothing() throws Exception {
        download(0, "missing.apk");
        assertTrue(idleUntil(() -> "下载失败".equals(getTextOfLatestToast()) && !isDownLoading));
        assertNull(started());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        download(0, "slow.apk");
        assertTrue(idleUntil(() -> isDownLoading));
        app.cancelDownload();
        // This is checked with no looper idling, so the flag must already be false when
        // cancelDownload returns.
        assertFalse(isDownLoading);
        assertTrue(idleUntil(() -> "下载已取消".equals(getTextOfLatestToast())));
        assertNull(started());
    }

    @Test
    public void otherTypesDownloadSilently() throws Exception {
        download(1, "app.apk");
        assertTrue(idleUntil(() -> path.length() == APK.length));
        // This is expected to time out after about 5 s with neither a toast nor an activity.
        assertFalse(idleUntil(() -> getTextOfLatestToast() != null || started() != null));
    }

    private static Setting open() {
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    private static void assertSource(int index, Setting setting) {
        // Mode 0 is private mode; the stored value and the label text must both equal the chosen
        // entry.
        assertEquals(Config.WebData[index], setting.getSharedPreferences("Settings", 0).getString("WebData", null));
        assertEquals(Config.WebData[index], ((TextView) setting.findViewById(R.id.settingWeb_item)).getText().toString());
    }

    private static AlertDialog tapCard(Setting setting) {
        setting.findViewById(R.id.SettingWeb).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchStoresAndShowsTheFirstDataSource() {
        Setting setting = open();
        ActionBar bar = setting.getSupportActionBar();
        assertEquals("设置", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertSource(0, setting);
    }

    @Test
    public void pickIsStoredAndShownAndCancelLeavesIt() {
        Setting setting = open();
        // Cancelling the dialog must leave the first source both stored and shown.
        tapCard(setting).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertSource(0, setting);
        tapCard(setting).getListView().performItemClick(null, 1, 1);
        assertSource(1, setting);
        // A newly opened screen must read the stored pick back rather than reset it to the
        // default.
        assertSource(1, open());
    }

    @Test
    public void upButtonLeavesTheScreen() {
        Setting setting = open();
        // android.R.id.home is the menu id that the up arrow delivers.
        shadowOf(setting).clickMenuItem(android.R.id.home);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void openUrlStartsACustomTabWithTheBlueToolbar() {
        Setting setting = open();
        setting.OpenUrl("https://example.org/page");
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")).filterEquals(intent));
        // Color.rgb packs an opaque colour, so the default of 0 returned for a missing extra
        // cannot match.
        assertEquals(Color.rgb(47, 105, 238), intent.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }
}
