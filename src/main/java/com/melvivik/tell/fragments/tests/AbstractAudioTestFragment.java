/*
 * Base for test fragments that record spoken answers. For each question an AudioResponse is
 * prepared with item and group ids, and recordAudioResponse starts recording into the session's
 * responses folder through MediaManager. addResponse then stamps and stores the response and
 * prepares the next one. The recording flag, audio type and current response survive recreation
 * through the saved-instance Bundle. The mic icon follows the recording flag across pause and
 * resume, and prepareView has to run first so that response is set.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.media.AudioRecorder;
import com.evsara.mdt.media.AudioRecorderDelegate;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.responses.AudioResponse;
import com.evsara.mdt.test.responses.Response;

import java.io.IOException;
import java.util.Calendar;

public abstract class AbstractAudioTestFragment extends AbstractTestFragment
    implements AudioRecorderDelegate {
  private static final String TAG = "AbstractAudioTestFragment";
  protected static final int TYPE_AUDIO_PROMPT = 0;
  protected static final int TYPE_AUDIO_INSTRUCTION = 1;
  protected static final int TYPE_AUDIO_RESPONSE = 2;
  public static final String PLAYER_WAS_RECORDING = "PLAYER_WAS_RECORDING";
  public static final String CURRENT_AUDIO_TYPE = "CURRENT_AUDIO_TYPE";
  public static final String AUDIO_RESPONSE = "AUDIO_RESPONSE";

  protected boolean recording;
  protected int currentAudioType;
  protected AudioResponse response;

  protected void recordAudioResponse() {
    String audioFilepath =
        TELLTestMgr.getInstance().getCurrentSession().getResponsesStoreFolder()
            + "/"
            + response.audioFilename();
    // addResponse checks this start date; on failure it is cleared again so nothing is stored for
    // an attempt that never started.
    response.setStartDate(Calendar.getInstance().getTime());
    response.setAudioFilepath(audioFilepath);
    try {
      parentFragment.changeMicIconState(true);
      recording = true;
      // The same answer duration is passed for the initial silence, the end silence and the
      // maximum duration.
      int minDuration = getAnswerDuration();
      boolean shouldRecordConcurrently = isRecordingConcurrent();
      MediaManager.getInstance()
          .recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent_andResponse(
              response.getAudioFilepath(),
              minDuration,
              minDuration,
              minDuration,
              this,
              shouldRecordConcurrently,
              response);
    } catch (IOException e) {
      parentFragment.changeMicIconState(false);
      recording = false;
      response.setStartDate(null);
      Log.e(TAG, "Failed to record AudioFile.", e);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Only the icon is switched off; recording stays set so onResume can turn the icon back on.
    parentFragment.changeMicIconState(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (recording) {
      parentFragment.changeMicIconState(true);
    }
  }

  @Override
  public void prepareView(View v, Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      prepareNextResponse(currentQuestion);
    } else {
      recording = savedInstanceState.getBoolean(PLAYER_WAS_RECORDING);
      currentAudioType = savedInstanceState.getInt(CURRENT_AUDIO_TYPE);
      response = savedInstanceState.getParcelable(AUDIO_RESPONSE);
    }
  }

  protected void prepareNextResponse(int nextQuestion) {
    response = new AudioResponse();
    response.setItemId(getProperItemId(nextQuestion));
    // A missing group id is stored as 0.
    response.setGroupId(item.getGroupId() == null ? 0 : item.getGroupId());
  }

  protected abstract Number getProperItemId(int question);

  @Override
  protected final Number getProperItemId() {
    return getProperItemId(currentQuestion);
  }

  protected void setCurrentAudioType(int audioType) {
    currentAudioType = audioType;
  }

  protected int getCurrentAudioType() {
    return currentAudioType;
  }

  protected boolean isRecordingConcurrent() {
    return true;
  }

  @Override
  protected void addResponse(Response.CompletionReason reason) {
    parentFragment.changeMicIconState(false);
    recording = false;
    // Stores nothing if recording never started or a response with this question's item id is
    // already present, so repeated calls add at most one entry per item id.
    if (response.getStartDate() != null && !isResponseForCurrentQuestionAdded()) {
      response.setCompletionReason(reason);
      response.setEndDate(Calendar.getInstance().getTime());
      responses.add(response);
      // A new response is prepared only while another question remains: with 3 questions, adding
      // for index 2 prepares none.
      if (currentQuestion + 1 < numberOfQuestions) {
        prepareNextResponse(currentQuestion + 1);
      }
    }
  }

  private boolean isResponseForCurrentQuestionAdded() {
    // The loop variable shadows the response field; ids are compared as long values so Integer and
    // Long ids of equal value match.
    for (Response response : responses) {
      if (response.getItemId().longValue() == getProperItemId(currentQuestion).longValue()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean(PLAYER_WAS_RECORDING, recording);
    savedInstanceState.putInt(CURRENT_AUDIO_TYPE, currentAudioType);
    savedInstanceState.putParcelable(AUDIO_RESPONSE, response);
  }

  @Override
  public void audioRecorderDidFinishRecording_successfully(
      AudioRecorder audioRecorder, boolean successfully) {
    // Only logs; finishing a recording neither clears the recording flag nor adds a response here.
    Log.v("TEST_TAG", "Finished Recording: " + audioRecorder + " | " + successfully);
  }
}
