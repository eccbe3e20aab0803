/*
 * Lets the user pick internal or SD card storage and runs a storage move through
 * CARSLChangeAsyncTask, showing its progress and outcome on screen. The chosen option is held in
 * selectedStorage, and selectStorage copies it into two checkboxes. The save button starts the
 * task, and its onCARSLChanging and onCARSLChanged callbacks lock and then unlock the screen. The
 * task is kept in a static field so it outlives a recreated fragment: prepareView attaches this
 * instance as its listener and onDestroyView detaches it. EventBus storage events, registered in
 * prepareView and unregistered in onDestroyView, recheck whether a card is present and resync the
 * selection.
 */
package com.melvivik.tell.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.components.asynctasks.CARSLChangeAsyncTask;
import com.melvivik.tell.dialogs.OkDialogFragment;
import com.melvivik.tell.event.StorageEvent;
import com.melvivik.tell.event.StorageLocationChangedEvent;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsStorageSelectionFragment extends AbstractFragment implements CARSLChangeAsyncTask.CARSLChangeListener, OkDialogFragment.OkDialogListener {

    public static final String          TAG                             = SettingsStorageSelectionFragment.class.getSimpleName();
    private static final String         DIALOG_STORAGE_SHORTAGE_TAG     = "frag_dialog out of space_TAG";
    private static final String         DIALOG_UNKNOWN_ERROR_TAG        = "frag_dialog unknown error_TAG";
    private static final String         STATE_SELECTED_STORAGE_KEY      = "KEY_selected_storage";
    private static final String         STATE_INFO_CHANGED_VISIBLE      = "KEY_storage_changed_info_visibility";

    /**
     * Storage choice is a boolean so it can go straight into the saved-state Bundle; false means
     * internal, true means the SD card.
     */
    private static final boolean        INTERNAL                        = false;
    private static final boolean        EXTERNAL                        = true;

    /**
     * Static so a running task survives fragment recreation. While it is non-null a change is in
     * progress, and selectStorage then leaves tvStorageChanged alone. It is set back to null only
     * in onCARSLChanged.
     */
    private static CARSLChangeAsyncTask carslTask                       = null;

    @BindView(R.id.llStorageInternal)
    ViewGroup                           llStorageInternal;
    @BindView(R.id.cbStorageInternal)
    CheckBox                            cbStorageInternal;
    @BindView(R.id.llStorageExternal)
    ViewGroup                           llStorageExternal;
    @BindView(R.id.cbStorageExternal)
    CheckBox                            cbStorageExternal;
    @BindView(R.id.btnSave)
    Button                              btnSave;
    @BindView(R.id.tvStorageChanged)
    TextView                            tvStorageChanged;
    @BindView(R.id.tvStorageRemoveWarning)
    TextView                            tvRemoveWarning;

    private boolean                     selectedStorage                 = INTERNAL;
    /**
     * Whether the 'storage changed' notice was showing; it is saved and restored across recreation
     * and applied in onViewCreated.
     */
    private boolean                     storageChangedInfoVisible       = false;

    public static Fragment newInstance() {
        Fragment fragment = new SettingsStorageSelectionFragment();
        return fragment;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        final boolean carslSDCard = StorageMgr.isCARSLSDCard();
        if (savedInstanceState != null) {
            // When the key is absent, the restored selection falls back to the current SD card
            // flag from StorageMgr.
            this.selectStorage(savedInstanceState.getBoolean(STATE_SELECTED_STORAGE_KEY, carslSDCard));
            this.storageChangedInfoVisible = savedInstanceState.getBoolean(STATE_INFO_CHANGED_VISIBLE);
        }
        else {
            this.selectStorage(carslSDCard);
        }
        // Attaches a task started by an earlier instance so its completion callbacks reach this
        // view.
        if (carslTask != null) {
            carslTask.setCallbacks(this);
        }
        // Balanced by the unregister in onDestroyView; EventBus rejects a second registration of
        // the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.settings_storage_selection_title);
        if (this.storageChangedInfoVisible) {
            tvStorageChanged.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A card may have been inserted or removed while the fragment was paused, so availability
        // is checked again on every resume.
        this.checkSDCardAvailability();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view field is null once bindings are cleared; in that case the last remembered flag
        // is kept.
        if (this.tvStorageChanged != null) {
            this.storageChangedInfoVisible = this.tvStorageChanged.getVisibility() == View.VISIBLE;
        }
        outState.putBoolean(STATE_SELECTED_STORAGE_KEY, this.selectedStorage);
        outState.putBoolean(STATE_INFO_CHANGED_VISIBLE, this.storageChangedInfoVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the callback so the still-running static task does not call into this destroyed
        // view; the next prepareView attaches it again.
        if (carslTask != null) {
            carslTask.setCallbacks(null);
        }
        this.dismissProgress();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveStorageEvent(StorageEvent event) {
        Logger.log(1, "SDcard Settings got event: StorageEvent {} {}", event.rootPath, event.mounted);
        this.checkSDCardAvailability();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveStorageChangeEvent(StorageLocationChangedEvent event) {
        Logger.log(1, "SDcard Settings got event: ChangedStorageLocationEvent {}", event.storage);
        // Any storage value other than "SD_CARD" selects internal.
        this.selectStorage("SD_CARD".equals(event.storage));
        this.checkSDCardAvailability();
    }

    /**
     * Enables the external row only while a card is present. Without a card, an external selection
     * is forced back to internal so a later save does not target an absent card.
     */
    private void checkSDCardAvailability() {
        final boolean available = StorageMgr.get(this.getActivity()).isSDCardPresent();
        if (available) {
            llStorageExternal.setEnabled(true);
        }
        else {
            if (this.selectedStorage == EXTERNAL) {
                this.selectStorage(INTERNAL);
            }
            llStorageExternal.setEnabled(false);
        }
    }

    /**
     * Keeps both checkboxes in step with selectedStorage. While a task runs, the change notice is
     * left as is so the task callbacks decide its visibility.
     */
    private void selectStorage(boolean selection) {
        this.selectedStorage = selection;
        cbStorageInternal.setChecked(this.selectedStorage == INTERNAL);
        cbStorageExternal.setChecked(this.selectedStorage == EXTERNAL);
        if (carslTask == null) {
            this.tvStorageChanged.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.llStorageInternal)
    public void onInternalSelected() {
        this.selectStorage(INTERNAL);
    }

    @OnClick(R.id.llStorageExternal)
    public void onExternalSelected() {
        this.selectStorage(EXTERNAL);
    }

    @OnClick(R.id.btnSave)
    public void onSaveClicked() {

        // A click that arrives while the fragment is closing is dropped, so no task starts without
        // a screen to report to.
        if (isEnding()) {
            Logger.log(4, "ignoring requested CARSL change after closing fragment {}", this);
            return;
        }

        // Stored in the static field before execute so the callbacks and a recreated fragment can
        // find it; the target string is "SD_CARD" or "INTERNAL_STORAGE".
        carslTask = new CARSLChangeAsyncTask(this.getActivity(), this.selectedStorage == EXTERNAL ? "SD_CARD" : "INTERNAL_STORAGE", this);
        carslTask.execute();
    }

    @Override
    protected void onBackButtonClicked() {
        super.onBackButtonClicked();
        this.overrideOutAnimation();
    }

    @Override
    public void onCARSLChanging(String newStorage) {
        this.setToolbarButtonsEnabled(false);
        this.showProgress(this.getString(R.string.msg_long_wait), this.getString(R.string.msg_long_wait_details));
        this.btnSave.setEnabled(false);
        if ("SD_CARD".equals(newStorage)) {
            this.tvStorageChanged.setVisibility(View.GONE);
            this.tvRemoveWarning.setVisibility(View.VISIBLE);
        }
        else {
            this.tvStorageChanged.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCARSLChanged(int result) {
        this.setToolbarButtonsEnabled(true);
        this.dismissProgress();
        this.btnSave.setEnabled(true);
        carslTask = null;
        this.selectStorage(StorageMgr.isCARSLSDCard());
        this.tvRemoveWarning.setVisibility(View.GONE);
        switch (result) {
            case 1:
            case 2:
                this.tvStorageChanged.setVisibility(View.VISIBLE);
                break;
            case -1:
                // commitAllowingStateLoss lets the dialog be added even when the result arrives
                // after the activity has saved its state.
                this.getFragmentManager().beginTransaction().add(OkDialogFragment.newInstance(-1, R.string.settings_storage_external_full_info, DIALOG_STORAGE_SHORTAGE_TAG, this.getId()), DIALOG_STORAGE_SHORTAGE_TAG).commitAllowingStateLoss();
                this.tvStorageChanged.setVisibility(View.INVISIBLE);
                break;
            case -2:
                this.getFragmentManager().beginTransaction().add(OkDialogFragment.newInstance(-1, R.string.settings_storage_change_unknown_error, DIALOG_UNKNOWN_ERROR_TAG, this.getId()), DIALOG_UNKNOWN_ERROR_TAG).commitAllowingStateLoss();
                this.tvStorageChanged.setVisibility(View.INVISIBLE);
                this.checkSDCardAvailability();
                break;
        }
    }

    @Override
    public void onOkButtonClick(String tag) {

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings_storage_selection;
    }
}
