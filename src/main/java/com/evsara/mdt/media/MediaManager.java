/*
 * Coordinates one shared set of players: a main audio player, a recorder, a movie player, a clip
 * player and a voice-over player, all reached through a lazily created instance. The constructor
 * puts five of them into an AudioState list, and pauseAll, resumeAll, stopAll and the playback
 * queries all ask that list. Play and record requests first store the caller's callback,
 * optionally stop everything that is playing, and then hand off to the matching player. Finish
 * events come back through onMarkerReached, onCompletion and
 * audioRecorderDidFinishRecording_successfully, which forward them to the stored callbacks.
 * Volume, the loop counter and the callbacks are state shared by all requests.
 */
package com.evsara.mdt.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.widget.VideoView;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.system.BackgroundMgr;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.representation.TestRepresentation;
import com.evsara.mdt.test.responses.AudioResponse;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Singleton AVManager class that deals with all media handling
 */
public class MediaManager implements AudioPlayerDelegates{
    /**
     * The one shared instance; getInstance creates it and die clears it.
     */
    private static MediaManager mediaManager;

    private AudioPlayer player;
    private AudioRecorder recorder;
    private MoviePlayer movie;
    private AudioPlayer clipPlayer;
    private URL lastRecording;
    private AudioRecorderDelegate recorderCallback;
    private android.media.MediaPlayer.OnCompletionListener movieCallback;
    private AudioPlayerDelegates playerCallback;
    /**
     * Number of replays left after the current play; onMarkerReached compares it with zero and
     * then decrements it on each marker, and endLooping sets it back to 0.
     */
    private int loop;


    /**
     * Last volume applied; MoviePlayer reads it through getInstance when a video becomes prepared,
     * so a video started later still gets this level.
     */
    private float volume = 1.0f;
    public static int DefaultStreamType = AudioManager.STREAM_MUSIC;
    public static final int AUDIO_SESSION_ID = 1;

    final Handler recordingHandler;

    private boolean movieHasBeenPaused;
    private boolean envokedVOPlayer;

    /**
     * Answers which of the registered players are playing or paused; it is built over the player
     * list made in the constructor.
     */
    private AudioState audioState;

    private MediaIndicator playerGraphicsView;
    private MediaIndicator recorderGraphicsView;

    /**
     * Chosen once in the constructor and used by the record overloads that take no explicit type.
     */
    private AudioRecorder.RecordingType DEFAULT_AUDIO_TYPE;

    private String defaultVideoFileExtension;

    private String defaultAudioFileExtension;

    private String defaultImageFileExtension;

    private AudioPlayer VOPlayer;
    private AudioPlayer VOStaticPlayer;
    private Timer bgTimer;

    /**
     * Keys are lowercase extensions; isSupportedMediaType only checks that a key is present, so
     * the category values are not read in this class.
     */
    private static final Map<String, String> mediaTypesTable = new HashMap<String, String>();
    static {
        mediaTypesTable.put("au", "audio");
        mediaTypesTable.put("wav", "audio");
        mediaTypesTable.put("mp4", "video");
        mediaTypesTable.put("png", "image");
        mediaTypesTable.put("gif", "image");
        mediaTypesTable.put("jpg", "image");
    }

