/*
 * Holds a language string and a list of StoriesFile entries, with getters only and no setters.
 */
package com.lorvirio.alearny.model;

import java.util.List;

public class ConfigFile {

    private String language;
    private List<StoriesFile> files;

    public String getLanguage() {
        return language;
    }

    public List<StoriesFile> getFiles() {
        return files;
    }
}
