/*
 * Keeps only a playing flag for an audio player: start sets it true, close, stop and pause set it
 * false, and setPlaying overwrites it directly. The init, loop, volume, rate and time setters do
 * nothing. The getters report zero duration, zero volume and no looping whatever was called
 * before.
 */
package com.gallarel.util;

public class AudioPlayer {

	private boolean playing;

	public void initPlayer(String audioText) {
	}

	public void closePlayer() {
		try {

			this.playing = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startPlayer() {
		try {

			this.playing = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopPlayer() {
		try {

			this.playing = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pausePlayer() {
		try {

			this.playing = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loopPlayer(boolean loop) {

	}

	public void setVolume(float vol) {

	}

	public void setRate(float speed) {
	}

	public void setTime(int time) {

	}

	public int getDuration() {
		return 0;
	}

	public float getVolume() {
		return 0f;
	}

	public boolean isPlaying() {
		return this.playing;
	}

	public boolean isLooping() {
		return false;
	}

	public void setPlaying(boolean status) {
		this.playing = status;
	}

}
