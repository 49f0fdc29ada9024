package com.velmetro.mraid;

import java.io.StringReader;

/** Reads the video ad that Main cached for AdActivity. */
final class VastAdTask {

    private VastAdTask() {
    }

    /**
     * The parser over the cached VAST document (AdCache's video json and id), or null when none is
     * cached or it does not parse; VpaidLayout then reports the failure.
     */
    static XmlParser createParser() {
        try {
            String[] video = Main.main.getVideoAdJson();
            Logger.logInfo("Video ad id: " + video[1]);
            return new XmlParser(new StringReader(video[0]));
        } catch (Throwable t) {
            Logger.ignoreError("VAST not parsed", t);
            return null;
        }
    }
}
