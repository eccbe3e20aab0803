/*
 * Counts recording seconds against three limits: a total length, the silence allowed before speech
 * starts and the silence allowed after speech. The recorder's timer reports each second as silent
 * or audible and then asks isDone.
 */
package com.evsara.mdt.media;

import android.util.Log;

import com.evsara.mdt.logger.Logger;

public class Group {

	private int initialTimeout;
	private int endTimeout;
	private int maxTime;
	private boolean didStartTalking;
	private int resetTimeout;
	private boolean done;


	//Constructor with explicit limits in seconds
	public Group(double initialTimeout, double endTimeout, double maxTime) {
		// The casts truncate, so 2.9 becomes 2.
		this.initialTimeout = (int) initialTimeout;
		this.endTimeout = (int) endTimeout;
		this.maxTime = (int) maxTime;
		didStartTalking = false;
		// resetTimeout keeps the original end silence so that each audible second can restore it.
		resetTimeout = this.endTimeout;
		done = false;
	}

	//Preset limits by group number; unknown numbers leave all limits at 0
	public Group(int grp) {
		// Example for group 1: done after 15 counted seconds, on the 7th silent second before any
		// speech, or on the 3rd silent second in a row after speech. An unknown number leaves
		// maxTime at 0, so isDone is true at once.
		switch (grp) {
			case 1:
				maxTime = 15;
				initialTimeout = 6;
				endTimeout = 2;
				break;
			case 2:
				maxTime = 15;
				initialTimeout = 6;
				endTimeout = 2;
				break;
			case 4:
				maxTime = 15;
				initialTimeout = 6;
				endTimeout = 2;
				break;
			case 12:
				maxTime = 20;
				initialTimeout = 6;
				endTimeout = 2;
				break;
			case 8:
				maxTime = 8;
				initialTimeout = 6;
				endTimeout = 2;
				break;
			case 15:
				maxTime = 15;
				initialTimeout = 6;
				endTimeout = 2;
				break;
			case 20:
				maxTime = 15;
				initialTimeout = 8;
				endTimeout = 2;
				break;
			case 75:
				maxTime = 30;
				initialTimeout = 30;
				endTimeout = 30;
				break;
			case 60:
				maxTime = 40;
				initialTimeout = 40;
				endTimeout = 40;
				break;
		}

		didStartTalking = false;
		resetTimeout = endTimeout;
		done = false;

	}

	//Methods to aid execution
	public void addAudibleSecond() {
		this.maxTime--;
		didStartTalking = true;
		this.endTimeout = resetTimeout;
	}

	public void addSilentSecond() {
		this.maxTime--;

		if(didStartTalking){
			endTimeout--;

			// The limit ends the group only below zero, so one more second than the limit is
			// allowed.
			if(endTimeout < 0){
				Logger.log(Log.VERBOSE, "Found reason to terminate!, EndTimeout < 0");
				done = true;
			}
		}
		else {
			initialTimeout--;
			if(initialTimeout < 0){
				Logger.log(Log.VERBOSE, "Found reason to terminate!, , initialTimeout < 0");
				done = true;
			}
		}
	}

	//Boolean check methods
	public boolean isDone() {

		if(this.maxTime <=0)
		{
			Logger.log(Log.VERBOSE, "Found reason to terminate!, maxTime < 0");
			return true;
		}

		return this.done;
	}
}
