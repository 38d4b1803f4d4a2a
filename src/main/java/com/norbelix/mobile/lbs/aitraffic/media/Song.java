package com.norbelix.mobile.lbs.aitraffic.media;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One item of the play queue, read from the audio item of a voice assistant's play directive:
 * {"botName": ..., "audioItem": {"title", "album", "artist", "cover", "duration" (ms)}}.
 * Two songs are equal when the same bot sent the same title, artist and album.
 */
public class Song {

    private final String botName;
    private final String songName;
    private final String albumName;
    private final String artistName;
    private final String cover;
    private final long songDuration;

    private Song(String botName, String songName, String albumName, String artistName, String cover, long songDuration) {
        this.botName = botName;
        this.songName = songName;
        this.albumName = albumName;
        this.artistName = artistName;
        this.cover = cover;
        this.songDuration = songDuration;
    }

    /** The song of a directive's payload, or null when it has no audio item with a title. */
    public static Song parse(String botName, JSONObject payload) {
        JSONObject item = payload.optJSONObject("audioItem");
        if (item == null || TextUtils.isEmpty(item.optString("title"))) {
            return null;
        }
        return new Song(botName, item.optString("title"), item.optString("album"), item.optString("artist"),
                item.optString("cover"), item.optLong("duration"));
    }

    public String getSongName() {
        return songName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    /** The cover image's address; empty, never null, when the item has none. */
    public Uri getCover() {
        return Uri.parse(cover);
    }

    public long getSongDuration() {
        return songDuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Song)) {
            return false;
        }
        Song other = (Song) o;
        return TextUtils.equals(botName, other.botName) && TextUtils.equals(songName, other.songName)
                && TextUtils.equals(artistName, other.artistName) && TextUtils.equals(albumName, other.albumName);
    }

    @Override
    public int hashCode() {
        return (botName + "|" + songName + "|" + artistName + "|" + albumName).hashCode();
    }

    @Override
    public String toString() {
        return "Song{" + botName + ": " + songName + " - " + artistName + " (" + albumName + "), " + songDuration + "ms}";
    }
}
