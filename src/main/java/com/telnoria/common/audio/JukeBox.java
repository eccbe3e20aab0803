/*
 * Background thread that plays a set of audio files one after another. The constructors keep only
 * files that pass AudioUtils.isAudio and create a Player for each one, in list order. run starts
 * each player and joins it before starting the next, so only one plays at a time.
 */
package com.telnoria.common.audio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.Logger;

/**
 * Plays through a list of audio files.
 */
public class JukeBox extends Thread{
	private static final Logger m_logger = Logger.getLogger(JukeBox.class);
	
	/**
	 * Filled only by the constructors and read by run; files that fail the magic check never get a
	 * player.
	 */
	private List<Player> m_players = new ArrayList<Player>();
	
	public JukeBox(File file)throws LineUnavailableException, 
			UnsupportedAudioFileException, IOException{
		if(AudioUtils.isAudio(file)){
			m_logger.debug("Loading audio file " + file.getAbsolutePath());
			m_players.add(new Player(file));	
		}
		else{
			m_logger.debug("File is not audio: " + file);
		}
	}

	public JukeBox(List<File> fileList)throws LineUnavailableException, 
			UnsupportedAudioFileException, IOException{
		Iterator<File> iter = fileList.iterator();
		while(iter.hasNext()){
			File file = iter.next();
			if(AudioUtils.isAudio(file)){
				m_logger.debug("Loading audio file " + file.getAbsolutePath());
				m_players.add(new Player(file));	
			}
			else{
				m_logger.debug("File is not audio: " + file);
			}
		}
	}
	
	public void run(){
		Iterator<Player> iter = m_players.iterator();
		while(iter.hasNext()){
			Player player = iter.next();
			m_logger.debug("Playing audio file " + player.getAudioFile().getAbsolutePath());
			player.start();
			try{
				player.join();	
			} 
			catch (InterruptedException isex){
				// An interrupted wait is logged, and the loop goes on to start the next player.
				m_logger.error(isex.getMessage(),isex);
			}
		}		
	}
}
