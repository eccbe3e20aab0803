/*
 * Connects Android data binding layouts to their binding classes in two directions. getDataBinder
 * turns an R.layout resource id into a dense internal id (1..54) through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the root view has a tag and uses (id - 1) / 50 to
 * pick one of two switch methods. The chosen method compares the tag with the expected strings and
 * builds the matching binding, or throws if the tag is wrong. getLayoutId and convertBrIdToString
 * read lazily built holder maps, and all static tables are filled once in static initializers and
 * only read afterwards.
 */
package com.melvivik.tell;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.melvivik.tell.databinding.ActivityAdminBindingImpl;
import com.melvivik.tell.databinding.DownloadGradeBandBindingImpl;
import com.melvivik.tell.databinding.EnglishBenchmarkLogoLayoutBindingImpl;
import com.melvivik.tell.databinding.EnglishBenchmarkLogoLayoutBindingXlargeImpl;
import com.melvivik.tell.databinding.FragmentAdminBindingImpl;
import com.melvivik.tell.databinding.FragmentAdminCodeBindingImpl;
import com.melvivik.tell.databinding.FragmentAdminReasonBindingImpl;
import com.melvivik.tell.databinding.FragmentAdminResolutionBindingImpl;
import com.melvivik.tell.databinding.FragmentAdminTryagainBindingImpl;
import com.melvivik.tell.databinding.FragmentAudioResponseBindingImpl;
import com.melvivik.tell.databinding.FragmentBreatherBindingImpl;
import com.melvivik.tell.databinding.FragmentCompleteSentenceBindingImpl;
import com.melvivik.tell.databinding.FragmentDescribePictureBindingImpl;
import com.melvivik.tell.databinding.FragmentDrawTextBindingImpl;
import com.melvivik.tell.databinding.FragmentFindErrorsBindingImpl;
import com.melvivik.tell.databinding.FragmentGradeBindingImpl;
import com.melvivik.tell.databinding.FragmentInstructionBindingImpl;
import com.melvivik.tell.databinding.FragmentPickLetterTestBindingImpl;
import com.melvivik.tell.databinding.FragmentPickPictureTestBindingImpl;
import com.melvivik.tell.databinding.FragmentPracticeBindingImpl;
import com.melvivik.tell.databinding.FragmentReadAlongBindingImpl;
import com.melvivik.tell.databinding.FragmentReadAndSummBindingImpl;
import com.melvivik.tell.databinding.FragmentSettingsBindingImpl;
import com.melvivik.tell.databinding.FragmentSettingsDownloadBindingImpl;
import com.melvivik.tell.databinding.FragmentSettingsSigninBindingImpl;
import com.melvivik.tell.databinding.FragmentSettingsStorageBindingImpl;
import com.melvivik.tell.databinding.FragmentSettingsStorageSelectionBindingImpl;
import com.melvivik.tell.databinding.FragmentSigninBindingImpl;
import com.melvivik.tell.databinding.FragmentTestCompleteSentences3wordBindingImpl;
import com.melvivik.tell.databinding.FragmentTestContainerBindingImpl;
import com.melvivik.tell.databinding.FragmentTestDoneBindingImpl;
import com.melvivik.tell.databinding.FragmentTestEmptyBindingImpl;
import com.melvivik.tell.databinding.FragmentTestImageBindingImpl;
import com.melvivik.tell.databinding.FragmentTestImageVideoBindingImpl;
import com.melvivik.tell.databinding.FragmentTestMoveWordsBindingImpl;
import com.melvivik.tell.databinding.FragmentTestReadAloudBindingImpl;
import com.melvivik.tell.databinding.FragmentTestReadWordsBindingImpl;
import com.melvivik.tell.databinding.FragmentTestReadtouchBindingImpl;
import com.melvivik.tell.databinding.FragmentTestRecognizeLettersBindingImpl;
import com.melvivik.tell.databinding.FragmentTestTextBindingImpl;
import com.melvivik.tell.databinding.FragmentTestTmpBindingImpl;
import com.melvivik.tell.databinding.FragmentTestTouchmoveBindingImpl;
import com.melvivik.tell.databinding.FragmentTestVideoBindingImpl;
import com.melvivik.tell.databinding.FragmentUploadStatusBindingImpl;
import com.melvivik.tell.databinding.FragmentWelcomeBindingImpl;
import com.melvivik.tell.databinding.FragmentWelcomeBindingXlargeImpl;
import com.melvivik.tell.databinding.FragmentWordRecognitionBindingImpl;
import com.melvivik.tell.databinding.GradeItemBindingImpl;
import com.melvivik.tell.databinding.RowUploadHeaderBindingImpl;
import com.melvivik.tell.databinding.RowUploadStatusBindingImpl;
import com.melvivik.tell.databinding.TermsOfServiceBindingImpl;
import com.melvivik.tell.databinding.ToolbarBlueBindingImpl;
import com.melvivik.tell.databinding.ToolbarDownloadBindingImpl;
import com.melvivik.tell.databinding.ToolbarDownloadGreyBindingImpl;
import com.melvivik.tell.databinding.ToolbarHomeBindingImpl;
import com.melvivik.tell.databinding.ViewSettingsDownloadGradeBandBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclass of the data binding library's DataBinderMapper; the overrides below answer layout-id,
 * tag and variable-id queries for this app's layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids run from 1 through 54 with no gaps; 0 is never assigned because
   * SparseIntArray.get returns 0 for a missing key, and getDataBinder treats 0 as "layout not
   * handled here".
   */
  private static final int LAYOUT_ACTIVITYADMIN = 1;
  private static final int LAYOUT_DOWNLOADGRADEBAND = 2;
  /**
   * One internal id (3) covers both the default and layout-xlarge variants of this layout; the
   * switch tells them apart by tag.
   */
  private static final int LAYOUT_ENGLISHBENCHMARKLOGOLAYOUT = 3;
  private static final int LAYOUT_FRAGMENTADMIN = 4;
  private static final int LAYOUT_FRAGMENTADMINCODE = 5;
  private static final int LAYOUT_FRAGMENTADMINREASON = 6;
  private static final int LAYOUT_FRAGMENTADMINRESOLUTION = 7;
  private static final int LAYOUT_FRAGMENTADMINTRYAGAIN = 8;
  private static final int LAYOUT_FRAGMENTAUDIORESPONSE = 9;
  private static final int LAYOUT_FRAGMENTBREATHER = 10;
  private static final int LAYOUT_FRAGMENTCOMPLETESENTENCE = 11;
  private static final int LAYOUT_FRAGMENTDESCRIBEPICTURE = 12;
  private static final int LAYOUT_FRAGMENTDRAWTEXT = 13;
  private static final int LAYOUT_FRAGMENTFINDERRORS = 14;
  private static final int LAYOUT_FRAGMENTGRADE = 15;
  private static final int LAYOUT_FRAGMENTINSTRUCTION = 16;
  private static final int LAYOUT_FRAGMENTPICKLETTERTEST = 17;
  private static final int LAYOUT_FRAGMENTPICKPICTURETEST = 18;
  private static final int LAYOUT_FRAGMENTPRACTICE = 19;
  private static final int LAYOUT_FRAGMENTREADALONG = 20;
  private static final int LAYOUT_FRAGMENTREADANDSUMM = 21;
  private static final int LAYOUT_FRAGMENTSETTINGS = 22;
  private static final int LAYOUT_FRAGMENTSETTINGSDOWNLOAD = 23;
  private static final int LAYOUT_FRAGMENTSETTINGSSIGNIN = 24;
  private static final int LAYOUT_FRAGMENTSETTINGSSTORAGE = 25;
  private static final int LAYOUT_FRAGMENTSETTINGSSTORAGESELECTION = 26;
  private static final int LAYOUT_FRAGMENTSIGNIN = 27;
  private static final int LAYOUT_FRAGMENTTESTCOMPLETESENTENCES3WORD = 28;
  private static final int LAYOUT_FRAGMENTTESTCONTAINER = 29;
  private static final int LAYOUT_FRAGMENTTESTDONE = 30;
  private static final int LAYOUT_FRAGMENTTESTEMPTY = 31;
  private static final int LAYOUT_FRAGMENTTESTIMAGE = 32;
  private static final int LAYOUT_FRAGMENTTESTIMAGEVIDEO = 33;
  private static final int LAYOUT_FRAGMENTTESTMOVEWORDS = 34;
  private static final int LAYOUT_FRAGMENTTESTREADALOUD = 35;
  /**
   * READTOUCH is declared before READWORDS but holds 37 against 36; the switches match by value,
   * so declaration order has no effect and the range stays contiguous.
   */
  private static final int LAYOUT_FRAGMENTTESTREADTOUCH = 37;
  private static final int LAYOUT_FRAGMENTTESTREADWORDS = 36;
  private static final int LAYOUT_FRAGMENTTESTRECOGNIZELETTERS = 38;
  private static final int LAYOUT_FRAGMENTTESTTEXT = 39;
  private static final int LAYOUT_FRAGMENTTESTTMP = 40;
  private static final int LAYOUT_FRAGMENTTESTTOUCHMOVE = 41;
  private static final int LAYOUT_FRAGMENTTESTVIDEO = 42;
  private static final int LAYOUT_FRAGMENTUPLOADSTATUS = 43;
  /**
   * fragment_welcome also has two variants sharing one internal id, 44.
   */
  private static final int LAYOUT_FRAGMENTWELCOME = 44;
  private static final int LAYOUT_FRAGMENTWORDRECOGNITION = 45;
  private static final int LAYOUT_GRADEITEM = 46;
  private static final int LAYOUT_ROWUPLOADHEADER = 47;
  private static final int LAYOUT_ROWUPLOADSTATUS = 48;
  private static final int LAYOUT_TERMSOFSERVICE = 49;
  /**
   * 50 is the highest id handled by internalGetViewDataBinding0, since (50 - 1) / 50 = 0.
   */
  private static final int LAYOUT_TOOLBARBLUE = 50;
  /**
   * 51 is the first id routed to internalGetViewDataBinding1, since (51 - 1) / 50 = 1.
   */
  private static final int LAYOUT_TOOLBARDOWNLOAD = 51;
  private static final int LAYOUT_TOOLBARDOWNLOADGREY = 52;
  private static final int LAYOUT_TOOLBARHOME = 53;
  /**
   * 54 is the highest id, so (54 - 1) / 50 = 1 and two buckets suffice; an id of 101 would compute
   * bucket 2, which getDataBinder has no case for, so it would return null.
   */
  private static final int LAYOUT_VIEWSETTINGSDOWNLOADGRADEBAND = 54;

  /**
   * Maps large, sparse R.layout resource ids to the dense 1..54 ids. The capacity of 54 matches
   * the number of entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(54);

  static {
    // Each layout resource gets exactly one entry here; variant tags of the same layout share this
    // one internal id.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.activity_admin, LAYOUT_ACTIVITYADMIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.download_grade_band, LAYOUT_DOWNLOADGRADEBAND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.english_benchmark_logo_layout, LAYOUT_ENGLISHBENCHMARKLOGOLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_admin, LAYOUT_FRAGMENTADMIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_admin_code, LAYOUT_FRAGMENTADMINCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_admin_reason, LAYOUT_FRAGMENTADMINREASON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_admin_resolution, LAYOUT_FRAGMENTADMINRESOLUTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_admin_tryagain, LAYOUT_FRAGMENTADMINTRYAGAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_audio_response, LAYOUT_FRAGMENTAUDIORESPONSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_breather, LAYOUT_FRAGMENTBREATHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_complete_sentence, LAYOUT_FRAGMENTCOMPLETESENTENCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_describe_picture, LAYOUT_FRAGMENTDESCRIBEPICTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_draw_text, LAYOUT_FRAGMENTDRAWTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_find_errors, LAYOUT_FRAGMENTFINDERRORS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_grade, LAYOUT_FRAGMENTGRADE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_instruction, LAYOUT_FRAGMENTINSTRUCTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_pick_letter_test, LAYOUT_FRAGMENTPICKLETTERTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_pick_picture_test, LAYOUT_FRAGMENTPICKPICTURETEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_practice, LAYOUT_FRAGMENTPRACTICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_read_along, LAYOUT_FRAGMENTREADALONG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_read_and_summ, LAYOUT_FRAGMENTREADANDSUMM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_settings_download, LAYOUT_FRAGMENTSETTINGSDOWNLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_settings_signin, LAYOUT_FRAGMENTSETTINGSSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_settings_storage, LAYOUT_FRAGMENTSETTINGSSTORAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_settings_storage_selection, LAYOUT_FRAGMENTSETTINGSSTORAGESELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_signin, LAYOUT_FRAGMENTSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_complete_sentences_3word, LAYOUT_FRAGMENTTESTCOMPLETESENTENCES3WORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_container, LAYOUT_FRAGMENTTESTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_done, LAYOUT_FRAGMENTTESTDONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_empty, LAYOUT_FRAGMENTTESTEMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_image, LAYOUT_FRAGMENTTESTIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_image_video, LAYOUT_FRAGMENTTESTIMAGEVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_move_words, LAYOUT_FRAGMENTTESTMOVEWORDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_read_aloud, LAYOUT_FRAGMENTTESTREADALOUD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_read_words, LAYOUT_FRAGMENTTESTREADWORDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_readtouch, LAYOUT_FRAGMENTTESTREADTOUCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_recognize_letters, LAYOUT_FRAGMENTTESTRECOGNIZELETTERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_text, LAYOUT_FRAGMENTTESTTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_tmp, LAYOUT_FRAGMENTTESTTMP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_touchmove, LAYOUT_FRAGMENTTESTTOUCHMOVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_test_video, LAYOUT_FRAGMENTTESTVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_upload_status, LAYOUT_FRAGMENTUPLOADSTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_welcome, LAYOUT_FRAGMENTWELCOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.fragment_word_recognition, LAYOUT_FRAGMENTWORDRECOGNITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.grade_item, LAYOUT_GRADEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.row_upload_header, LAYOUT_ROWUPLOADHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.row_upload_status, LAYOUT_ROWUPLOADSTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.terms_of_service, LAYOUT_TERMSOFSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.toolbar_blue, LAYOUT_TOOLBARBLUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.toolbar_download, LAYOUT_TOOLBARDOWNLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.toolbar_download_grey, LAYOUT_TOOLBARDOWNLOADGREY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.toolbar_home, LAYOUT_TOOLBARHOME);
    // Last entry. A new layout needs an entry here, a constant above, a case in the matching
    // internalGetViewDataBinding method and its tags in InnerLayoutIdLookup; without the entry
    // here, getDataBinder returns null for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvivik.tell.R.layout.view_settings_download_grade_band, LAYOUT_VIEWSETTINGSDOWNLOADGRADEBAND);
  }

  /**
   * Handles internal ids 1 through 50. Each case compares the root view's tag with the expected
   * tag string and constructs the matching binding with the given component and view. A recognised
   * id with an unexpected tag throws IllegalArgumentException naming the layout and the tag
   * received.
   */
  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view,
      int internalId, Object tag) {
    switch(internalId) {
      case  LAYOUT_ACTIVITYADMIN: {
        // The string literal is the receiver of equals, so a null tag would just fail the match
        // rather than throw NullPointerException; getDataBinder has already rejected null tags.
        if ("layout/activity_admin_0".equals(tag)) {
          return new ActivityAdminBindingImpl(component, view);
        }
        // Reached when the id is known but the tag is not its expected string, e.g. a view tagged
        // "layout/fragment_admin_0" passed with activity_admin's resource id.
        throw new IllegalArgumentException("The tag for activity_admin is invalid. Received: " + tag);
      }
      case  LAYOUT_DOWNLOADGRADEBAND: {
        // Layouts with a single variant accept exactly one tag, and most cases in this method
        // follow this shape.
        if ("layout/download_grade_band_0".equals(tag)) {
          return new DownloadGradeBandBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for download_grade_band is invalid. Received: " + tag);
      }
      case  LAYOUT_ENGLISHBENCHMARKLOGOLAYOUT: {
        // Two tags lead to this layout: the layout-xlarge tag builds the Xlarge binding class and
        // the default tag the plain one. The strings differ, so at most one branch matches and
        // their order does not change the result.
        if ("layout-xlarge/english_benchmark_logo_layout_0".equals(tag)) {
          return new EnglishBenchmarkLogoLayoutBindingXlargeImpl(component, view);
        }
        if ("layout/english_benchmark_logo_layout_0".equals(tag)) {
          return new EnglishBenchmarkLogoLayoutBindingImpl(component, view);
        }
        // Any other tag, including one for a size qualifier without its own branch, ends here.
        throw new IllegalArgumentException("The tag for english_benchmark_logo_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTADMIN: {
        if ("layout/fragment_admin_0".equals(tag)) {
          return new FragmentAdminBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_admin is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTADMINCODE: {
        if ("layout/fragment_admin_code_0".equals(tag)) {
          return new FragmentAdminCodeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_admin_code is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTADMINREASON: {
        if ("layout/fragment_admin_reason_0".equals(tag)) {
          return new FragmentAdminReasonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_admin_reason is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTADMINRESOLUTION: {
        if ("layout/fragment_admin_resolution_0".equals(tag)) {
          return new FragmentAdminResolutionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_admin_resolution is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTADMINTRYAGAIN: {
        if ("layout/fragment_admin_tryagain_0".equals(tag)) {
          return new FragmentAdminTryagainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_admin_tryagain is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTAUDIORESPONSE: {
        if ("layout/fragment_audio_response_0".equals(tag)) {
          return new FragmentAudioResponseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_audio_response is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTBREATHER: {
        if ("layout/fragment_breather_0".equals(tag)) {
          return new FragmentBreatherBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_breather is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCOMPLETESENTENCE: {
        if ("layout/fragment_complete_sentence_0".equals(tag)) {
          return new FragmentCompleteSentenceBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_complete_sentence is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDESCRIBEPICTURE: {
        if ("layout/fragment_describe_picture_0".equals(tag)) {
          return new FragmentDescribePictureBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_describe_picture is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDRAWTEXT: {
        if ("layout/fragment_draw_text_0".equals(tag)) {
          return new FragmentDrawTextBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_draw_text is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTFINDERRORS: {
        if ("layout/fragment_find_errors_0".equals(tag)) {
          return new FragmentFindErrorsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_find_errors is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTGRADE: {
        if ("layout/fragment_grade_0".equals(tag)) {
          return new FragmentGradeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_grade is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTINSTRUCTION: {
        if ("layout/fragment_instruction_0".equals(tag)) {
          return new FragmentInstructionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_instruction is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPICKLETTERTEST: {
        if ("layout/fragment_pick_letter_test_0".equals(tag)) {
          return new FragmentPickLetterTestBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pick_letter_test is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPICKPICTURETEST: {
        if ("layout/fragment_pick_picture_test_0".equals(tag)) {
          return new FragmentPickPictureTestBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pick_picture_test is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPRACTICE: {
        if ("layout/fragment_practice_0".equals(tag)) {
          return new FragmentPracticeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_practice is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTREADALONG: {
        if ("layout/fragment_read_along_0".equals(tag)) {
          return new FragmentReadAlongBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_read_along is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTREADANDSUMM: {
        if ("layout/fragment_read_and_summ_0".equals(tag)) {
          return new FragmentReadAndSummBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_read_and_summ is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSETTINGS: {
        if ("layout/fragment_settings_0".equals(tag)) {
          return new FragmentSettingsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSETTINGSDOWNLOAD: {
        if ("layout/fragment_settings_download_0".equals(tag)) {
          return new FragmentSettingsDownloadBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_settings_download is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSETTINGSSIGNIN: {
        if ("layout/fragment_settings_signin_0".equals(tag)) {
          return new FragmentSettingsSigninBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_settings_signin is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSETTINGSSTORAGE: {
        if ("layout/fragment_settings_storage_0".equals(tag)) {
          return new FragmentSettingsStorageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_settings_storage is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSETTINGSSTORAGESELECTION: {
        if ("layout/fragment_settings_storage_selection_0".equals(tag)) {
          return new FragmentSettingsStorageSelectionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_settings_storage_selection is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSIGNIN: {
        if ("layout/fragment_signin_0".equals(tag)) {
          return new FragmentSigninBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_signin is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTCOMPLETESENTENCES3WORD: {
        if ("layout/fragment_test_complete_sentences_3word_0".equals(tag)) {
          return new FragmentTestCompleteSentences3wordBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_complete_sentences_3word is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTCONTAINER: {
        if ("layout/fragment_test_container_0".equals(tag)) {
          return new FragmentTestContainerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_container is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTDONE: {
        if ("layout/fragment_test_done_0".equals(tag)) {
          return new FragmentTestDoneBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_done is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTEMPTY: {
        if ("layout/fragment_test_empty_0".equals(tag)) {
          return new FragmentTestEmptyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_empty is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTIMAGE: {
        if ("layout/fragment_test_image_0".equals(tag)) {
          return new FragmentTestImageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_image is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTIMAGEVIDEO: {
        if ("layout/fragment_test_image_video_0".equals(tag)) {
          return new FragmentTestImageVideoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_image_video is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTMOVEWORDS: {
        if ("layout/fragment_test_move_words_0".equals(tag)) {
          return new FragmentTestMoveWordsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_move_words is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTREADALOUD: {
        if ("layout/fragment_test_read_aloud_0".equals(tag)) {
          return new FragmentTestReadAloudBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_read_aloud is invalid. Received: " + tag);
      }
      // Cases run in value order 36 then 37, even though the constants are declared the other way
      // round.
      case  LAYOUT_FRAGMENTTESTREADWORDS: {
        if ("layout/fragment_test_read_words_0".equals(tag)) {
          return new FragmentTestReadWordsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_read_words is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTREADTOUCH: {
        if ("layout/fragment_test_readtouch_0".equals(tag)) {
          return new FragmentTestReadtouchBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_readtouch is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTRECOGNIZELETTERS: {
        if ("layout/fragment_test_recognize_letters_0".equals(tag)) {
          return new FragmentTestRecognizeLettersBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_recognize_letters is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTTEXT: {
        if ("layout/fragment_test_text_0".equals(tag)) {
          return new FragmentTestTextBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_text is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTTMP: {
        if ("layout/fragment_test_tmp_0".equals(tag)) {
          return new FragmentTestTmpBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_tmp is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTTOUCHMOVE: {
        if ("layout/fragment_test_touchmove_0".equals(tag)) {
          return new FragmentTestTouchmoveBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_touchmove is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTVIDEO: {
        if ("layout/fragment_test_video_0".equals(tag)) {
          return new FragmentTestVideoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_video is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUPLOADSTATUS: {
        if ("layout/fragment_upload_status_0".equals(tag)) {
          return new FragmentUploadStatusBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_upload_status is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTWELCOME: {
        // As with english_benchmark_logo_layout, the layout-xlarge tag selects
        // FragmentWelcomeBindingXlargeImpl and the default tag selects FragmentWelcomeBindingImpl.
        if ("layout-xlarge/fragment_welcome_0".equals(tag)) {
          return new FragmentWelcomeBindingXlargeImpl(component, view);
        }
        if ("layout/fragment_welcome_0".equals(tag)) {
          return new FragmentWelcomeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_welcome is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTWORDRECOGNITION: {
        if ("layout/fragment_word_recognition_0".equals(tag)) {
          return new FragmentWordRecognitionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_word_recognition is invalid. Received: " + tag);
      }
      case  LAYOUT_GRADEITEM: {
        if ("layout/grade_item_0".equals(tag)) {
          return new GradeItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for grade_item is invalid. Received: " + tag);
      }
      case  LAYOUT_ROWUPLOADHEADER: {
        if ("layout/row_upload_header_0".equals(tag)) {
          return new RowUploadHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_upload_header is invalid. Received: " + tag);
      }
      case  LAYOUT_ROWUPLOADSTATUS: {
        if ("layout/row_upload_status_0".equals(tag)) {
          return new RowUploadStatusBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for row_upload_status is invalid. Received: " + tag);
      }
      case  LAYOUT_TERMSOFSERVICE: {
        if ("layout/terms_of_service_0".equals(tag)) {
          return new TermsOfServiceBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for terms_of_service is invalid. Received: " + tag);
      }
      // Last case of this method; id 50 is the top of bucket 0.
      case  LAYOUT_TOOLBARBLUE: {
        if ("layout/toolbar_blue_0".equals(tag)) {
          return new ToolbarBlueBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for toolbar_blue is invalid. Received: " + tag);
      }
    }
    // Through getDataBinder this line is not reached, because each id 1..50 has a case above and
    // every case returns or throws; a direct call with an id outside 1..50 gets null.
    return null;
  }

  /**
   * Handles internal ids 51 through 54, which getDataBinder routes here because (id - 1) / 50
   * equals 1. The tag check and exception pattern are the same as in internalGetViewDataBinding0.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view,
      int internalId, Object tag) {
    switch(internalId) {
      // toolbar_download is internal id 51, so its bucket is (51 - 1) / 50 = 1 and its case lives
      // in this method rather than the first one.
      case  LAYOUT_TOOLBARDOWNLOAD: {
        if ("layout/toolbar_download_0".equals(tag)) {
          return new ToolbarDownloadBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for toolbar_download is invalid. Received: " + tag);
      }
      case  LAYOUT_TOOLBARDOWNLOADGREY: {
        if ("layout/toolbar_download_grey_0".equals(tag)) {
          return new ToolbarDownloadGreyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for toolbar_download_grey is invalid. Received: " + tag);
      }
      case  LAYOUT_TOOLBARHOME: {
        if ("layout/toolbar_home_0".equals(tag)) {
          return new ToolbarHomeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for toolbar_home is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWSETTINGSDOWNLOADGRADEBAND: {
        if ("layout/view_settings_download_grade_band_0".equals(tag)) {
          return new ViewSettingsDownloadGradeBandBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_settings_download_grade_band is invalid. Received: " + tag);
      }
    }
    // Ids 51..54 all have cases above, so from getDataBinder this return is not reached; any other
    // id gives null.
    return null;
  }

  /**
   * Binds a single root view. The resource id is converted to an internal id, the view must carry
   * a non-null tag, and the internal id selects the switch method that checks the tag and
   * constructs the binding. Returns null for resource ids this mapper does not register.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key that was never put, so an unknown layoutId yields 0
    // here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive ids go on. The tag is not read for unknown layouts, so an untagged view of an
    // unregistered layout returns null instead of throwing.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A registered layout's root view with no tag cannot be matched to a variant, so this fails
      // with a RuntimeException instead of picking one.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Groups ids by 50: ids 1..50 give 0 and ids 51..100 give 1. For example, fragment_welcome
      // is 44, so (44 - 1) / 50 = 0, and toolbar_home is 53, so (53 - 1) / 50 = 1. Subtracting 1
      // first keeps 50 in group 0, since 50 / 50 alone would be 1.
      switch((localizedLayoutId - 1) / 50) {
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached for unregistered layouts and for any bucket other than 0 or 1.
    return null;
  }

  /**
   * Overload taking an array of root views; only the first view's tag is inspected.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before anything is indexed, so views[0] below is always
    // in bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // As in the single-view overload, unknown layouts skip the tag check entirely.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      // A registered layout whose first view has no tag throws the same RuntimeException as the
      // single-view path.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, so this overload returns null for any array,
    // registered layout or not.
    return null;
  }

  /**
   * Reverse lookup from a view tag to its R.layout resource id through InnerLayoutIdLookup;
   * returns 0 for null or unrecognised tags.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before InnerLayoutIdLookup is touched, so this call does not trigger
    // that holder's initialisation.
    if (tag == null) {
      return 0;
    }
    // Both "layout/fragment_welcome_0" and "layout-xlarge/fragment_welcome_0" return
    // R.layout.fragment_welcome, so the result identifies the layout resource but not the variant.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // HashMap.get returns null for a missing key; the null is turned into 0 here, because unboxing
    // null into the int return would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding variable id to its name through InnerBrLookup. Only id 0 is registered, as
   * "_all", and SparseArray.get returns null for any other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new one-element list holding a fresh instance of the data binding library's base
   * adapters DataBinderMapperImpl; a new list and a new instance are created on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: by Java class-initialisation rules its static map is built on first access to
   * sKeys, which happens in convertBrIdToString, not when DataBinderMapperImpl loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity is 2, but the static block puts a single entry.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holder for the tag-to-resource map used by getLayoutId; like InnerBrLookup, it is initialised
   * only on first access to sKeys.
   */
  private static class InnerLayoutIdLookup {
    /**
     * 56 is the number of tags put below: one per each of the 54 layouts, plus the extra
     * layout-xlarge tags of english_benchmark_logo_layout and fragment_welcome.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(56);

    static {
      // Each tag here must match the literal checked in the switch methods exactly; otherwise
      // getLayoutId and getDataBinder disagree about that tag.
      sKeys.put("layout/activity_admin_0", com.melvivik.tell.R.layout.activity_admin);
      sKeys.put("layout/download_grade_band_0", com.melvivik.tell.R.layout.download_grade_band);
      // This entry and the next both map to R.layout.english_benchmark_logo_layout, one per
      // resource variant.
      sKeys.put("layout-xlarge/english_benchmark_logo_layout_0", com.melvivik.tell.R.layout.english_benchmark_logo_layout);
      sKeys.put("layout/english_benchmark_logo_layout_0", com.melvivik.tell.R.layout.english_benchmark_logo_layout);
      sKeys.put("layout/fragment_admin_0", com.melvivik.tell.R.layout.fragment_admin);
      sKeys.put("layout/fragment_admin_code_0", com.melvivik.tell.R.layout.fragment_admin_code);
      sKeys.put("layout/fragment_admin_reason_0", com.melvivik.tell.R.layout.fragment_admin_reason);
      sKeys.put("layout/fragment_admin_resolution_0", com.melvivik.tell.R.layout.fragment_admin_resolution);
      sKeys.put("layout/fragment_admin_tryagain_0", com.melvivik.tell.R.layout.fragment_admin_tryagain);
      sKeys.put("layout/fragment_audio_response_0", com.melvivik.tell.R.layout.fragment_audio_response);
      sKeys.put("layout/fragment_breather_0", com.melvivik.tell.R.layout.fragment_breather);
      sKeys.put("layout/fragment_complete_sentence_0", com.melvivik.tell.R.layout.fragment_complete_sentence);
      sKeys.put("layout/fragment_describe_picture_0", com.melvivik.tell.R.layout.fragment_describe_picture);
      sKeys.put("layout/fragment_draw_text_0", com.melvivik.tell.R.layout.fragment_draw_text);
      sKeys.put("layout/fragment_find_errors_0", com.melvivik.tell.R.layout.fragment_find_errors);
      sKeys.put("layout/fragment_grade_0", com.melvivik.tell.R.layout.fragment_grade);
      sKeys.put("layout/fragment_instruction_0", com.melvivik.tell.R.layout.fragment_instruction);
      sKeys.put("layout/fragment_pick_letter_test_0", com.melvivik.tell.R.layout.fragment_pick_letter_test);
      sKeys.put("layout/fragment_pick_picture_test_0", com.melvivik.tell.R.layout.fragment_pick_picture_test);
      sKeys.put("layout/fragment_practice_0", com.melvivik.tell.R.layout.fragment_practice);
      sKeys.put("layout/fragment_read_along_0", com.melvivik.tell.R.layout.fragment_read_along);
      sKeys.put("layout/fragment_read_and_summ_0", com.melvivik.tell.R.layout.fragment_read_and_summ);
      sKeys.put("layout/fragment_settings_0", com.melvivik.tell.R.layout.fragment_settings);
      sKeys.put("layout/fragment_settings_download_0", com.melvivik.tell.R.layout.fragment_settings_download);
      sKeys.put("layout/fragment_settings_signin_0", com.melvivik.tell.R.layout.fragment_settings_signin);
      sKeys.put("layout/fragment_settings_storage_0", com.melvivik.tell.R.layout.fragment_settings_storage);
      sKeys.put("layout/fragment_settings_storage_selection_0", com.melvivik.tell.R.layout.fragment_settings_storage_selection);
      sKeys.put("layout/fragment_signin_0", com.melvivik.tell.R.layout.fragment_signin);
      sKeys.put("layout/fragment_test_complete_sentences_3word_0", com.melvivik.tell.R.layout.fragment_test_complete_sentences_3word);
      sKeys.put("layout/fragment_test_container_0", com.melvivik.tell.R.layout.fragment_test_container);
      sKeys.put("layout/fragment_test_done_0", com.melvivik.tell.R.layout.fragment_test_done);
      sKeys.put("layout/fragment_test_empty_0", com.melvivik.tell.R.layout.fragment_test_empty);
      sKeys.put("layout/fragment_test_image_0", com.melvivik.tell.R.layout.fragment_test_image);
      sKeys.put("layout/fragment_test_image_video_0", com.melvivik.tell.R.layout.fragment_test_image_video);
      sKeys.put("layout/fragment_test_move_words_0", com.melvivik.tell.R.layout.fragment_test_move_words);
      sKeys.put("layout/fragment_test_read_aloud_0", com.melvivik.tell.R.layout.fragment_test_read_aloud);
      sKeys.put("layout/fragment_test_read_words_0", com.melvivik.tell.R.layout.fragment_test_read_words);
      sKeys.put("layout/fragment_test_readtouch_0", com.melvivik.tell.R.layout.fragment_test_readtouch);
      sKeys.put("layout/fragment_test_recognize_letters_0", com.melvivik.tell.R.layout.fragment_test_recognize_letters);
      sKeys.put("layout/fragment_test_text_0", com.melvivik.tell.R.layout.fragment_test_text);
      sKeys.put("layout/fragment_test_tmp_0", com.melvivik.tell.R.layout.fragment_test_tmp);
      sKeys.put("layout/fragment_test_touchmove_0", com.melvivik.tell.R.layout.fragment_test_touchmove);
      sKeys.put("layout/fragment_test_video_0", com.melvivik.tell.R.layout.fragment_test_video);
      sKeys.put("layout/fragment_upload_status_0", com.melvivik.tell.R.layout.fragment_upload_status);
      // The second layout with two variants; both tags give R.layout.fragment_welcome.
      sKeys.put("layout-xlarge/fragment_welcome_0", com.melvivik.tell.R.layout.fragment_welcome);
      sKeys.put("layout/fragment_welcome_0", com.melvivik.tell.R.layout.fragment_welcome);
      sKeys.put("layout/fragment_word_recognition_0", com.melvivik.tell.R.layout.fragment_word_recognition);
      sKeys.put("layout/grade_item_0", com.melvivik.tell.R.layout.grade_item);
      sKeys.put("layout/row_upload_header_0", com.melvivik.tell.R.layout.row_upload_header);
      sKeys.put("layout/row_upload_status_0", com.melvivik.tell.R.layout.row_upload_status);
      sKeys.put("layout/terms_of_service_0", com.melvivik.tell.R.layout.terms_of_service);
      sKeys.put("layout/toolbar_blue_0", com.melvivik.tell.R.layout.toolbar_blue);
      sKeys.put("layout/toolbar_download_0", com.melvivik.tell.R.layout.toolbar_download);
      sKeys.put("layout/toolbar_download_grey_0", com.melvivik.tell.R.layout.toolbar_download_grey);
      sKeys.put("layout/toolbar_home_0", com.melvivik.tell.R.layout.toolbar_home);
      // Last of the 56 entries; apart from the two above, no layout has a layout-xlarge tag here.
      sKeys.put("layout/view_settings_download_grade_band_0", com.melvivik.tell.R.layout.view_settings_download_grade_band);
    }
  }
}