    /**
     * Initialization for use
     */
    public MediaManager() {
        super();
        // set up all media

        ArrayList<MediaPlayer> playerList = new ArrayList<MediaPlayer>();

        // Players are listed in the order player, recorder, movie, clipPlayer, VOPlayer; each one
        // except clipPlayer is given this manager through setMediaManager.
        player = new AudioPlayer(); // setup our player
        player.setMediaManager(this);
        playerList.add(player);

        // The no-argument Handler binds to the Looper of the thread that runs this constructor,
        // which is whichever thread first calls getInstance.
        recordingHandler = new Handler();

        // setup our recorder
        recorder = new AudioRecorder();
        recorder.setFile(null);
        recorder.setMediaManager(this);
        playerList.add(recorder);

        // setup our movie player
        movie = new MoviePlayer();
        movie.setMediaManager(this);
        playerList.add(movie);

        // setup our clip player
        clipPlayer = new AudioPlayer();
        playerList.add(clipPlayer);

        VOPlayer = new AudioPlayer();
        VOPlayer.setMediaManager(this);
        playerList.add(VOPlayer);

        movieHasBeenPaused = false;
        // build audio state holder
        audioState = new AudioState(playerList);

        envokedVOPlayer = false;

        // Only the recording type depends on this switch; the default audio extension below is
        // "au" either way.
        if (ExecutionDetour.isAudioTypeAU()){
            DEFAULT_AUDIO_TYPE = AudioRecorder.RecordingType.RECORDING_TYPE_AU;
        } else{
            DEFAULT_AUDIO_TYPE = AudioRecorder.RecordingType.RECORDING_TYPE_WAV;
        }

        defaultVideoFileExtension = "mp4";
        defaultAudioFileExtension = "au";
        defaultImageFileExtension = "png";
    }

    /**
     * This is syncronized, "isolated" to be safe across threads
     * 
     */
    public static MediaManager getInstance() {
        // Locking on the class makes concurrent first callers share one instance instead of each
        // building its own players.
        synchronized (MediaManager.class) {
            if (null == mediaManager) {
                mediaManager = new MediaManager();
                Logger.log(2,"MediaManager has been created.");
            }
            return mediaManager;
        }
    }

    public boolean isMoviePlaying(){
        // For the movie this is true only while its playback timer exists and it is not paused.
        return movie.isPlaying();
    }

    public boolean isAudioPlaying(){
        return player.isPlaying();
    }

    public boolean isRecorderPlaying(){
        return recorder.isPlaying();
    }

    /**
     * Un-inits the media manager, it will be recreated on the next
     * call to getInstance().
     * 
     */
    public static void die() {
        // Only the reference is dropped; no player is stopped here, so media that is still running
        // keeps running while the next getInstance builds new players.
        synchronized (MediaManager.class) {
            MediaManager.mediaManager = null;
            Logger.log(2,"MediaManager has been killed, manager will be reborn when next used.");

        }
    }

    /**
     * Used to determine is a certain media type is supported.
     * 
     * @param type
     * @return
     */
    public boolean isSupportedMediaType(String type) {
        // A null type gives false; otherwise the type is lowercased first, so "WAV" becomes "wav"
        // and matches, while "mp3" has no entry and gives false.
        if (type == null) {
            return false;
        }
        type = type.toLowerCase();
        return mediaTypesTable.get(type) != null;
    }

    public String getDefaultVideoFileExtension(){
        return defaultVideoFileExtension;
    }

    public String getDefaultAudioFileExtension(){
        return defaultAudioFileExtension;
    }

    public String getDefaultImageFileExtension(){
        return defaultImageFileExtension;
    }

