/*
 * Splits a list of MediaPlayers into those playing and those paused, skipping null entries.
 */
package com.evsara.mdt.media;

import java.util.ArrayList;

public class AudioState {
	/**
	 * Holds the caller's list itself, so later changes to it show up in the next query.
	 */
	private ArrayList<MediaPlayer> MediaPlayers;


	public AudioState(ArrayList<MediaPlayer> MediaPlayers) {
		this.MediaPlayers = MediaPlayers;

	}

	//Players that are currently playing
	public ArrayList<MediaPlayer> currentlyPlayingPlayers() {
		// Each call builds a new list from isPlaying at that moment.
		ArrayList<MediaPlayer> playing_players = new ArrayList<MediaPlayer>();

		for (MediaPlayer player : MediaPlayers) {
			if (player != null) {
				if (player.isPlaying()) {
					playing_players.add(player);
				}
			}
		}
		return playing_players;
	}

	//Players that are currently paused
	public ArrayList<MediaPlayer> currentlyPausedPlayers() {
		ArrayList<MediaPlayer> paused_players = new ArrayList<MediaPlayer>();

		for (MediaPlayer player : MediaPlayers) {
			if (player != null) {
				if (player.isPaused()) {
					paused_players.add(player);
				}
			}
		}
		return paused_players;
	}

}
