/*
 * Holds the mutable player state of one speaker: getters and setters over the reported fields, and
 * checks that classify the current source by playMedium, trackSource or the song's class. It also
 * holds the StatusTimers, of which only setChannel restarts one here. Strings start as "" and
 * songInfo as an empty SongInfo, so the checks work before the first report.
 */
package com.galsaza.model;

import com.galsaza.model.iheartradio.station.StationInfo;

import java.io.Serializable;

/**
 * What a speaker plays, as its getPlayerStatus reports it (times in seconds). Each timer holds a
 * value that the app changed itself against the next reports until it expires.
 */
public class PlayerStatus implements Serializable {
    /**
     * The station checks below match only when this is a StationInfo.
     */
    public SongInfo songInfo = new SongInfo();
    public String trackSource = "";
    public String playMedium = "";
    public String playStatus = "";
    public int playMode;
    public int channel;
    public int volume;
    /** 1 while the speaker is muted. */
    public int mute;
    /** The speaker's last skip-limit message ("" for none). */
    public String skipLimitHint = "";
    public long tickTime;
    public long totalTime;

    public final StatusTimer volumeTimer = new StatusTimer();
    public final StatusTimer seekTimer = new StatusTimer();
    public final StatusTimer tickTimer = new StatusTimer();
    public final StatusTimer prevTimer = new StatusTimer();
    public final StatusTimer playStatusTimer = new StatusTimer();
    public final StatusTimer playModeTimer = new StatusTimer();
    public final StatusTimer channelTimer = new StatusTimer();

    public String getPlayUri() {
        return songInfo.playUri;
    }

    public String getTrackSource() {
        return trackSource;
    }

    public String getPlayMedium() {
        return playMedium;
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(String playStatus) {
        this.playStatus = playStatus;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getChannel() {
        return channel;
    }

    /** The channel the app has just set: kept against reports while channelTimer runs. */
    public void setChannel(int channel) {
        this.channel = channel;
        // Only the channel setter restarts its timer here; the volume, play-status and play-mode
        // setters leave their timers untouched.
        channelTimer.restart();
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public long getTickTime() {
        return tickTime;
    }

    public void setTickTime(long tickTime) {
        this.tickTime = tickTime;
    }

    /** The position a seek was sent for; shown until the speaker reports again. */
    public void setSeekTime(long seconds) {
        // Writes the same field as setTickTime, in seconds; e.g. a seek to 1:30 stores 90.
        this.tickTime = seconds;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public int getMuteState() {
        return mute;
    }

    public String getSongId() {
        return songInfo.songId;
    }

    /** Alexa plays (on its own, Pandora or Audible through it). */
    public boolean isAlexaOrPandora() {
        // A case-insensitive match on exactly three values, so e.g. "ALEXA_OTHER" does not count.
        return playMedium.equalsIgnoreCase("ALEXA") || playMedium.equalsIgnoreCase("ALEXA_PANDORA")
                || playMedium.equalsIgnoreCase("ALEXA_AUDIBLE");
    }

    /** An iHeartRadio station of this type (LIVE, CUSTOM or PODCAST) plays. */
    private boolean isStationType(String type) {
        // Upper-cases stationType and tests containment, so "live" and "LIVE_RADIO" both match
        // "LIVE". It is false whenever songInfo is not a StationInfo.
        return songInfo instanceof StationInfo && ((StationInfo) songInfo).stationType.toUpperCase().contains(type);
    }

    public boolean isLiveRadio() {
        return isStationType("LIVE");
    }

    public boolean isCustomRadio() {
        return isStationType("CUSTOM");
    }

    /** The key the favourites of the playing source are kept under (IHeartRadioApi). */
    public String getFavoritesKey() {
        return trackSource;
    }

    public boolean isNewIHeartRadio() {
        // Case-sensitive containment: e.g. "newiHeartRadio" matches, "IHEARTRADIO" does not.
        return trackSource.contains("iHeartRadio");
    }

    public boolean isSpotifyPlay() {
        // Compared ignoring case, e.g. "spotify" counts.
        return playMedium.equalsIgnoreCase("SPOTIFY");
    }
}
