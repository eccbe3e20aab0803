/*
 * Runs a test one item at a time. It asks an async preparer for the next item, swaps that item's
 * child fragment into the layout, and drives the shared action bar (next button, speaker, mic
 * level, volume bar, timer, pagination dots, step bar) for the child through the
 * TestFragmentActions callbacks. Control loops from prepareNextItem to AsyncPrepareTest, then to
 * onPrepareTestFinished and handleTestSwitch, and the child's testItemCompleted starts the next
 * round. A result that arrives while the screen is in the background is parked in the static dto
 * and applied by checkTestSwitch on resume. Background trips are counted and can open the admin
 * screen, and a storage change sets stopTest, which halts the cycle.
 */
package com.melvivik.tell.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.melvivik.tell.BuildConfig;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.activities.TestDoneActivity;
import com.melvivik.tell.components.MicLevelView;
import com.melvivik.tell.components.PaginationView;
import com.melvivik.tell.components.PointingPopupWindow;
import com.melvivik.tell.components.SpeakerView;
import com.melvivik.tell.components.SteppesBarView;
import com.melvivik.tell.components.TimerView;
import com.melvivik.tell.components.VolumeSeekBarView;
import com.melvivik.tell.components.asynctasks.AsyncPrepareTest;
import com.melvivik.tell.components.asynctasks.AsyncTasksMgr;
import com.melvivik.tell.dialogs.OkDialogFragment;
import com.melvivik.tell.event.StorageLocationChangedEvent;
import com.melvivik.tell.fragments.tests.AbstractTestFragment;
import com.melvivik.tell.test.TELLTest;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TestItemRepresentation;
import com.melvivik.tell.test.representation.TELLTestRepresentation;
import com.melvivik.tell.utils.ErrorMessageFactory;
import com.melvivik.tell.utils.SoundUtils;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.ExecutionUnit;
import com.evsara.mdt.test.Test;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.responses.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class TestContainerFragment extends AbstractFragment
    implements AbstractTestFragment.TestFragmentActions, AsyncPrepareTest.AsyncPrepareTestListener,
    TimerView.TimerViewCallback, OkDialogFragment.OkDialogListener {

  public static final String TAG = TestContainerFragment.class.getSimpleName();
  /**
   * Key for the last switched-in section number; onSaveInstanceState writes it and restoreState
   * reads it back.
   */
  public static final String STATE_KEY_PREV_SECTION_NUM = "STATE_prevSectionNumber_key";
  private static final String LOGGING_TAG = TestContainerFragment.class.getSimpleName();

  private static final String STATE_KEY_CURRENT_FRAGMENT = "currFragment_key";
  private static final String STATE_KEY_TIME_START_BACKGROUND = "STATE_timeStartBackground_key";
  private static final String STATE_KEY_COUNT_IN_BACKGROUND = "STATE_countInBackground_key";
  private static final String STATE_KEY_PREV_REPRESENTATION = "prevRepresentation_key";
  private static final String STATE_KEY_PREV_PAGINATION_INDEX = "prevPaginationIndex_key";
  private static final String STATE_KEY_SHOW_ADMIN = "STATE_KEY_SHOW_ADMIN";
  private static final String STATE_KEY_CURRENT_PAGINATION_INDEX =
      "STATE_KEY_CURRENT_PAGINATION_INDEX";
  /**
   * Tag the child item fragment is committed under; handleTestSwitch looks it up by this tag to
   * remove the old child in the same transaction that adds the new one.
   */
  private static final String TEST_ITEM_FRAGMENT_TAG = "#test_item_fragment";

  private static final String SHOW_LOADING_KEY = "ShowLoadingKey";
  private static final String STATE_SPEAKER = "STATE_SPEAKER";
  private static final String STATE_NEXT_BUTTON = "STATE_NEXT_BUTTON";
  private static final String STATE_TIMER_ENDED = "STATE_TIMER_ENDED";
  private static final String STATE_START_FLAG = "STATE_START_FLAG";
  private static final String STATE_PREVIOUS_ITEM = "STATE_PREVIOUS_ITEM";
  private static final String ERROR_DIALOG_TAG = "TestContainerFragment";
  /**
   * ONE_SECOND converts the seconds received in changeTimerValue and setTimerMarker to
   * milliseconds; FIVE_SECONDS is passed as the second argument of tvTimer.setTime.
   */
  private static final int FIVE_SECONDS = 5 * 1000;
  private static final int ONE_SECOND = 1000;
  /**
   * Request code for the admin screen; onActivityResult reacts only to results carrying this code.
   */
  private static final int ADMIN_SCREEN_CODE = 23;
  /**
   * Caps both the current and total step counts on the step bar; the colour and button arrays are
   * indexed at most 11, which is the twelfth entry.
   */
  private static final int MAX_STEPPES = 12;
  @BindView(R.id.btnNext) protected View btnNext;
  @BindView(R.id.svSpeaker) protected SpeakerView svSpeaker;
  @BindView(R.id.mlvMic) protected MicLevelView mlvMic;
  @BindView(R.id.sbVolume) protected VolumeSeekBarView sbVolume;
  @BindView(R.id.sbvSteppes) protected SteppesBarView sbvSteppes;
  @BindView(R.id.tvTimer) protected TimerView tvTimer;
  @BindView(R.id.rlTestActionBar) protected View rlTestActionBar;
  @BindView(R.id.flStandardTestContainer) View flStandardTestContainer;
  @BindView(R.id.pvPagination) protected PaginationView pvPagination;
  // restoring after blanking out screen
  private boolean didShowAdmin;
  // test specific fields
  private boolean nextButtonEnable;
  /**
   * speakerEnable and nextButtonEnable remember the last requested states even when the views are
   * not bound, so onResume can re-apply them and they survive save and restore.
   */
  private boolean speakerEnable;
  /**
   * Set by timerDidFinished before it simulates a tap; onNextClicked reads it to pick the
   * completion reason and clears it once the child has moved on.
   */
  private boolean timerEnded;
  /**
   * Passed to each new AsyncPrepareTest and replaced by the value handleTestSwitch receives from
   * the preparer.
   */
  private boolean startFlag;
  /**
   * Previous item reported by the preparer; canPrepareNextTest compares its group and item ids to
   * refuse a second preparation for the same item. Failure and cancel clear it so a retry passes.
   */
  private TELLItem prevItem;
  /**
   * Obtained in prepareView and indexed by section number minus one to pick the pagination colour
   * and the next-button background.
   */
  private TypedArray colorsArray;
  private TypedArray nextButtonArray;
  private PointingPopupWindow.PopupWindow mPopupWindow;
  /**
   * Child item fragment currently shown; most callbacks and the next button delegate to it, and
   * several lifecycle steps are skipped while it is null.
   */
  private AbstractTestFragment currentFragment;
  /**
   * Representation of the last switched-in item; it decides whether pagination restarts, which
   * transitions run, whether admin checks apply, and which container to search after a restore.
   */
  private TestItemRepresentation prevRepresentation;
  /**
   * True from onPause (or restoreState) until the end of onResume; while true, a finished
   * preparation is parked in dto instead of being switched in.
   */
  private boolean inBackground;
  /**
   * Records whether onPause actually paused playing media, so resumeAll resumes media only in that
   * case.
   */
  private boolean mediaPaused = false;
  private AsyncPrepareTest asyncPrepareTest;
  /**
   * Set to true only in onStorageChange; once set, next taps, preparation, fragment commits, the
   * admin screen and error dialogs are all skipped.
   */
  private boolean stopTest;
  /**
   * Section of the item last switched in; in a TOC test, prepareNextItem ends the activity when
   * the next execution unit has a different section.
   */
  private int prevSectionNum;
  /**
   * One-based index of the active pagination dot; it resets to 1 when the representation changes
   * and grows by one on each step or each switch to the same representation.
   */
  private int currentPaginationIndex = 1;
  private int prevPaginationIndex = currentPaginationIndex;
  private BluetoothHeadset mBluetoothHeadset;
  private AudioManager audioManager;
  /**
   * Static, so a result parked by one instance survives recreation of the fragment and
   * checkTestSwitch on the new instance can apply it; relaunchRequired marks a pending result.
   */
  private static PreparedTestDto dto = new PreparedTestDto();
  /**
   * Callbacks for bluetooth profile state changes.
   */
  private BluetoothProfile.ServiceListener mProfileListener =
      new BluetoothProfile.ServiceListener() {
        @Override public void onServiceConnected(int profile, BluetoothProfile proxy) {
          if (profile == BluetoothProfile.HEADSET) {
            mBluetoothHeadset = (BluetoothHeadset) proxy;
          }
        }

        @Override public void onServiceDisconnected(int profile) {
          if (profile == BluetoothProfile.HEADSET) {
            mBluetoothHeadset = null;
          }
        }
      };
  /**
   * countInBackground and timeStartBackground are updated in onPause only when checkForAdmin
   * holds; onResume uses them to decide on the admin screen, and they reset after that screen
   * returns.
   */
  private int countInBackground = 0;
  private long timeStartBackground = 0;

  /**
   * True only when the fragment is added, attached, not being removed, and has both an activity
   * and a view. The next-sound callback checks this because the child may be gone by the time the
   * sound ends.
   */
  public static boolean isSafeFragment(Fragment f) {
    return !f.isRemoving() && f.getActivity() != null && !f.isDetached() && f.isAdded()
        && f.getView() != null;
  }

  @Override public int getLayoutResourceId() {
    return R.layout.fragment_test_container;
  }

  /**
   * Handles a tap on next or a timer expiry. The child's nextHandlingStarted flag stays set while
   * the answer is finalized and is cleared on refusal, after moving on, or when playing the sound
   * throws.
   */
  @Override @OnClick(R.id.btnNext) public void onNextClicked() {
    currentFragment.setNextHandlingStarted(true);
    // The child decides whether the question can be finalized, given whether time ran out; a
    // stopped test refuses as well.
    if (!currentFragment.canFinalizeQuestion(timerEnded) || stopTest) {
      currentFragment.setNextHandlingStarted(false);
      return;
    }

    // On the last question, a tap the user made leaves the button shown as selected.
    if (currentFragment.isLastQuestion() && !timerEnded) btnNext.setSelected(true);

    // The button is disabled and the timer stopped before finalizing, so neither can start
    // finalizing the same answer a second time.
    changeNextButtonState(false);
    tvTimer.stop();

    // The completion reason is a system next when the timer ran out and a user next otherwise.
    currentFragment.finalizeQuestion(
        timerEnded ? Response.CompletionReason.RESPONSE_SYSTEM_NEXT : Response.CompletionReason.RESPONSE_USER_NEXT);

    hideKeyboard();
    try {
      // When the sound plays, moving on waits for its completion callback, so the child must still
      // be safe at that point; without the sound, the move happens at once.
      if (doPlayNextButtonSound()) {
        SoundUtils.getInstance()
            .playSound(getContext(), "Sounds/TELL_next_transition_04.mp3", path -> {
              Logger.log(2, "{} next handling started bg?{} isSafe ?{} ", TAG, inBackground,
                  isSafeFragment(currentFragment));
              if (!isSafeFragment(currentFragment)) return;
              currentFragment.moveToNextQuestion(timerEnded);
              timerEnded = false;
              currentFragment.setNextHandlingStarted(false);
            });
      } else {
        currentFragment.moveToNextQuestion(timerEnded);
        timerEnded = false;
        currentFragment.setNextHandlingStarted(false);
      }
    } catch (IllegalStateException ise) {
      Log.e(LOGGING_TAG, "Failed to play Next Sound.", ise);
      currentFragment.setNextHandlingStarted(false);
    } catch (Exception ex) {
      Log.e(LOGGING_TAG, "Failed to play Next Sound.", ex);
      currentFragment.setNextHandlingStarted(false);
    }
  }

  public static TestContainerFragment newInstance() {
    return new TestContainerFragment();
  }

  /**
   * The flag is read in prepareView to show a progress indicator while the first item is being
   * prepared.
   */
  public static TestContainerFragment newInstance(boolean showLoading) {
    TestContainerFragment fragment = new TestContainerFragment();
    Bundle args = new Bundle();
    args.putBoolean(SHOW_LOADING_KEY, showLoading);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Kept for the wired headset check and for the volume-key handling in onKeyDown.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The headset proxy is requested here and closed in onDestroy.
    bindBluetoothAdapter();
  }

  /**
   * Sets up the shared views, restores a fresh instance from saved state, and starts preparing the
   * first item with null responses and item if no child exists. It then reattaches to any task
   * still held by AsyncTasksMgr and consumes a result that finished while no listener was
   * attached.
   */
  @Override public void prepareView(View v, Bundle savedInstanceState) {
    colorsArray = getResources().obtainTypedArray(R.array.step_colors);
    nextButtonArray = getResources().obtainTypedArray(R.array.step_buttons);
    MediaManager.getInstance().setGraphicsViewForRecorder(mlvMic);
    tvTimer.setTimerCallback(this);
    sbvSteppes.setProgressStep(0);

    // setting the container to descendant focusability so that edittext won't get focus on start of test
    final ViewGroup vg = (ViewGroup) v;
    vg.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    v.setFocusableInTouchMode(true);

    // Runs on every view preparation and overwrites both files in the files directory.
    copyTempRespondeAudio();

    // An instance that still holds its child skips restoring; only a recreated instance reads the
    // bundle.
    if (savedInstanceState != null && currentFragment == null) {
      restoreState(savedInstanceState);
    }

    if (currentFragment == null) {
      if (getArguments() != null && getArguments().getBoolean(SHOW_LOADING_KEY)) {
        showProgress(null, null);
      }

      // A null previous representation makes the first item restart pagination and skips the TOC
      // section check in prepareNextItem.
      prevRepresentation = null;
      Logger.log(1, "{} prepareNextItem from prepareView", TAG);
      prepareNextItem(null, null);
    }
    setBackVisible(false);
    // A task that outlived an earlier view is held by AsyncTasksMgr; pointing its listener here
    // routes its callbacks to this instance.
    asyncPrepareTest = AsyncTasksMgr.getInstance().getExistingPrepareTestTask();
    if (asyncPrepareTest != null) {
      asyncPrepareTest.setPrepareTestListener(this);
    }

    Logger.log(2, "Prepare async task restored: " + asyncPrepareTest);

    // This must follow the listener setup: a result produced while no listener was attached is
    // only available as a sticky event.
    checkIfTestPrepared();
  }

  /**
   * removeStickyEvent returns the event and clears it, so a stored result is replayed once, as
   * either finished or failed.
   */
  private void checkIfTestPrepared() {
    AsyncPrepareTest.TestPreparedEvent event =
        EventBus.getDefault().removeStickyEvent(AsyncPrepareTest.TestPreparedEvent.class);

    if (event != null) {
      Logger.log(2, "Read sticky event, test prepared for " + event.getRepresentation());
      if (event.isSuccessful()) {
        onPrepareTestFinished(event.getRepresentation(), event.getItem(), event.getNumOfItems(),
            event.getNumOfQuestions(), event.getSectionNumber(), event.isDryRun(),
            event.isStartFlag(), event.getPrevItem());
      } else {
        onPrepareTestFailed(event.getException());
      }
    }
  }

  /**
   * The child fragment is saved by reference through the child FragmentManager; restoreState reads
   * every key written here.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    Logger.log(2, "{} save state", TAG);
    super.onSaveInstanceState(outState);
    outState.putBoolean(STATE_KEY_SHOW_ADMIN, didShowAdmin);
    outState.putInt(STATE_KEY_COUNT_IN_BACKGROUND, countInBackground);
    outState.putLong(STATE_KEY_TIME_START_BACKGROUND, timeStartBackground);
    outState.putSerializable(STATE_KEY_PREV_REPRESENTATION, prevRepresentation);
    outState.putInt(STATE_KEY_PREV_PAGINATION_INDEX, prevPaginationIndex);
    outState.putInt(STATE_KEY_PREV_SECTION_NUM, prevSectionNum);
    outState.putInt(STATE_KEY_CURRENT_PAGINATION_INDEX, currentPaginationIndex);

    if (currentFragment != null) {
      getChildFragmentManager().putFragment(outState, STATE_KEY_CURRENT_FRAGMENT, currentFragment);
    }

    outState.putBoolean(STATE_SPEAKER, speakerEnable);
    outState.putBoolean(STATE_NEXT_BUTTON, nextButtonEnable);
    outState.putBoolean(STATE_TIMER_ENDED, timerEnded);
    outState.putBoolean(STATE_START_FLAG, startFlag);
    outState.putSerializable(STATE_PREVIOUS_ITEM, prevItem);
  }

  /**
   * Restores state after blanking out the screen
   */
  private void restoreState(Bundle savedInstanceState) {
    Logger.log(2, "{} restore state", TAG);
    // Until onResume clears this flag, a preparation that finishes is parked in dto rather than
    // switched in.
    inBackground = true;
    didShowAdmin = savedInstanceState.getBoolean(STATE_KEY_SHOW_ADMIN);
    // If the key is missing, the current count is kept instead of resetting to zero.
    countInBackground = savedInstanceState.getInt(STATE_KEY_COUNT_IN_BACKGROUND, countInBackground);
    timeStartBackground = savedInstanceState.getLong(STATE_KEY_TIME_START_BACKGROUND);
    prevRepresentation =
        (TestItemRepresentation) savedInstanceState.getSerializable(STATE_KEY_PREV_REPRESENTATION);
    prevPaginationIndex = savedInstanceState.getInt(STATE_KEY_PREV_PAGINATION_INDEX);
    prevSectionNum = savedInstanceState.getInt(STATE_KEY_PREV_SECTION_NUM);
    currentPaginationIndex = savedInstanceState.getInt(STATE_KEY_CURRENT_PAGINATION_INDEX);
    speakerEnable = savedInstanceState.getBoolean(STATE_SPEAKER);
    nextButtonEnable = savedInstanceState.getBoolean(STATE_NEXT_BUTTON);
    timerEnded = savedInstanceState.getBoolean(STATE_TIMER_ENDED);
    startFlag = savedInstanceState.getBoolean(STATE_START_FLAG);
    prevItem = (TELLItem) savedInstanceState.getSerializable(STATE_PREVIOUS_ITEM);
    // If the saved child reference cannot be resolved, preparation starts over from the first
    // call's null responses and item.
    try {
      currentFragment =
          (AbstractTestFragment) getChildFragmentManager().getFragment(savedInstanceState,
              STATE_KEY_CURRENT_FRAGMENT);
    } catch (IllegalStateException e) {
      prepareNextItem(null, null);
    }

    // if no fragment was restored from state, try to find it in child fragment manager
    if (prevRepresentation != null && currentFragment == null) {
      // The child is searched for in the container that the last representation used.
      currentFragment =
          (AbstractTestFragment) getChildFragmentManager().findFragmentById(
              prevRepresentation.getContainerResourceId());
    }
  }

  /**
   * The next button is enabled only when a restored child reports it should be.
   */
  @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    btnNext.setEnabled(currentFragment != null && currentFragment.isNextButtonEnabled());
  }

  /**
   * Always clears focus and marks the screen as in background. Media and the timer are paused only
   * while an item is shown, and a background trip is counted and time-stamped only when
   * checkForAdmin holds.
   */
  @Override public void onPause() {
    View currentFocus = getActivity().getCurrentFocus();
    if (currentFocus != null) {
      currentFocus.clearFocus();
    }
    super.onPause();
    inBackground = true;
    if (currentFragment != null) {
      mediaPaused = MediaManager.getInstance().isMediaPlaying();
      if (mediaPaused) {
        MediaManager.getInstance().pauseAll();
      }
      tvTimer.pause();
      if (checkForAdmin()) {
        countInBackground++;
        timeStartBackground = SystemClock.elapsedRealtime();
      }
    }
  }

  /**
   * For admin-checked tests, trips are counted in onPause: counts 1 to 4 resume normally, while
   * the fifth (count 5) or an absence of 15 s or more opens the admin screen and resets the count.
   * Other tests reset the count and resume. Without a child, only a pending switch is applied.
   */
  @Override public void onResume() {
    super.onResume();
    if (currentFragment != null) {
      if (checkForAdmin()) {
        if (countInBackground < 5 && !isSpentTooMuchInBackground()) {
          resumeAll();
        } else {
          showAdminActivity(AdminActivity.AdminState.TEST);
          countInBackground = 0;
        }
      } else {
        countInBackground = 0;
        resumeAll();
      }
      // A resumed-state notification is sent for a return from the background, except after the
      // volume or mic calibration items, when the admin screen was shown, or when no test is
      // current.
      if (inBackground
          && prevRepresentation != TestItemRepresentation.VOLUME_CALIBRATION
          && prevRepresentation != TestItemRepresentation.MIC_CALIBRATION
          && !didShowAdmin
          && TestMgr.getInstance().getCurrentTest() != null) {
        String tin = TELLTestMgr.getInstance().getCurrentPin();
        String tic = TELLTestMgr.getInstance().getCurrentAccessCode();
        NetworkMgr.getInstance()
            .getTestStateUpdateMgr()
            .sendResumedStateNotification(tic, tin, "NO_ADMIN_ACTION");
        Logger.log(3, "sending RESUMED state update notification " + "NO_ADMIN_ACTION");
      }
    } else {
      checkTestSwitch();
    }

    // Both flags are cleared only after the checks above have read them.
    inBackground = false;
    didShowAdmin = false;

    // re-apply the remembered speaker and next button states
    changeSpeakerIconState(speakerEnable);
    changeNextButtonState(nextButtonEnable);
  }

  /**
   * Resets the next button to disabled and unselected (the child re-enables it through
   * changeNextButtonState), applies any parked switch, resumes the timer, and resumes media only
   * if onPause paused it.
   */
  private void resumeAll() {
    btnNext.setEnabled(false);
    btnNext.setSelected(false);
    checkTestSwitch();
    tvTimer.resume();
    if (mediaPaused) {
      Logger.log(2, "mediaPaused {}", mediaPaused);
      try {
        Logger.log(2, "StepTest TestContainerFragment onResume() MediaManager.getInstance().resumeAll()");
        Logger.log(4, "resuming media from testContainer, should be already done in test");
        MediaManager.getInstance().resumeAll();
      } catch (IOException e) {
        Log.e(TAG, "Resuming media manager failed", e);
      }
    }
  }

  /**
   * relaunchRequired is cleared before switching so a parked result is applied once; its prevItem
   * was already stored in onPrepareTestFinished.
   */
  private void checkTestSwitch() {
    Logger.log(2, "Checking test switch; relaunchRequired: " + dto.relaunchRequired);
    if (dto.relaunchRequired) {
      dto.relaunchRequired = false;
      handleTestSwitch( dto.representation,
          dto.item,
          dto.numOfItems,
          dto.numOfQuestions,
          dto.sectionNumber,
          dto.dryRun,
          dto.startFlag);
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    unbindBluetoothAdapter();
  }

  /**
   * Only the listener is detached; the task stays registered in AsyncTasksMgr so the next view can
   * pick it up in prepareView.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    if (asyncPrepareTest != null) {
      asyncPrepareTest.setPrepareTestListener(null);
    }
  }

  /**
   * Forgets the task both locally and in AsyncTasksMgr; the registry entry is what
   * canPrepareNextTest checks before allowing another preparation.
   */
  private void clearPrepareTestTask() {
    if (asyncPrepareTest != null) {
      asyncPrepareTest.setPrepareTestListener(null);
    }
    asyncPrepareTest = null;
    AsyncTasksMgr.getInstance().setPrepareTestTask(null);
  }

  /**
   * Copies the sample response audio from the assets into the files directory.
   */
  private void copyTempRespondeAudio() {
    // Copies the asset into the files directory and then copies that file to audioSample.au; any
    // failure is logged at level 5 and otherwise ignored.
    try {
      FileMgr.copyFile(getActivity().getAssets().open("20805.206.au"),
          new FileOutputStream(new File(getActivity().getFilesDir(), "20805.206.au")));

      FileInputStream is = new FileInputStream(new File(getActivity().getFilesDir(), "20805.206.au"));
      FileOutputStream os =
          new FileOutputStream(new File(getActivity().getFilesDir(), "audioSample.au"));
      FileMgr.copyFile(is, os);
      os.close();
      is.close();
    } catch (Exception e) {
      Logger.log(5, "Error", e);
    }
  }

  /**
   * Starts preparing the item after currentItem, which is null for the first item. It stops for a
   * stopped test, a running task, a repeat of the same item, or a TOC section boundary.
   */
  private void prepareNextItem(ArrayList<Response> responses, TELLItem currentItem) {
    if (stopTest) {
      return;
    }

    // tin is used only in the log line below.
    String tin = TELLTestMgr.getInstance().getCurrentTest() != null ? TELLTestMgr.getInstance().getCurrentTest().getTestID() : null;
    TestItemRepresentation currentRepresentation = currentItem != null ? currentItem.getItemRepresentation() : null;

    Logger.log(2,
        "Prepare next item, previous representation: " + currentRepresentation + "; previous tin: " + prevItem
            + "; current tin: " + tin);

    if (!canPrepareNextTest(currentItem)) return;

    // isTOC stays false when there is no current test or no test representation.
    boolean isTOC = false;
    if (TELLTestMgr.getInstance().getCurrentTest() != null
        && TELLTestMgr.getInstance().getCurrentTest().getTestRepresentation() != null) {
      isTOC = TELLTestMgr.getInstance().getCurrentTest().getTestRepresentation().getIsTOC();
    }
    // in a TOC test, finish when the next execution unit belongs to another section
    if (isTOC && (prevRepresentation != null)) {
      // The next unit is peeked at, not taken. Example: prevSectionNum 3 and a next unit in
      // section 4 finish the activity, and so does a null next unit; on the first item
      // prevRepresentation is null and the check is skipped.
      ExecutionUnit nextExecutable =
          TELLTestMgr.getInstance().getCurrentExecutionQueue().peekAtNextExecutionUnit();
      if (nextExecutable == null || prevSectionNum != nextExecutable.getSectionNum()) {
        getActivity().finish();
        return;
      }
    }

    // The task receives the finished item's responses and representation and reports back through
    // this fragment's AsyncPrepareTestListener methods.
    asyncPrepareTest = new AsyncPrepareTest(responses, currentRepresentation, startFlag, this);
    asyncPrepareTest.execute();
    // Registering the task lets canPrepareNextTest see it running and lets a recreated fragment
    // reattach to it.
    AsyncTasksMgr.getInstance().setPrepareTestTask(asyncPrepareTest);
  }

  /**
   * Refuses while another preparation task is registered, or when currentItem matches prevItem by
   * both group id and item id. Example: group 7 and item 12 on both refuse; if any of the four ids
   * is null, the check passes.
   */
  private boolean canPrepareNextTest(@Nullable TELLItem currentItem) {
    if (currentItem != null) {
      Logger.log(2,
          "Checking if prepare test can be called for " + currentItem.getItemRepresentation());
    }
    if (AsyncTasksMgr.getInstance().getExistingPrepareTestTask() != null) {
      Logger.log(2, "Preparing async task already running");
      return false;
    }
    if (prevItem != null && currentItem != null
        && prevItem.getGroupId() != null && currentItem.getGroupId() != null
        && prevItem.getGroupId().longValue() == currentItem.getGroupId().longValue()
        && prevItem.getItemId() != null && currentItem.getItemId() != null
        && prevItem.getItemId().longValue() == currentItem.getItemId().longValue()) {
      Logger.log(2, "Response for item was already stored"
          + " item id: " + currentItem.getItemId()
          + " prev item id: " + prevItem.getItemId());
      return false;
    }

    Logger.log(2, "No contraindications for starting prepare test async task");
    return true;
  }

  /**
   * Shows the prepared item. A null representation or item ends the test with the done screen
   * marked not cancelled; a cancelled test shows it marked cancelled. Otherwise it updates
   * pagination, transitions and the step bar, commits the new child and logs the audio route.
   */
  private void handleTestSwitch(TestItemRepresentation representation, final TELLItem item, int numOfItems, int numOfQuestions,
      int sectionNumber, boolean dryRun, boolean startFlag) {
    dismissProgress();
    if (representation == null || item == null) {
      showDoneActivity(false);
      getActivity().finish();

      return;
    }

    this.startFlag = startFlag;

    // The current test is cast to TELLTest, so a test of another type fails here.
    TELLTest test = (TELLTest) TestMgr.getInstance().getCurrentTest();
    if (test.isCancelled()) {
      showDoneActivity(true);
      getActivity().finish();
      return;
    }

    TELLTestRepresentation totalStep = test.getTestRepresentation();
    Logger.log(2,
        "handleTestSwitch(); numOfItems: "
            + numOfItems
            + "; numOfQuestions: "
            + numOfQuestions
            + "; sectionNumber: "
            + sectionNumber
            + "; currentPaginationIndex: "
            + currentPaginationIndex);
    int stepResourceId = 0;

    // pagination is shown only when the item has questions
    if (numOfQuestions != 0) {
      // A new representation restarts the dots at 1 and takes its colour and button background
      // from the section. Example: section 3 reads entry 2, and section 20 is capped at entry 11.
      // The same representation just advances one dot.
      if (prevRepresentation != representation) {
        currentPaginationIndex = 1;

        // choose from the step colors for the given questions
        int color = colorsArray.getColor(Math.min(sectionNumber - 1, 11), Color.BLACK);

        pvPagination.setVisibility(View.VISIBLE);
        pvPagination.setPaginationItemsCountAndColor(numOfQuestions, color);
        pvPagination.setActivePaginationItemIndex(currentPaginationIndex);

        // set the next button background for the current step
        stepResourceId =
            nextButtonArray.getResourceId(Math.min(sectionNumber - 1, 11), R.drawable.selector_step1_button);
        btnNext.setBackgroundResource(stepResourceId);
      } else {
        currentPaginationIndex++;
        pvPagination.setActivePaginationItemIndex(currentPaginationIndex);
      }
    } else {
      pvPagination.setVisibility(View.INVISIBLE);
    }

    // prevPaginationIndex is kept in sync with the current index so both are saved together.
    prevPaginationIndex = currentPaginationIndex;

    FragmentManager fm = getChildFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();

    prevSectionNum = sectionNumber;

    // remove previous test item fragment first
    Fragment currentFragment = fm.findFragmentByTag(TEST_ITEM_FRAGMENT_TAG);

    // Removing the old child and replacing the container run in one transaction.
    if (currentFragment != null) {
      ft.remove(currentFragment);
    }

    // replace it with next test item fragment
    boolean showInstructions = !test.getTestInstructions().hasBeenPresented(representation);
    this.currentFragment =
        representation.getTestFragment(item, numOfItems, numOfQuestions, dryRun, showInstructions);

    // A breather fades in; an item after a breather gets a fade-out exit; a repeat of the same
    // representation slides in from the right and out to the left; any other switch sets no
    // transition. The step bar is updated only for items that are not breathers.
    if (representation == TestItemRepresentation.BREATHER_SCREEN) {
      Transition slideEnter =
          TransitionInflater.from(getContext()).inflateTransition(R.transition.fade_in);
      this.currentFragment.setEnterTransition(slideEnter);
    } else {
      if (prevRepresentation == TestItemRepresentation.BREATHER_SCREEN) {
        Transition slideExit =
            TransitionInflater.from(getContext()).inflateTransition(R.transition.fade_out);
        this.currentFragment.setExitTransition(slideExit);
      } else if (prevRepresentation == representation) {
        Transition slideEnter =
            TransitionInflater.from(getContext()).inflateTransition(R.transition.slide_in_right);

        Transition slideExit =
            TransitionInflater.from(getContext()).inflateTransition(R.transition.slide_out_left);

        this.currentFragment.setEnterTransition(slideEnter);
        this.currentFragment.setExitTransition(slideExit);
      }

      // Example: section 14 shows step 12; total steps are the section count plus the additional
      // item count, capped at 12, and are set only when the section count is not null.
      int steppes = Math.min(sectionNumber, MAX_STEPPES);
      Number totalSections = totalStep.getNumOfSections();
      if (totalSections != null) {
        int totalSteppes = Math.min(totalSections.intValue() + test.getAdditionalTestItemsCount(), MAX_STEPPES);
        sbvSteppes.setSteppesAndProgress(totalSteppes, steppes);
      }

      // Section 0 leaves the progress step as it was.
      if (sectionNumber != 0) sbvSteppes.setProgressStep(steppes);
    }
    // The representation is recorded before the stop check, so pagination and transitions stay
    // consistent even if the commit is skipped.
    prevRepresentation = representation;

    // For a stopped test the transaction is never committed and the old child stays in place.
    if (stopTest) {
      return;
    }

    ft.replace(representation.getContainerResourceId(), this.currentFragment,
        TEST_ITEM_FRAGMENT_TAG);
    // commitNow runs the transaction synchronously, so the new child is attached when this method
    // returns.
    ft.commitNow();

    // The route is inferred only from headset detection and goes to the Crashlytics and Logger
    // lines below.
    boolean headset = isHeadsetConnected();
    String route = headset ? "Headphone" : "Speaker";

    String msgTemplate =
        "OS=Android, OSVersion="
            + Build.VERSION.RELEASE
            + ", ItemDescription="
            + item.getTypeName()
            + ", Headset="
            + headset
            + ", AudioRoute="
            + route
            + ", ItemGroupID="
            + item.getGroupId();

    Crashlytics.log(msgTemplate);

    Logger.log(Log.DEBUG, msgTemplate);
  }

  /**
   * Returns true for a connected Bluetooth device whose class is hands-free, headphones or
   * wearable headset (devices without a class are skipped), or for a wired headset. Until the
   * proxy connects, only the wired check applies.
   */
  private boolean isHeadsetConnected() {
    if (mBluetoothHeadset != null) {
      List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
      for (BluetoothDevice device : devices) {
        BluetoothClass bclass = device.getBluetoothClass();
        if (bclass == null) continue;
        int dclass = bclass.getDeviceClass();

        if (dclass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
            || dclass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
            || dclass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
          return true;
        }
      }
    }

    if (audioManager != null && audioManager.isWiredHeadsetOn()) {
      return true;
    }

    return false;
  }

  /**
   * The proxy is requested only when an adapter exists and is enabled; it arrives asynchronously
   * through mProfileListener.
   */
  private void bindBluetoothAdapter() {
    BluetoothManager bluetoothManager =
        (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = bluetoothManager.getAdapter();
    if (adapter != null && adapter.isEnabled()) {
      boolean res = adapter.getProfileProxy(getContext(), mProfileListener, BluetoothProfile.HEADSET);
      if (!res) Logger.log(4, "Could not get bluetooth profile proxy");
    } else {
      Logger.log(Log.VERBOSE, "Bluetooth is not supported on this device or it's disabled");
    }
  }

  /**
   * Closes the headset proxy with whatever value mBluetoothHeadset holds, which may still be null.
   */
  private void unbindBluetoothAdapter() {
    BluetoothManager bluetoothManager =
        (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = bluetoothManager.getAdapter();
    if (adapter != null) adapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
  }

  /**
   * Called by the child when its item is done; it starts the next preparation and resets the next
   * button to disabled and unselected.
   */
  @Override public void testItemCompleted(ArrayList<Response> responses, TELLItem currentItem) {
    Logger.log(1, "{} prepareNextItem from testItemCompleted", TAG);
    prepareNextItem(responses, currentItem);
    changeNextButtonState(false);

    btnNext.setSelected(false);
  }

  /**
   * Moves within the same item: one pagination dot further, with no new preparation.
   */
  @Override public void testItemStepped(TestItemRepresentation currentRepresentation) {
    currentPaginationIndex++;
    pvPagination.setActivePaginationItemIndex(currentPaginationIndex);
    changeNextButtonState(false);
    btnNext.setSelected(false);
  }

  /**
   * The OVERRIDE_NEXT build flag forces the button enabled. The value is stored even when the view
   * is not bound, so onResume can re-apply it.
   */
  @Override public void changeNextButtonState(boolean enable) {
    if (BuildConfig.OVERRIDE_NEXT) {
      enable = true;
    }
    nextButtonEnable = enable;
    if (btnNext != null) {
      btnNext.setEnabled(enable);
    }
  }

  @Override public boolean nextButtonEnabled() {
    if (btnNext != null) return btnNext.isEnabled();

    return false;
  }

  /**
   * The state is stored even without a bound view, so onResume can re-apply it.
   */
  @Override public void changeSpeakerIconState(boolean enable) {
    speakerEnable = enable;
    if (svSpeaker != null) {
      if (enable) {
        svSpeaker.startAnimation();
      } else {
        svSpeaker.stopAnimation();
      }
    }
  }

  @Override public void changeMicIconState(boolean enable) {
    if (mlvMic != null) {
      if (enable) {
        mlvMic.startMicLevelTracking();
      } else {
        mlvMic.stopMicLevelTracking();
      }
    }
  }

  @Override public void setMicCalibrationListener(MicLevelView.MicCalibrationListener listener) {
    mlvMic.setMicCalibrationListener(listener);
  }

  /**
   * Converts seconds to milliseconds; for example, 30 becomes 30000.
   */
  @Override public void setTimerMarker(long timerMarker) {
    tvTimer.setMarkerTime(timerMarker * ONE_SECOND);
  }

  @Override public void setVolCalibrationListener(VolumeSeekBarView.VolumeCalibrationListener listener) {
    sbVolume.setListener(listener);
  }

  @Override public void adjustVolumeIfMuted() {
    sbVolume.adjustVolumeIfMuted();
  }

  @Override public void wiggleVolumeBar() {
    sbVolume.wiggle(5);
  }

  /**
   * For a stopped test the running task is cancelled; otherwise next is disabled until the item is
   * switched.
   */
  @Override public void onPrepareTestStarted() {
    if (stopTest) {
      if (asyncPrepareTest != null) {
        asyncPrepareTest.cancel();
      }
      return;
    }
    Logger.log(2, "Preparing next test started, previous: " + prevRepresentation);
    changeNextButtonState(false);
  }

  /**
   * prevItem is stored in both branches. In the background, or when stopped, every value is parked
   * in dto for checkTestSwitch; either way the task is then cleared so the next preparation can
   * start.
   */
  @Override public void onPrepareTestFinished(TestItemRepresentation representation,
      TELLItem item, int numOfItems, int numOfQuestions, int sectionNumber, boolean dryRun,
      boolean startFlag, TELLItem prevItem) {
    Logger.log(3, "{} prepare test finished background?{}", TAG, inBackground);
    this.prevItem = prevItem;
    if (!inBackground && !stopTest) {
      handleTestSwitch(representation, item, numOfItems, numOfQuestions, sectionNumber, dryRun,
          startFlag);
    } else {
      dto.representation = representation;
      dto.item = item;
      dto.numOfItems = numOfItems;
      dto.numOfQuestions = numOfQuestions;
      dto.sectionNumber = sectionNumber;
      dto.dryRun = dryRun;
      dto.startFlag = startFlag;
      dto.prevItem = prevItem;
      dto.relaunchRequired = true;
    }
    clearPrepareTestTask();
  }

  /**
   * Horizontal offset between two views in screen coordinates; for example, a parent at x 40 and a
   * view at x 160 give 120.
   */
  private int getRelativeXOfView(View parent, View view) {
    int[] containerPosition = new int[2];
    parent.getLocationOnScreen(containerPosition);

    int[] targetViewPosition = new int[2];
    view.getLocationOnScreen(targetViewPosition);

    return targetViewPosition[0] - containerPosition[0];
  }

  /**
   * Computes the popup's x offset relative to the action bar. MIC and NEXT point at the view's
   * centre. VOLUME points at the thumb: with width 300, paddings of 20 each and progress 50 of
   * 100, the offset is 20 + 260 × 50 / 100 = 150 plus the view's offset, using integer math.
   * CONTENT centres the popup on the test container.
   */
  @Override public void showPopup(int iconResId, CharSequence text, PopupAnchor popupAnchor) {

    View anchorView = rlTestActionBar;
    int xOffset = 0;
    int gravity = Gravity.TOP | Gravity.START;
    PointingPopupWindow.Type type = PointingPopupWindow.Type.DROPDOWN;
    switch (popupAnchor) {
      case MIC:
        xOffset =
            getRelativeXOfView(anchorView, mlvMic.getMicActiveView())
                + (mlvMic.getMicActiveView().getPaddingLeft()
                + mlvMic.getMicActiveView().getWidth()
                + mlvMic.getMicActiveView().getPaddingRight()) / 2;
        break;
      case VOLUME:
        xOffset =
            getRelativeXOfView(anchorView, sbVolume) + sbVolume.getPaddingLeft() + (sbVolume.getWidth()
                - sbVolume.getPaddingLeft()
                - sbVolume.getPaddingRight()) * sbVolume.getProgress() / sbVolume.getMax();
        break;
      case NEXT:
        xOffset = getRelativeXOfView(anchorView, btnNext) + (btnNext.getPaddingLeft()
            + btnNext.getWidth()
            + btnNext.getPaddingRight()) / 2;

        break;
      case CONTENT:
        anchorView = this.flStandardTestContainer;
        xOffset = 0;
        gravity = Gravity.CENTER;
        type = PointingPopupWindow.Type.CENTERED;
        break;
    }

    mPopupWindow = PointingPopupWindow.show(iconResId, text, anchorView, xOffset, 0, gravity, type);
  }

  /**
   * The reference is kept after dismissing, so a later call dismisses the same window again.
   */
  @Override public void closePopup() {
    if (mPopupWindow != null) {
      mPopupWindow.dismiss();
    }
  }

  /**
   * Re-enables next, shows an error dialog whose OK button finishes the activity, and clears the
   * task and prevItem so a later attempt is not treated as a repeat.
   */
  @Override public void onPrepareTestFailed(Exception exception) {
    Log.e(TAG, "Preparing next test failed", exception);
    dismissProgress();
    changeNextButtonState(true);
    String errorMessage =
        ErrorMessageFactory.create(exception, R.string.error_reading_test, getContext());
    showErrorDialog(errorMessage);
    clearPrepareTestTask();
    prevItem = null;
  }

  /**
   * Like a failure but without a dialog: the task and prevItem are cleared and next is re-enabled.
   */
  @Override public void onPrepareTestCancelled() {
    dismissProgress();
    changeNextButtonState(true);
    clearPrepareTestTask();
    prevItem = null;
  }

  /**
   * pass timer value
   * startTime in secs
   */
  @Override public void changeTimerValue(int startTime) {
    if (tvTimer != null) {
      // Calibration items run the timer hidden; for example, startTime 45 sets 45000 ms.
      boolean isCalibrationTest = currentFragment.isCalibrationTest();
      tvTimer.setShowTimer(!isCalibrationTest);
      tvTimer.setTime(startTime * ONE_SECOND, FIVE_SECONDS);
      tvTimer.start();
    }
  }

  /**
   * timerEnded must be set before the simulated tap so onNextClicked finalizes with the
   * system-next reason.
   */
  @Override public void timerDidFinished() {
    timerEnded = true;
    btnNext.performClick();
  }

  @Override public void onTimerMarkerReached() {
    if (currentFragment != null) {
      currentFragment.onTimerMarkerReached();
    }
  }

  /**
   * The sound is skipped only when the timer ended on a calibration item.
   */
  private boolean doPlayNextButtonSound() {
    if (timerEnded && currentFragment.isCalibrationTest()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * True only when a current test exists, its representation is present and not TOC, and the last
   * item shown is not one of the three calibration representations.
   */
  private boolean checkForAdmin() {
    Test root = TELLTestMgr.getInstance().getCurrentTest();
    if (root == null) {
      return false;
    } else {
      boolean isNotTOC = TELLTestMgr.getInstance().getCurrentTest().getTestRepresentation() != null &&
          !TELLTestMgr.getInstance().getCurrentTest().getTestRepresentation().getIsTOC();
      return
          isNotTOC
              && (prevRepresentation != TestItemRepresentation.VOLUME_CALIBRATION
              && prevRepresentation != TestItemRepresentation.MIC_CALIBRATION
              && prevRepresentation != TestItemRepresentation.CALIB_INSTRUCTION);
    }
  }

  /**
   * A zero start time means no trip was stamped. toSeconds truncates, so 14999 ms gives 14 s
   * (false) and 15000 ms gives 15 s (true).
   */
  private boolean isSpentTooMuchInBackground() {
    if (timeStartBackground == 0) {
      return false;
    }

    long timeInBg = SystemClock.elapsedRealtime() - timeStartBackground;

    return TimeUnit.MILLISECONDS.toSeconds(timeInBg) >= 15;
  }

  private void showDoneActivity(boolean isCancelled) {
    TestDoneActivity.TestDoneIntent intentDone = new TestDoneActivity.TestDoneIntent(isCancelled, getActivity());
    startActivity(intentDone);
  }

  /**
   * Logs the item of the current execution unit and opens the admin screen for a result;
   * didShowAdmin makes onResume skip the resumed notification.
   */
  public void showAdminActivity(AdminActivity.AdminState state) {
    if (stopTest) {
      return;
    }

    TELLTestRepresentation tr = ((TELLTest) TestMgr.getInstance().getCurrentTest()).getTestRepresentation();
    ExecutionUnit eu = TELLTestMgr.getInstance().getCurrentExecutionQueue().checkCurrentExecutionUnit();
    TELLItem testItem = (TELLItem) eu.getTestItem();

    String msgTemplate =  "TEST_ADMIN_DISPLAY"
        + " Grade=" + tr.getGradeBand()
        + ", ItemDescription=" + testItem.getTypeName()
        + ", ItemGroupID=" + testItem.getGroupId();

    Crashlytics.log(msgTemplate);
    Logger.log(Log.DEBUG, msgTemplate);


    AdminActivity.AdminIntent adminIntent = new AdminActivity.AdminIntent(state, getActivity());
    startActivityForResult(adminIntent, ADMIN_SCREEN_CODE);
    didShowAdmin = true;
  }

  /**
   * A result from the admin screen resets the background counters. A cancel finishes the activity
   * and is logged as START_NEW; any other result logs the returned AdminControlState, if present,
   * and the test continues.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == ADMIN_SCREEN_CODE) {
      TELLTestRepresentation tr =
          ((TELLTest) TestMgr.getInstance().getCurrentTest()).getTestRepresentation();
      ExecutionUnit eu =
          TELLTestMgr.getInstance().getCurrentExecutionQueue().checkCurrentExecutionUnit();
      TELLItem testItem = (TELLItem) eu.getTestItem();

      timeStartBackground = 0;
      countInBackground = 0;
      if (resultCode == AdminActivity.RESULT_CANCELED) {
        String msgTemplate = "TEST_ADMIN_DISMISS"
            + " Grade=" + tr.getGradeBand()
            + ", ItemDescription=" + testItem.getTypeName()
            + ", ItemGroupID=" + testItem.getGroupId()
            + ", Reason/Action=START_NEW";
        Crashlytics.log(msgTemplate);
        Logger.log(Log.DEBUG, msgTemplate);
        getActivity().finish();
      } else {
        if (data != null && data.hasExtra("AdminControlState")) {
          String action = data.getStringExtra("AdminControlState");
          String msgTemplate = "TEST_ADMIN_DISMISS"
              + " Grade=" + tr.getGradeBand()
              + ", ItemDescription=" + testItem.getTypeName()
              + ", ItemGroupID=" + testItem.getGroupId()
              + ", Reason/Action=" + action;
          Crashlytics.log(msgTemplate);
          Logger.log(Log.DEBUG, msgTemplate);
        }
      }
    }
  }

  /**
   * Volume keys change the music stream without sound or vibration and are consumed; other keys go
   * to the superclass.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        return true;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * The dialog is shown only when the fragment is started and the test is not stopped; its OK
   * button leads to onOkButtonClick, which finishes the activity.
   */
  protected void showErrorDialog(String error) {
    if(stopTest){
      return;
    }
    if (isStarted()) {
      OkDialogFragment.newInstance(R.string.error, error, ERROR_DIALOG_TAG, getId())
          .show(getFragmentManager(), ERROR_DIALOG_TAG);
    }
  }

  @Override public void onOkButtonClick(String dialog) {
    getActivity().finish();
  }

  /**
   * Halts everything: cancels preparation, stops playing and paused media, and removes the child
   * with an asynchronous commit. The return value is always false.
   */
  @Override public boolean onStorageChange(StorageLocationChangedEvent event) {
    stopTest = true;
    if (asyncPrepareTest != null) {
      asyncPrepareTest.cancel();
    }
    MediaManager.getInstance().stopAll();
    MediaManager.getInstance().stopAllPaused();
    if (currentFragment != null) {
      FragmentManager fm = getChildFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.remove(currentFragment).commit();
    }
    return false;
  }

  /**
   * Holds one finished preparation while the screen is in the background; its fields mirror the
   * arguments of onPrepareTestFinished, and relaunchRequired marks it pending for checkTestSwitch.
   */
  private static class PreparedTestDto {
    TestItemRepresentation representation;
    TELLItem item;
    int numOfItems;
    int numOfQuestions;
    int sectionNumber;
    boolean dryRun;
    boolean startFlag;
    boolean relaunchRequired;
    TELLItem prevItem;
  }
}
