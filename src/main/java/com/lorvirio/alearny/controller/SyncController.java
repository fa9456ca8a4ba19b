/*
 * Downloads story collections and stores them in the local database. sync() fetches a list of
 * per-language configs, picks the English one, then walks its files one at a time, each download
 * starting only from the previous one's callback, so within one sync requests never overlap. Files
 * already recorded in the database are skipped, and each newly stored file triggers a local
 * broadcast. When the walk ends or the config cannot be read, the stored story count and the
 * number downloaded go to analytics.
 */
package com.lorvirio.alearny.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.analytics.UserProperties;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.http.HttpService;
import com.lorvirio.alearny.model.ConfigFile;
import com.lorvirio.alearny.model.StoriesFile;
import com.lorvirio.alearny.model.Story;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncController {

    /**
     * Action of the local broadcast sent after each story file is stored.
     */
    public static final String ACTION_STORY_FILE_LOADED = "com.smart.alarmclock.STORY_FILE_LOADED";
    public static final Locale LOCALE_DEFAULT = Locale.ENGLISH;
    /**
     * File id passed to configGET to fetch the config list.
     */
    public static final String FILE_CONFIG = "0B560KnbBte2XSEdXcEoyenh1aTA";
    private Context mContext;
    private DatabaseController mDatabaseController;
    /**
     * Total stories stored over this controller's lifetime, never reset, so a second sync adds to
     * it; written from network callbacks.
     */
    private volatile int storiesDownloaded = 0;

    public SyncController(Context context) {
        mContext = context;
        mDatabaseController = new DatabaseController(context);
    }

    private void syncComplete() {
        UserProperties.getInstance().setStoriesInMemory(mDatabaseController.countStories());
        Tracker.logLaunchStoriesDownloaded(storiesDownloaded);
    }

    private void onStoryFileLoaded(){
        Intent intent = new Intent(ACTION_STORY_FILE_LOADED);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void sync() {
        readConfig();
    }

    private void readConfig() {
        Call<List<ConfigFile>> call = HttpService.getService().configGET(HttpService.EXPORT_DOWNLOAD, FILE_CONFIG);
        call.enqueue(new Callback<List<ConfigFile>>() {
            @Override
            public void onResponse(Response<List<ConfigFile>> response) {
                // A null body or no English entry yields null, which readStories treats as nothing
                // to download and ends the sync.
                ConfigFile configFile = getWithLocale(response.body(), LOCALE_DEFAULT);
                readStories(configFile);
            }

            @Override
            public void onFailure(Throwable t) {
                syncComplete();
            }
        });
    }

    private void readStories(ConfigFile config) {
        if (config != null && config.getFiles() != null) {
            readNextStories(config.getFiles().iterator(), config.getLanguage());
        } else {
            syncComplete();
        }
    }

    /**
     * Each finished or failed download calls this again with the same iterator, so files load
     * strictly one after another and a failed file is skipped.
     */
    private void readNextStories(final Iterator<StoriesFile> iterator, final String language) {
        if (iterator.hasNext()) {
            final StoriesFile storiesFile = iterator.next();
            if (!mDatabaseController.isStoriesFileExist(storiesFile)) {
                Call<List<Story>> call = HttpService.getService().storyGET(HttpService.EXPORT_DOWNLOAD, storiesFile.getId());
                call.enqueue(new Callback<List<Story>>() {
                    @Override
                    public void onResponse(Response<List<Story>> response) {
                        if (response.body() != null) {
                            // Stories are stored before the file record, so a file counts as
                            // present only once its stories are in; a null body leaves it
                            // unrecorded, so a later sync requests it again.
                            mDatabaseController.insertStories(response.body(), language);
                            mDatabaseController.insertStoriesFile(storiesFile);
                            storiesDownloaded = storiesDownloaded + response.body().size();
                            onStoryFileLoaded();
                        }
                        readNextStories(iterator, language);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        readNextStories(iterator, language);
                    }
                });
            } else {
                readNextStories(iterator, language);
            }
        } else {
            syncComplete();
        }
    }

    private ConfigFile getWithLocale(List<ConfigFile> configs, Locale locale) {
        if (locale != null && configs != null) {

            // Both sides are lower-cased, so a config language of "EN" matches Locale.ENGLISH's
            // "en"; the first match wins.
            String language = locale.getLanguage().toLowerCase();
            for (ConfigFile config : configs) {
                if (language.equals(config.getLanguage().toLowerCase())) {
                    return config;
                }
            }
        }
        return null;
    }
}