    /**
     * Volume setter for all audio.
     * 
     * @param f
     */
    public void setVolume(float f) {
        // The value is stored before the players are touched, so a video prepared later still
        // picks it up. The main, movie and voice-over players are adjusted on both their
        // MediaPlayer and their AudioTrack, but the clip player is not. An exception from one
        // player skips every update after it and is not reported.
        this.volume = f;
        android.media.MediaPlayer mp = player.getMediaPlayer();
        android.media.MediaPlayer  movieMp = movie.getMediaPlayer();
        android.media.MediaPlayer VOMp = VOPlayer.getMediaPlayer();

        AudioTrack at = player.getAudioTrack();
        AudioTrack VOAt = VOPlayer.getAudioTrack();
        try {
            if (mp != null) {
                mp.setVolume(volume, volume);
            }
            if (at != null) {
                at.setStereoVolume(volume, volume);
            }
            if (movieMp != null) {
                movieMp.setVolume(volume, volume);
            }
            if (VOMp != null){
                VOMp.setVolume(volume, volume);
            }
            if (VOAt != null){
                VOAt.setStereoVolume(volume,volume);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Volume getter
     * 
     */
    public float getVolume() {
        return volume;
    }

    /**
     * Set the number of times the audio should play.
     *
     */
    public void loopAudioWithTimes(int times) {
        // Counts replays after the first play: with times = 2, onMarkerReached sees 2 and then 1
        // and resumes both times, then sees 0 and fires the callback, so the audio plays three
        // times in total.
        loop = times;
    }

    /**
     * This will cause audio to be recorded in a given file, with initIterations and durIterations iterations before
     * and after the recording is done, and a maximum number of time of maxDuration, it can be later retrieved with the
     * sender, if it't used as a callback. The path is the path raw audio is recorded at
     * 
     * @param path
     * @param initIterations
     * @param durIterations
     * @param maxDuration
     * @param sender
     * @throws IOException
     */
    public void recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent(
                    String path,
                    int initIterations,
                    int durIterations,
                    int maxDuration,
                    AudioRecorderDelegate sender,
                    boolean isConcurrentRecord
            ) throws IOException {

        // Passing a null response leaves whatever response the recorder already holds in place.
        recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent_andResponse_andType(
                path, initIterations, durIterations, maxDuration, sender, isConcurrentRecord, null, DEFAULT_AUDIO_TYPE);
    }


    public void recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent_andResponse(
                    String path,
                    int initIterations,
                    int durIterations,
                    int maxDuration,
                    AudioRecorderDelegate sender,
                    boolean isConcurrentRecord,
                    AudioResponse response
            ) throws IOException {

        recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent_andResponse_andType(
                                                                   path,
                                                                initIterations,
                                                                durIterations,maxDuration,
                                                                sender, isConcurrentRecord,
                                                                    response, DEFAULT_AUDIO_TYPE);
    }

    public void recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent_andResponse_andType(
                            String path,
                            int initIterations,
                            int durIterations,
                            int maxDuration,
                            AudioRecorderDelegate sender,
                            boolean isConcurrentRecord,
                            AudioResponse response,
                           AudioRecorder.RecordingType type
    ) throws IOException {
        // Every record overload ends up here, and this is the only one that can change the
        // recording type.
        Logger.log(3, "MediaManager request to record audio: {}, isConcurrentRecord: {}, init: {}, end: {}, max: {}"
                , path, isConcurrentRecord, initIterations, durIterations, maxDuration);

        // set response
        if (response != null){
            // A non-null response replaces the old one. Because a null response is skipped, an
            // earlier response can stay on the recorder and still supply the group and answer ids
            // and trigger the upload step when the recording finishes.
            recorder.setResponse(response);
        }

        // set callback
        setRecorderCallback(sender);

        // set the url
        Logger.log(2, "MediaManager recording to: {}", path);
        final File file = new File(path);

        // When the record is not concurrent, every player that AudioState reports as playing is
        // stopped before recording starts.
        if (!isConcurrentRecord) { // stop all other playing audio
            this.stopAll();
        }

        // The result comes back through audioRecorderDidFinishRecording_successfully, which
        // forwards it to the callback stored above.
        recorder.recordWithDestinationFile_andInitSilence_andEndSilence_andMaxDuration_andType(file, initIterations, durIterations,
                maxDuration, type);


    }


    /**
     * Plays a short media clip.
     * 
     * @param mediaPath
     * @throws IOException
     */
    public void playShortClipAsync(Context applicationContext, String mediaPath) throws IOException {
        // The clip player has no callback and is never given this manager, and nothing else is
        // stopped first, so clips can overlap other media.
        final Uri mediaURI = Uri.parse(mediaPath);
        clipPlayer.playMediaWithFilePath(applicationContext, mediaURI, null);
    }

    /**
     * Plays audio with the given path, will cause previous URL to be released.
     * 
     * @param mediaPath
     * @param sender
     * @throws IOException
     */
    public void playAudioWithPath_sender_allowConcurrent(Context applicationContext, Uri mediaPath,
            final AudioPlayerDelegates sender, boolean isConcurrentPlayback) throws IOException {
        Logger.log(3, "MediaManager request to play audio: {}, isConcurrentPlayback: {}", mediaPath, isConcurrentPlayback);

        // set callback
        setPlayerCallback(sender);

        if (!isConcurrentPlayback) { // stop all other playing audio
            this.stopAll();
        }

        // An IllegalStateException triggers one retry with the same arguments; if the retry also
        // throws, the exception reaches the caller.
        try {
            player.playMediaWithFilePath(applicationContext, mediaPath, null);
        } catch (IllegalStateException ex){
            Logger.log(3, "AudioPlayer IllegalStateException: uri={}, ex={}", mediaPath, ex);
            player.playMediaWithFilePath(applicationContext, mediaPath, null);
        }
        Logger.log(3, "MediaManager playing audio: {}", mediaPath);

    }

    /**
     * Plays a movie with the given path, will cause previous URL to be released.
     * 
     * @param mediaPath
     * @param sender
     * @throws IOException
     */
    public VideoView playMovieWithURL_sender_allowConcurrent(
            Context applicationContext,
            String mediaPath,
            android.media.MediaPlayer.OnCompletionListener sender,
            boolean isConcurrentPlayback) throws IOException {

        // set callback
        setMovieCallback(sender);

        // check to see if anything is playing currently before playing
        // if there is stop it
        if (!isConcurrentPlayback) { // stop all other playing audio
            // When playback is not concurrent, every player AudioState reports as playing is
            // stopped first, including any earlier movie.
            this.stopAll();
        }
        final Uri mediaURI = Uri.parse(mediaPath);
        // play movie
        movie.playMediaWithFilePath(applicationContext, mediaURI, null);
        // This is the VideoView that MoviePlayer created for this call.
        return movie.getMovie();
    }

    /**
     * Resumes all paused media
     * @throws IOException 
     */
    public void resumeAll() throws IOException {
        // Resuming happens only in the foreground; a call made while the app is in the background
        // pauses everything instead.
        Logger.log(3, "MediaManager resuming any paused players, current backgroundState={}", BackgroundMgr.isInBackground());
        if (!BackgroundMgr.isInBackground()) {
            ArrayList<MediaPlayer> pausedPlayers = audioState.currentlyPausedPlayers();
            Logger.log(3, "MediaManager currently paused players {}, currently paused players {}", pausedPlayers.size(), pausedPlayers);
            for (MediaPlayer mediaPlayer : pausedPlayers) {
                Logger.log(2, "MediaManager resuming {}", mediaPlayer);
                mediaPlayer.resume();
            }

            // A movie whose timer has been cleared has finished or been stopped, so its view is
            // moved to the last frame rather than left showing an earlier frame.
            if (movie != null && movie.mVideoplayBackTimer==null && movie.getMovie() != null) {
                movie.seekToEndFrame();
            }
        }else{
            Logger.log(4, "MediaManager pausing all players, current backgroundState={}", BackgroundMgr.isInBackground());
            pauseAll();
        }
    }

    /**
     * Pauses all media
     */
    public void pauseAll() {
        // The players to pause are taken from AudioState before pausing starts; a movie among them
        // also sets movieHasBeenPaused.
        ArrayList<MediaPlayer> playingPlayers = audioState.currentlyPlayingPlayers();
        Logger.log(3, "MediaManager currently playing players {}, currently playing players {}", playingPlayers.size(), playingPlayers);
        for (MediaPlayer mediaPlayer : playingPlayers) {
            if (mediaPlayer == movie) {
                movieHasBeenPaused = true;
            }
            mediaPlayer.pause();
            Logger.log(2, "MediaManager pausing mediaPlayer: {}", mediaPlayer);
        }
    }

    public void endLooping(){
        loop = 0;
    }

    /**
     * Stops all media
     */
    public void stopAll() {
        // Only players AudioState lists as playing are stopped; paused players need stopAllPaused.
        for (MediaPlayer mediaPlayer : audioState.currentlyPlayingPlayers()) {
            Logger.log(2, "MediaManager stopping mediaPlayer: {}", mediaPlayer);
            mediaPlayer.stop();
        }
    }

    public void stopAllPaused() {
        for (MediaPlayer mediaPlayer : audioState.currentlyPausedPlayers()) {
            Logger.log(2, "MediaManager stopping paused mediaPlayer: {}", mediaPlayer);
            mediaPlayer.stop();
        }
    }

    /**
     * A failed recording returns at once, so the recorder callback is told only about successes
     * and the recorder file is not cleared. On success, any old destination file is removed. In AU
     * mode a header is then built and the temp file is written to the destination. Finally the
     * temp files are deleted, the upload step runs if there is a response, and the callback is
     * posted.
     */
    public void audioRecorderDidFinishRecording_successfully(boolean success) throws IOException {
        Logger.log(3, "MediaManager handling callback from AudioRecorder, recording finished");
        if (!success) {
            Logger.log(5, "MediaManager not done with the group, returning");
            return;
        }

        // The name is read now because the recorder's file is cleared at the end of this method.
        String fileName = recorder.getFile().getName();

        // Removing an old destination first means the existence check further down reflects only
        // what this run wrote.
        if (FileMgr.fileExists(recorder.getFile().getPath())){
            FileMgr.rmFile(recorder.getFile().getPath());
        }

        if (ExecutionDetour.isAudioTypeAU()){
            // If there is no current test, the method returns before the callback and before the
            // recorder's file is cleared.
            if(null == TestMgr.getInstance().getCurrentTest()) {
                Logger.log(5, "MediaManager probably test is exited by the user");
                return;
            }
            TestRepresentation testRepresentation = TestMgr.getInstance().getCurrentTest().getTestRepresentation();

            // Both ids stay 0 when the recorder holds no response.
            int groupNumber = 0;
            int answerNumber = 0;
            if (recorder.getResponse() != null){

                groupNumber = recorder.getResponse().getGroupId().intValue();
                answerNumber = recorder.getResponse().getItemId().intValue();
            }

            // The server and local-call values are stored as strings and parsed to ints here, so a
            // non-numeric value throws a NumberFormatException.
            byte[] audioHeader = AudioHeaderManager.createHeaderForFile_andSatId_andLocalCall_andGroupId_andAnsId(
                            recorder.getTempFile().getPath(),
                            Integer.parseInt(testRepresentation.getTelServer()),
                            Integer.parseInt(testRepresentation.getLocalCall()),
                            groupNumber,
                            answerNumber);

            // The temp file's bytes come back with their header replaced by the one just built,
            // and those bytes become the final destination file.
            byte[] b = AudioHeaderManager.replaceHeaderForFile_withHeader
                    (
                            recorder.getTempFile().getPath(), audioHeader);


            FileMgr.writeByteBufferToFile(b, recorder.getFile());

        }
        // Whether the destination now exists decides between logging a failure and deleting the
        // temp files.
        if (!FileMgr.fileExists(recorder.getFile().getPath())){
            Logger.log(5, "MediaManager could not move temp file {} to {}",
                    recorder.getTempFile(), recorder.getFile());
        }else{
            Logger.log(2, "MediaManager moved temp file {} to {} ",
                    recorder.getTempFile(), recorder.getFile());

            //delete pcm file in tmp folder
            File pcmToDelete = new File(FileMgr.getTmpDir(), AudioRecorder.tempPCMFileName);
            File AUToDelete = new File(FileMgr.getTmpDir(), AudioRecorder.tempAUFileName);
            // File.delete returns false for a missing file instead of throwing, so the catch only
            // handles exceptions raised by the delete call itself.
            try{
                pcmToDelete.delete();
                AUToDelete.delete();
            } catch (Exception e){
                Logger.log(5, "Error during deleting temp file {}",e);
            }

        }

        // Only recordings tied to a response go through the session's upload step, which receives
        // the destination file's name.
        if(recorder.getResponse() != null) {
            TestMgr.getInstance().getCurrentSession().finalizeResponseMoveForUpload(fileName);
        }

        Logger.log(3, "MediaManager posting callback to audio recording listener: {}",
                recorderCallback == null ? null : recorderCallback.getClass());
        // A non-null recorder callback must have been set before recording, because it is called
        // here without a null check.
        recorderCallback.audioRecorderDidFinishRecording_successfully(recorder, success);

        // Clearing the file marks the recorder as free for the next destination.
        recorder.setFile(null);
    }

    /**
     * Gets the current play back timefor a paused or playing movie.
     * 
     * @return
     */
    public double getCurrentPlaybackTime() {
        // Only the movie is consulted, and only when AudioState lists it as playing; otherwise the
        // default 1.0 is returned.
        double movieTime = 1.0;

        // if a move call the movie function
        for (MediaPlayer mediaPlayer : audioState.currentlyPlayingPlayers()) {
            if (mediaPlayer == movie) {
                movieTime = mediaPlayer.getMovieCurrentPlaybackTime();
                break;
            }
        }
        return movieTime;
    }

    /**
     * Gets the duration of the movie.
     * 
     * @return
     */
    public double getPlaybackDuration() {
        // As with the playback time, 1.0 is returned unless the movie is listed as playing, in
        // which case the result is its prepared duration in milliseconds.
        double movieTime = 1.0;

        // if a move call the movie function
        for (MediaPlayer mediaPlayer : audioState.currentlyPlayingPlayers()) {
            if (mediaPlayer == movie) {
                movieTime = mediaPlayer.getPlaybackDuration();
                break;
            }
        }
        return movieTime;
    }

    /**
     * Gets the playback state, true if playing, false if stopped
     * 
     * @return
     */
    public boolean isMediaPlaying() {
        // True when at least one registered player is playing; areMultipleMediaPlaying needs two
        // or more.
        return audioState.currentlyPlayingPlayers().size() > 0;
    }

    public boolean areMultipleMediaPlaying(){
        return audioState.currentlyPlayingPlayers().size() > 1;
    }

    @Override
    public void onMarkerReached(AudioTrack p1) {
        // The marker marks the end of an AudioTrack playback. Reading the track's positions also
        // checks the track: a null or failing track throws, is logged, and returns before any
        // looping or callback takes place.
        Logger.log(3, "MediaManager.onMarkerReached handling callback from AudioTrack, audio player finished playing");
        String trackDesc = "AudioTrack info: ";
        try{
            trackDesc +=  "getPositionNotificationPeriod: " + p1.getPositionNotificationPeriod();
            trackDesc +=  ", getPlaybackHeadPosition: " + p1.getPlaybackHeadPosition();
            trackDesc +=  ", getNotificationMarkerPosition: " + p1.getNotificationMarkerPosition();
        } catch (Exception ex){
            Logger.log(5, "MediaManager.onMarkerReached: {}", trackDesc, ex);
            return;
        }
        Logger.log(3, "MediaManager.onMarkerReached: {}" , trackDesc);

        // The player is stopped first so that the resume below starts it again from a clean state.
        if (p1!=null && player !=null && player.isPlaying()){
            Logger.log(3, "MediaManager.onMarkerReached stopping audio player");
            player.stop(); //force cleanup
        }

        // A post-decrement test: with loop = 1 the audio is replayed and loop becomes 0; the next
        // marker tests 0, fires the callback and leaves loop at -1.
        if (loop-- > 0) {
            // play the same audio again
            Logger.log(3, "MediaManager.onMarkerReached resuming audio player");
            this.player.resume();
        } else {
            if (envokedVOPlayer){
                envokedVOPlayer = false;
            }
        // This log and the callback are inside the else branch, so the playback callback fires
        // only after the last loop.
        Logger.log(3, "MediaManager.onMarkerReached before playerCallback");
        if (this.playerCallback != null) {
            Logger.log(3, "MediaManager.onMarkerReached posting callback to audio playback listener: {}",
                this.playerCallback == null ? null : this.playerCallback.getClass());
            playerCallback.onMarkerReached(p1);
            }
        }
    }

    /**
     * The movie's timer is cleared and its position set to the full duration, so isPlaying turns
     * false and resumeAll can later seek to the end frame. After that, a movie completion goes to
     * the movie callback; otherwise a completion of the main player's MediaPlayer stops the player
     * and goes to the playback callback. Completions from any other player are not forwarded.
     */
    @Override
    public void onCompletion(android.media.MediaPlayer p1) {
        // VideoView seem to need this
        if((getMovie() != null) && (p1 == this.movie.getMediaPlayer()) && (getMovie().mVideoplayBackTimer!=null)) {
            getMovie().mVideoplayBackTimer.cancel();
            getMovie().mVideoplayBackTimer.purge();
            getMovie().mVideoplayBackTimer = null;
            // setCurrentPosition only moves forward, so this pins the position at the duration
            // unless it was already past it.
            getMovie().setCurrentPosition(getMovie().getPlaybackDuration());
        }

        if ((movieCallback != null) && (p1 == this.movie.getMediaPlayer())) {
            movieCallback.onCompletion(p1);
        } else if ((playerCallback != null) && (p1 == this.player.getMediaPlayer())) {
            this.player.stop();
            playerCallback.onCompletion(p1);
        }
    }

    /**
     * Periodic position updates from AudioTrack are ignored.
     */
    @Override
    public void onPeriodicNotification(AudioTrack p1) {

    }

    /**
     * Sets the audio player graphics view, it will be notified of updates when audio is playing, or allowed to pause
     * 
     * @param playerGraphicsView
     */
    public void setGraphicsViewForPlayer(MediaIndicator playerGraphicsView) {
        // The view is bound to the player and unbound from the recorder before setup, so it shows
        // playback only.
        this.playerGraphicsView = playerGraphicsView;
        this.playerGraphicsView.setPlayer(player);
        this.playerGraphicsView.setRecorder(null);
        this.playerGraphicsView.setup();
        Logger.log(2, "MediaManager setting graphics view for audio player! {}", this.playerGraphicsView);
    }

    /**
     * Sets the audio recorder graphics view, it will be notified of updates when audio is recording, or allowed to
     * pause
     * 
     * @param recorderGraphicsView
     */
    public void setGraphicsViewForRecorder(MediaIndicator recorderGraphicsView) {
        // This is the mirror of the player view: bound to the recorder, unbound from the player.
        this.recorderGraphicsView = recorderGraphicsView;
        this.recorderGraphicsView.setPlayer(null);
        this.recorderGraphicsView.setRecorder(recorder);
        this.recorderGraphicsView.setup();
        Logger.log(2, "MediaManager setting graphics view for recorder player! {}", this.recorderGraphicsView);
    }

    public AudioPlayerDelegates getPlayerCallback() {
        return playerCallback;
    }

    /**
     * This overwrites the previous playback callback; only the latest one receives end events.
     */
    public void setPlayerCallback(AudioPlayerDelegates playerCallback) {
        Logger.log(2, "MediaManager setPlayerCallback = {}", playerCallback);
        this.playerCallback = playerCallback;
    }

    public AudioRecorderDelegate getRecorderCallback() {
        return recorderCallback;
    }

    public void setRecorderCallback(AudioRecorderDelegate recorderCallback) {
        this.recorderCallback = recorderCallback;
    }

    /**
     * Only completions of the movie's own MediaPlayer reach this listener.
     */
    public void setMovieCallback(android.media.MediaPlayer.OnCompletionListener movieCallback) {
        this.movieCallback = movieCallback;
    }

    public MoviePlayer getMovie() {
        return movie;
    }

}
