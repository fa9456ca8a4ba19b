/*
 * Runs the story sync against a local StoryServer on one free port, starting UpdateService by hand
 * just as the phone would after MainActivity starts it. A sync is over when syncsDone() rises, and
 * each stored stories file is counted by the local broadcast it sends. The tests then check the
 * database through DatabaseController, and the language column through a direct read-only query.
 */
package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvirio.alearny.activity.MainActivity;
import com.lorvirio.alearny.controller.SyncController;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.StoriesFile;
import com.lorvirio.alearny.model.Story;
import com.lorvirio.alearny.service.UpdateService;

import drive.StoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    // HttpService reads its base URL once: every test here points it at the same port
    private static final int PORT = freePort();
    /**
     * Resolved against the working directory the tests run in.
     */
    private static final Path FILES = Paths.get("stubs/storyserver/files");

    static {
        // Set in the static initializer, before any test launches the app.
        System.setProperty("alearny.base_url", "http://127.0.0.1:" + PORT);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One count per ACTION_STORY_FILE_LOADED broadcast; each test instance starts at zero.
     */
    private final AtomicInteger filesLoaded = new AtomicInteger();
    private StoryServer server;
    private Intent updateService;

    private static int freePort() {
        // Port 0 lets the system pick a free port, and the socket closes before the server binds
        // to it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() {
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                filesLoaded.incrementAndGet();
            }
        }, new IntentFilter(SyncController.ACTION_STORY_FILE_LOADED));
    }

    @After
    public void tearDown() {
        // A test that starts no server leaves this null.
        if (server != null) {
            server.stop();
        }
    }

    private void serve(Path files) throws IOException {
        server = new StoryServer(PORT, files);
        server.start();
    }

    /** Launches the app, which starts UpdateService; the phone runs it until the sync is done. */
    private MainActivity launchAndSync() {
        MainActivity activity = launch().get();
        // The launch starts UpdateService, and its intent is kept so later syncs can run the
        // service again.
        updateService = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), updateService.getComponent().getClassName());
        sync();
        return activity;
    }

    private void sync() {
        // Counted before the run, so each sync waits for its own completion and not an earlier
        // one.
        int done = syncsDone();
        Robolectric.buildService(UpdateService.class, updateService).create().startCommand(0, 1);
        idleUntil(() -> syncsDone() > done);
    }

    private static String language(long storyId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("alearny.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Reads the stored language column directly; the result is null when no story has that id.
        Cursor cursor = db.rawQuery("SELECT language FROM stories WHERE _id = " + storyId, null);
        String language = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return language;
    }

    @Test
    public void syncStoresTheStoriesOfEachNewFileAndBroadcastsIt() throws IOException {
        serve(FILES);
        DatabaseController database = new DatabaseController(launchAndSync());

        // Three included stories plus the three downloaded ones.
        assertEquals(3 + 3, database.countStories());
        assertEquals("en", language(101));
        assertEquals("en", language(201));
        for (String file : new String[]{"stories-en-1", "stories-en-2"}) {
            StoriesFile storiesFile = new StoriesFile();
            storiesFile.setId(file);
            assertTrue(database.isStoriesFileExist(storiesFile));
        }
        // One broadcast per loaded file.
        assertEquals(2, filesLoaded.get());
    }

    @Test
    public void secondSyncDownloadsNoFileAgain() throws IOException {
        serve(FILES);
        DatabaseController database = new DatabaseController(launchAndSync());
        // A second download would replace this story, and with it its date
        Story story = database.selectStories().get(3);
        story.setDate("2026-01-01");
        database.updateStory(story);

        sync();

        // No new broadcast and an unchanged date show that no file was fetched again.
        assertEquals(2, filesLoaded.get());
        assertEquals("2026-01-01", database.selectStories().get(3).getDate());
        assertEquals(6, database.countStories());
    }

    @Test
    public void syncWithoutServerFailsAndTheAppGoesOn() {
        // No server listens on the port, so the sync fails; the included stories stay, and the app
        // carries on to the list.
        MainActivity activity = launchAndSync();

        assertEquals(0, filesLoaded.get());
        assertEquals(3, new DatabaseController(activity).countStories());
        assertFalse(activity.isFinishing());
        click(activity, R.id.button_lets_start);
        assertNotNull(fragment(activity, "fragment.alarmlist"));
    }

    @Test
    public void syncGoesOnPastFilesTheServerAnswersWithAnError() throws IOException {
        // No config file on the server: it answers 404
        Path files = folder.getRoot().toPath();
        serve(files);
        DatabaseController database = new DatabaseController(launchAndSync());
        // Only the three included stories remain after the failed config request.
        assertEquals(3, database.countStories());

        // The config names a missing file before one that is there
        Files.write(files.resolve(SyncController.FILE_CONFIG),
                "[{\"language\": \"en\", \"files\": [{\"id\": \"missing\"}, {\"id\": \"stories-en-1\"}]}]"
                        .getBytes(StandardCharsets.UTF_8));
        Files.copy(FILES.resolve("stories-en-1"), files.resolve("stories-en-1"));
        // The second sync reads the new config from the same server.
        sync();

        // The missing file is skipped and the next one loaded, adding its two stories; only that
        // file is broadcast and recorded.
        assertEquals(3 + 2, database.countStories());
        assertEquals(1, filesLoaded.get());
        StoriesFile missing = new StoriesFile();
        missing.setId("missing");
        assertFalse(database.isStoriesFileExist(missing));
    }
}
