/*
 * Shows a settings screen where the user ticks grade bands, sees their estimated share of a
 * storage budget in a GradeBandsDownloadView, and downloads them with an AsyncDownloadBands task.
 * prepareView builds one checkbox row per sized band and a table of byte sizes keyed by band bit
 * masks; checkGradeBand recomputes the selection's sizes from that table on each toggle. The task
 * is registered with AsyncTasksMgr, so a recreated fragment picks it up in prepareView and
 * rebuilds its UI in onViewStateRestored according to the task's status. Task callbacks switch the
 * screen between idle, in-progress and finished layouts, and progress rows are addressed by the
 * grade index the task reports.
 */
package com.melvivik.tell.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.Pair;
import android.util.SparseLongArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.components.CustomTypefaceSpan;
import com.melvivik.tell.components.GradeBandsDownloadView;
import com.melvivik.tell.components.GradeBandsDownloadView.GradeBand;
import com.melvivik.tell.components.asynctasks.AsyncDownloadBands;
import com.melvivik.tell.components.asynctasks.AsyncTasksMgr;
import com.melvivik.tell.components.asynctasks.ReturnValue;
import com.melvivik.tell.dialogs.OkDialogFragment;
import com.melvivik.tell.event.StorageLocationChangedEvent;
import com.melvivik.tell.test.TELLBandResourceMgr;
import com.melvivik.tell.test.TELLBandResourceMgr.TELLBandResourcesEnum;
import com.melvivik.tell.utils.ErrorMessageFactory;
import com.melvivik.tell.utils.FontCache;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.filesystem.OutOfDiskSpaceException;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.resources.gradebands.GradeBandVariants.Level;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class SettingsDownloadFragment extends NoNetworkFragment implements GradeBandsDownloadView.GradeBandsDownloadListener, AsyncDownloadBands.AsyncDownloadBandsListener, OkDialogFragment.OkDialogListener {

    public static final String TAG = "SettingsDownloadFragment";

    /**
     * Bundle keys written in onSaveInstanceState and read back in restoreView.
     */
    private final static String DOWNLOAD_SUCCESSFUL_VISIBILITY = "DOWNLOAD_SUCCESSFUL_VISIBILITY";
    private final static String DOWNLOAD_BTN_VISIBILITY = "DOWNLOAD_BTN_VISIBILITY";
    private static final String COMPLETED_BANDS = "COMPLETED_BANDS";
    private static final String ERROR_DIALOG = "ERROR_DIALOG";
    private static final String BANDS_DOWNLOAD_COMPLETED = "BANDS_DOWNLOAD_COMPLETED";

    /**
     * Shared with AsyncTasksMgr; a non-null task may be pending, running or finished, and only
     * RUNNING counts for isDownloading.
     */
    private AsyncDownloadBands downloadAsyncTask;

    private CustomTypefaceSpan typefaceHelveticaBold;
    private CustomTypefaceSpan typefaceTextbook;

    /**
     * Maps a band bit mask (bit n set for band number n) to a byte size; masks with no entry read
     * as 0.
     */
    private SparseLongArray gradeBandDetailedSizes = new SparseLongArray();
    /**
     * Both maps are keyed by level id and filled from the enum values: display names for progress
     * rows, ids as labels for the storage view.
     */
    private Map<String, String> gradeBandNames = new HashMap<>();
    private Map<String, String> gradeBandNamesShort = new HashMap<>();

    /**
     * Current selection in toggle order; replaced by the task's list while a download is shown,
     * and its order decides which progress row each band updates in completeBandsViews.
     */
    private List<Level> bandsToDownload = new ArrayList<>();

    @BindView(R.id.gradeBrandsDownload)
    GradeBandsDownloadView gradeBandsDownloadView;
    @BindView(R.id.vCheckboxContainer)
    ViewGroup vCheckboxContainer;
    @BindView(R.id.tvAvailableCapacity)
    TextView tvAvailableCapacity;

    @BindView(R.id.btnDownload)
    Button btnDownload;
    @BindView(R.id.btnCancelDownload)
    Button btnCancelDownload;
    @BindView(R.id.vProgress)
    View vProgress;
    @BindView(R.id.llDownloadGradeBandsProgress)
    LinearLayout llDownloadGradeBandsProgress;
    @BindView(R.id.tvDownloadSuccessful)
    TextView tvDownloadSuccessful;
    @BindView(R.id.tvCapacityWarning)
    TextView tvCapacityWarning;

    private int textColorEnable;
    private int textColorDisable;

    /**
     * False until onViewStateRestored; while false, checkGradeBand ignores the animation guard and
     * the storage view updates without animating, so restored selections apply at once.
     */
    private boolean canAnimate;
    /**
     * Set when the whole download succeeds and saved across recreation; keeps the capacity warning
     * hidden in setNoNetworkMsgVisible.
     */
    private boolean bandsDownloadCompleted;

    /**
     * Grade index to band display name for finished bands, saved in the bundle so their rows can
     * be rebuilt.
     */
    private HashMap<Integer, String> completedBands = new HashMap<>();

    public static Fragment newInstance() {
        return new SettingsDownloadFragment();
    }

    @Override
    public void prepareView(View view, Bundle savedState) {
        // Both spans must exist before setSelectedCapacityDesc runs, since it applies them to the
        // capacity text.
        typefaceHelveticaBold = new CustomTypefaceSpan("", FontCache.getInstance().get("HelveticaBold"));
        typefaceTextbook = new CustomTypefaceSpan("", FontCache.getInstance().get("Textbook"));

        // The total the storage view splits among selected bands; also shown as the initial
        // capacity text.
        long cacheSize = com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().getResourceCacheSize();

        setSelectedCapacityDesc(cacheSize);
        gradeBandsDownloadView.setTotalSize(cacheSize);
        gradeBandsDownloadView.setListener(this);

        for (Level level : TELLBandResourceMgr.TELLBandResourcesEnum.values()) {
            gradeBandNames.put(level.getId(), level.getName());
            gradeBandNamesShort.put(level.getId(), level.getId());
        }
        GradeBandsLevels l = GradeBandsLevels.getInstance(SystemConfig.context);
        // Each variant lists band numbers as strings; e.g. {"1","3"} gives mask 0b1010 = 10,
        // stored with that combination's size.
        for (GradeBandVariants.VariantElem variantElem : l.getVariants()) {
            int mask = createGradeBandMask2(convertVariantsToCodes(variantElem.getVariant()));
            gradeBandDetailedSizes.put(mask, variantElem.getVariantSize().getSizeClear());
        }

        // Only levels with a size get a row; the binding is stored as the row's tag so later loops
        // over vCheckboxContainer can reach its level and checkbox.
        for (final Level level : GradeBandsLevels.getInstance(getContext()).getGradeBands()) {
            if (level.getSize() != null) {
                final View root = LayoutInflater.from(getContext()).inflate(R.layout.view_settings_download_grade_band, vCheckboxContainer, false);
                CheckboxBinding binding = new CheckboxBinding(level);
                ButterKnife.bind(binding, root);
                root.setTag(binding);

                binding.cbGradeBand.setText(level.getId());

                vCheckboxContainer.addView(root);
                // The row click toggles the checkbox only while it is enabled, then passes the new
                // state to checkGradeBand.
                binding.llGradeBand.setOnClickListener(v -> {
                    if (binding.cbGradeBand.isEnabled()) {
                        binding.cbGradeBand.toggle();
                        checkGradeBand(binding.level, binding.cbGradeBand.isChecked());
                    }
                });
            }

        }

        textColorEnable = ContextCompat.getColor(getContext(), R.color.checkbox_text);
        textColorDisable = ContextCompat.getColor(getContext(), R.color.checkbox_text_disable);

        // A task that outlived an earlier instance of this fragment is taken from AsyncTasksMgr;
        // onViewStateRestored attaches to it.
        if (downloadAsyncTask == null) {
            downloadAsyncTask = AsyncTasksMgr.getInstance().getExistingDownloadBandsTask();
        }
    }

    /**
     * Each element must be a decimal number; a non-numeric one makes Integer.parseInt throw
     * NumberFormatException.
     */
    private List<Integer> convertVariantsToCodes(Set<String> bandNames) {
        ArrayList<Integer> codes = new ArrayList<>();
        for (String name : bandNames) {
            codes.add(Integer.parseInt(name));
        }
        return codes;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings_download;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.settings_download_title);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Fresh view with an existing task: its bands are re-ticked and re-added to the selection;
        // canAnimate is still false, so none of these calls is skipped.
        if (savedInstanceState == null && downloadAsyncTask != null) {
            for (Level level : downloadAsyncTask.getBands()) {
                setCheckboxCheckedByLevel(level, true);
                checkGradeBand(level, true);
            }
        } else {
            // Otherwise the selection is rebuilt from the storage view's current bands, matching
            // each key to the enum level with the same id; unmatched keys are dropped.
            List<Level> bands = new ArrayList<>();
            for (Entry<String, GradeBand> entry : gradeBandsDownloadView.getGradeBands().entrySet()) {
                for (Level level : TELLBandResourcesEnum.values()) {
                    if (level.getId().equals(entry.getKey())) {
                        bands.add(level);
                        break;
                    }
                }
            }

            bandsToDownload = bands;
        }

        canAnimate = true;

        // Checkboxes start locked while any task object exists; onAnimationEnd then runs the
        // storage checks, which re-enable them when no download is running.
        setCheckboxesEnabled(downloadAsyncTask == null);
        onAnimationEnd();

        // PENDING starts the task, RUNNING restores the in-progress layout, and FINISHED replays
        // the stored result and returns early, so no listener is attached and restoreView is
        // skipped.
        if (downloadAsyncTask != null) {
            switch (downloadAsyncTask.getStatus()) {
                case PENDING:
                    downloadAsyncTask.execute();
                    break;

                case RUNNING:
                    onAsyncDownloadBandsStarted();
                    break;

                case FINISHED:
                    // A null result is treated as a cancelled download.
                    ReturnValue<Void> result = downloadAsyncTask.getFinishResult();
                    if (result == null) {
                        onAsyncDownloadBandsCancelled();
                    } else if (result.isSuccessful()) {
                        // Progress rows are rebuilt from the task's bands first, because
                        // completeBandsViews updates rows by index.
                        setDownloadInProgress(true);
                        completeBandsViews();
                        onAsyncDownloadBandsSuccess();
                    } else {
                        onAsyncDownloadBandsFailed(result.getException());
                    }
                    return;
            }

            downloadAsyncTask.setListener(this);
        }
        restoreView(savedInstanceState);
    }

    /**
     * Matches levels by reference and stops at the first matching row.
     */
    private void setCheckboxCheckedByLevel(Level level, boolean checked) {
        for (int i = 0; i < vCheckboxContainer.getChildCount(); i++) {
            Object tag = vCheckboxContainer.getChildAt(i).getTag();
            if (tag instanceof CheckboxBinding) {
                CheckboxBinding b = (CheckboxBinding) tag;
                if (b.level == level) {
                    b.cbGradeBand.setChecked(checked);
                    return;
                }
            }
        }
    }

    /**
     * Completed rows are rebuilt only when nothing is downloading and the success text was
     * visible; the TreeMap yields grades in ascending order, so rows are appended in the order
     * their indexes are looked up.
     */
    private void restoreView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bandsDownloadCompleted = savedInstanceState.getBoolean(BANDS_DOWNLOAD_COMPLETED);
            tvDownloadSuccessful.setVisibility(savedInstanceState.getBoolean(DOWNLOAD_SUCCESSFUL_VISIBILITY) ? View.VISIBLE : View.GONE);
            // Calls the superclass directly, skipping this class's capacity-warning handling in
            // the override.
            super.setNoNetworkMsgVisible(savedInstanceState.getBoolean("STATE_NO_NETWORK_VISIBLE"));

            btnDownload.setVisibility(savedInstanceState.getBoolean(DOWNLOAD_BTN_VISIBILITY) ? View.VISIBLE : View.GONE);

            if (!isDownloading() && tvDownloadSuccessful.getVisibility() == View.VISIBLE) {
                completedBands = (HashMap<Integer, String>) savedInstanceState.getSerializable(COMPLETED_BANDS);
                restoreCompletedBandsViews(new TreeMap<>(completedBands));
            }
        }
    }

    /**
     * The nth selected band marks the nth progress row complete.
     */
    private void completeBandsViews() {
        for (int i = 0; i < bandsToDownload.size(); i++) {
            setDownloadComplete(bandsToDownload.get(i), i);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached so neither the storage view nor the task, which can outlive this
        // fragment, calls into a destroyed view.
        gradeBandsDownloadView.setListener(null);

        super.onDestroyView();

        if (downloadAsyncTask != null) {
            downloadAsyncTask.setListener(null);
        }
    }

    @OnClick(R.id.btnDownload)
    void onDownloadClicked() {
        if (isEnding()) {
            Logger.log(2, "ignoring requested download after closing fragment {}", this);
            return;
        }

        if (bandsToDownload.isEmpty()) {
            Toast.makeText(getContext(), R.string.settings_download_no_selected, Toast.LENGTH_SHORT).show();
        } else {
            // Clears any cancel signal left by an earlier cancel before the new task starts.
            TELLBandResourceMgr.getInstance().resetCancelSignal();

            startDownloadGradeBands();

            // The download starts even without effective internet reach; the inherited
            // unavailability count is started in that case.
            if (!Reachability.getInstance().isInternetEffectivelyReachable()) {
                startCountingNetworkUnavailability();
            }
        }
    }

    @OnClick(R.id.btnCancelDownload)
    void onCancelDownloadClicked() {
        // Order matters: cancelDownloadGradeBands nulls the task first, so
        // setDownloadInProgress(false) takes the idle branch, which never reads it, and
        // isDownloading reports false.
        cancelDownloadGradeBands();

        setDownloadInProgress(false);
        setMainProgressVisible(false);

        // sendCancelSignal declares InterruptedException, so it may block; it runs on a new thread
        // to keep the UI thread free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TELLBandResourceMgr.getInstance().sendCancelSignal();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Cancel download failed", e);
                }
            }
        }).start();
    }

    // Bit mask with one bit set per grade band code
    private static int createGradeBandMask2(List<Integer> variant) {
        // Example: codes [0, 2] give 1 | 4 = 5; a repeated code sets the same bit again, and codes
        // of 32 or more wrap because Java masks int shift distances to 5 bits.
        int mask = 0;
        for (Integer v : variant) {
            mask |= 1 << v;
        }
        return mask;
    }

    /**
     * Same encoding as createGradeBandMask2 but from each Level's number, so a selection's mask
     * equals the mask of the variant listing the same bands.
     */
    private static int createGradeBandMask(List<Level> bands) {
        Level[] array = new Level[bands.size()];
        bands.toArray(array);
        return createGradeBandMask(array);
    }

    /**
     * With a single level the result has one bit, used to look up that band's own size.
     */
    private static int createGradeBandMask(Level... bands) {
        int mask = 0;
        for (Level v : bands) {
            mask |= 1 << v.getNumber();
        }
        return mask;
    }

    private void checkGradeBand(Level b, boolean checked) {
        // Once canAnimate is set, a toggle during a running animation changes nothing.
        if (gradeBandsDownloadView.isAnimating() && canAnimate) {
            return;
        }

        if (checked) {
            // Duplicates are not filtered; remove drops only the first equal entry.
            bandsToDownload.add(b);
        } else {
            bandsToDownload.remove(b);
        }

        // Sum of the selected bands' own sizes, used only as the denominator of each band's share.
        long totalVariantSize = 0;
        for (Level band : bandsToDownload) {
            totalVariantSize += gradeBandDetailedSizes.get(createGradeBandMask(band));
        }

        // Size of the exact combination; 0 when no variant has this mask, which makes every share
        // 0.
        long selectedSize = gradeBandDetailedSizes.get(createGradeBandMask(bandsToDownload));

        final List<Pair<String, Long>> mGradeBands = new ArrayList<>(bandsToDownload.size());

        for (Level band : bandsToDownload) {
            // Scales each band's own size to the combined size: own sizes 2 and 6 with combined
            // size 4 give 2/8*4 = 1 and 6/8*4 = 3. A zero total makes 0/0f NaN, which casts to 0.
            long size = (long) ((gradeBandDetailedSizes.get(createGradeBandMask(band)) / (float) totalVariantSize) * selectedSize);
            mGradeBands.add(Pair.create(gradeBandNamesShort.get(band.getId()), size));
        }

        // Labels are the short names, in selection order.
        gradeBandsDownloadView.setGradeBands(mGradeBands, canAnimate);
    }

    /**
     * Applies to every row that has a binding tag; disabled rows also get the muted text color.
     */
    private void setCheckboxesEnabled(boolean enabled) {
        for (int i = 0; i < vCheckboxContainer.getChildCount(); i++) {
            Object tag = vCheckboxContainer.getChildAt(i).getTag();
            if (tag instanceof CheckboxBinding) {
                CheckboxBinding b = (CheckboxBinding) tag;
                b.cbGradeBand.setEnabled(enabled);
                b.cbGradeBand.setTextColor(enabled ? textColorEnable : textColorDisable);
            }
        }
    }

    /**
     * With the budget full and nothing downloading, only ticked boxes stay enabled, so bands can
     * be removed but not added.
     */
    private void onAvailableStorageFilled() {
        if (isDownloading()) {
            return;
        }

        for (int i = 0; i < vCheckboxContainer.getChildCount(); i++) {
            Object tag = vCheckboxContainer.getChildAt(i).getTag();
            if (tag instanceof CheckboxBinding) {
                CheckboxBinding b = (CheckboxBinding) tag;
                setCheckboxDisableIfNotSelected(b.cbGradeBand);
            }
        }
    }

    private void setCheckboxDisableIfNotSelected(CheckBox checkBox) {
        if (!checkBox.isChecked()) {
            checkBox.setEnabled(false);
            checkBox.setTextColor(textColorDisable);
        } else {
            checkBox.setEnabled(true);
        }
    }

    /**
     * Enabled when at least one checkbox is ticked, reading the views rather than bandsToDownload.
     */
    private void updateDownloadButton() {
        boolean enabled = false;
        for (int i = 0; i < vCheckboxContainer.getChildCount(); i++) {
            Object tag = vCheckboxContainer.getChildAt(i).getTag();
            if (tag instanceof CheckboxBinding) {
                CheckboxBinding b = (CheckboxBinding) tag;
                enabled |= b.cbGradeBand.isChecked();
            }

        }
        btnDownload.setEnabled(enabled);
    }

    @Override
    public void onAnimationStart() {
        // Checkboxes stay locked until onAnimationEnd runs the storage checks.
        setCheckboxesEnabled(false);
    }

    @Override
    public void onAnimationEnd() {
        // Also called directly from onViewStateRestored to bring warning, capacity text and
        // download button in line with the restored selection.
        checkStorageWarning();

        setSelectedCapacityDesc(gradeBandsDownloadView.getAvailableSize());

        updateDownloadButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isShown is false if the view or any ancestor is hidden, so these flags record effective
        // visibility.
        outState.putBoolean(DOWNLOAD_SUCCESSFUL_VISIBILITY, tvDownloadSuccessful.isShown());
        outState.putBoolean(DOWNLOAD_BTN_VISIBILITY, btnDownload.isShown());
        outState.putSerializable(COMPLETED_BANDS, completedBands);
        outState.putBoolean(BANDS_DOWNLOAD_COMPLETED, bandsDownloadCompleted);
    }

    private void checkStorageWarning() {
        // A full view disables unticked boxes; otherwise all are re-enabled unless a download is
        // running.
        if (gradeBandsDownloadView.isFull()) {
            onAvailableStorageFilled();
        } else if (!isDownloading()) {
            setCheckboxesEnabled(true);
        }

        setCapacityWarningVisibility(gradeBandsDownloadView.isFull());
    }

    private void setCapacityWarningVisibility(boolean visible) {
        // The warning never shows while a download is running.
        tvCapacityWarning.setVisibility(visible && !isDownloading() ? View.VISIBLE : View.GONE);
    }

    private void setSelectedCapacityDesc(long size) {
        // Example: a size that FileMgr converts to 1.5 prints as "1.50 GB " in the default locale;
        // the bold span covers that prefix and the textbook span the rest.
        String sizeDesc = String.format(Locale.getDefault(), "%.2f GB ", FileMgr.getSpaceInGBytes(size));
        String text = sizeDesc + getString(R.string.settings_download_selected_capacity);
        Spannable desc = new SpannableStringBuilder(text);
        desc.setSpan(typefaceHelveticaBold, 0, sizeDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        desc.setSpan(typefaceTextbook, sizeDesc.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAvailableCapacity.setText(desc);
    }

    private void startDownloadGradeBands() {
        Logger.log(3, "free space on device before resource download {} ", FileMgr.getSpaceInMBytes(FileMgr.getFreeSpaceOnDevice()) + "");

        // On too little space only the error dialog shows; no task is created or registered.
        if (!FileStructure.isEnoughSpaceForTestDownload()) {
            showErrorDialog(com.evsara.mdt.system.Error.NotEnoughFreeSpaceOnDevice.getMsg());
            return;
        }

        // Registered with AsyncTasksMgr so a recreated fragment finds it in prepareView.
        downloadAsyncTask = new AsyncDownloadBands(bandsToDownload, this);
        downloadAsyncTask.execute();
        AsyncTasksMgr.getInstance().setDownloadBandsTask(downloadAsyncTask);
    }

    private void cancelDownloadGradeBands() {
        if (downloadAsyncTask != null) {
            // cancel(false) does not interrupt a running worker; the task is then detached and
            // dropped, so its later callbacks do not reach this fragment.
            downloadAsyncTask.cancel(false);
        }
        clearDownloadTask();
        completedBands.clear();
        bandsDownloadCompleted = false;
    }

    /**
     * Each terminal callback calls this first, so isDownloading is false for the UI updates that
     * follow.
     */
    private void clearDownloadTask() {
        if (downloadAsyncTask != null) {
            downloadAsyncTask.setListener(null);
        }

        downloadAsyncTask = null;
        AsyncTasksMgr.getInstance().setDownloadBandsTask(null);
    }

    @Override
    public void onAsyncDownloadBandsStarted() {
        // setDownloadInProgress(true) reads the task's bands, so downloadAsyncTask must already be
        // set when this callback runs.
        setMainProgressVisible(true);
        setDownloadInProgress(true);

        setNoNetworkMsgVisible(false);
        tvDownloadSuccessful.setVisibility(View.GONE);

        setCapacityWarningVisibility(false);
    }

    @Override
    public void onAsyncDownloadBandsSuccess() {
        clearDownloadTask();

        // The success text and locked checkboxes apply only if the cancel button still shows,
        // meaning the in-progress layout was active.
        if (btnCancelDownload.getVisibility() == View.VISIBLE) {
            tvDownloadSuccessful.setVisibility(View.VISIBLE);
            setCheckboxesEnabled(false);
        }
        setMainProgressVisible(false);

        setToolbarButtonsEnabled(true);

        btnCancelDownload.setVisibility(View.GONE);
        // Keeps setNoNetworkMsgVisible from showing the capacity warning after success.
        bandsDownloadCompleted = true;
    }

    @Override
    public void onAsyncDownloadBandsFailed(Exception exception) {
        Log.e(TAG, "Download grade bands failed", exception);

        clearDownloadTask();

        setMainProgressVisible(false);
        setDownloadInProgress(false);

        // Out-of-disk failures get a fixed message; other exceptions are turned into text by
        // ErrorMessageFactory with the download-failed string.
        if (exception instanceof OutOfDiskSpaceException) {
            showErrorDialog(getString(R.string.init_error_not_enough_free_space));
        } else {
            showErrorDialog(ErrorMessageFactory.create(exception, R.string.settings_download_failed, getContext()));
        }
    }

    @Override
    public void onNoNetwork() {
        // Ends like a failure, but shows the no-network message instead of a dialog; the
        // overridden setNoNetworkMsgVisible also hides the capacity warning.
        clearDownloadTask();

        setMainProgressVisible(false);
        setDownloadInProgress(false);

        setNoNetworkMsgVisible(true);
    }

    @Override
    public void onAsyncDownloadBandsCancelled() {
        clearDownloadTask();

        setMainProgressVisible(false);
        setDownloadInProgress(false);
    }

    @Override
    public void onAsyncDownloadBandsUpdateProgress(final Level band, final int grade, final int progress, final int total) {
        // Posted to the UI thread; the inner getActivity check skips the update if the fragment
        // detached before the post ran.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    updateBandProgress(band, grade, progress, total);
                }
            }
        });
    }

    @Override
    public void onAsyncDownloadBandSuccess(final Level band, final int grade) {
        // Same posting and detach check as the progress callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    setDownloadComplete(band, grade);
                }
            }
        });
    }

    /**
     * In progress: replaces the selection with the task's bands and adds one row per band in task
     * order, so a grade index from the task addresses the matching row. Idle: removes all rows and
     * restores the download button and storage checks.
     */
    private void setDownloadInProgress(boolean inProgress) {
        if (inProgress) {
            setCapacityWarningVisibility(false);

            btnDownload.setVisibility(View.GONE);
            btnCancelDownload.setVisibility(View.VISIBLE);

            setCheckboxesEnabled(false);
            setToolbarButtonsEnabled(false);

            llDownloadGradeBandsProgress.removeAllViews();

            // Needs a non-null downloadAsyncTask; only the in-progress branch reads it.
            bandsToDownload = downloadAsyncTask.getBands();
            for (Level band : bandsToDownload) {
                addGradeBandProgress(band);
            }
        } else {
            btnCancelDownload.setVisibility(View.GONE);

            btnDownload.setVisibility(View.VISIBLE);

            checkStorageWarning();

            setToolbarButtonsEnabled(true);

            llDownloadGradeBandsProgress.removeAllViews();
        }
    }

    private void addGradeBandProgress(Level band) {
        // A null band leaves the layout's default text, as used when rows are rebuilt from saved
        // completed bands.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.download_grade_band, llDownloadGradeBandsProgress, false);

        TextView tvDownloadGrade = root.findViewById(R.id.tvDownloadProgressGrade);

        tvDownloadGrade.setTypeface(FontCache.getInstance().get("TextbookItalic"));
        if (band != null) {
            // Starts at 0 of 0 until the first progress callback.
            tvDownloadGrade.setText(gradeBandNames.get(band.getId()) + ", " + getString(R.string.downloading_progress, 0, 0));
        }

        llDownloadGradeBandsProgress.addView(root);
    }

    private void updateBandProgress(Level band, int grade, int currentItem, int totalItems) {
        if (band == null) {
            return;
        }
        updateProgress(grade, gradeBandNames.get(band.getId()) + ", " + getString(R.string.downloading_progress, currentItem, totalItems), currentItem, totalItems);
    }

    private void setDownloadComplete(Level band, int grade) {
        // Also records the name under its grade in completedBands, which is saved in the bundle.
        String name = gradeBandNames.get(band.getId());
        updateProgress(grade, name + ", " + getString(R.string.settings_download_download_complete), 100, 100);

        completedBands.put(grade, name);
    }

    private void restoreCompletedBandsViews(TreeMap<Integer, String> completedBands) {
        for (Entry<Integer, String> entry : completedBands.entrySet()) {
            addGradeBandProgress(null);
            String downLoadCompletedText = entry.getValue() + ", " + getString(R.string.settings_download_download_complete);
            updateProgress(entry.getKey(), downLoadCompletedText, 100, 100);
        }
    }

    private void updateProgress(int grade, String text, int currentItem, int totalItems) {
        // Rows are addressed by grade as a child index; an index with no row is only logged.
        // Callers marking completion pass 100 of 100 so the bar shows full.
        View root = llDownloadGradeBandsProgress.getChildAt(grade);

        if (root == null) {
            Log.e(TAG, "Could not find view for " + grade);
            return;
        }

        TextView tvDownloadGrade = root.findViewById(R.id.tvDownloadProgressGrade);
        tvDownloadGrade.setText(text);

        ProgressBar pbDownloadGrade = root.findViewById(R.id.pbDownloadProgressGrade);
        pbDownloadGrade.setMax(totalItems);
        pbDownloadGrade.setProgress(currentItem);
    }

    private void setMainProgressVisible(boolean visible) {
        vProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    @Nullable
    protected void onBackButtonClicked() {
        // Cancels and detaches any download before leaving the screen.
        cancelDownloadGradeBands();

        super.onBackButtonClicked();

        overrideOutAnimation();
    }

    private void showErrorDialog(String error) {
        // commitAllowingStateLoss lets the dialog be added even after state was saved, such as
        // when a failure arrives while the screen is stopped; such a dialog can be lost on
        // recreation.
        getFragmentManager().beginTransaction()
                .add(OkDialogFragment.newInstance(R.string.error, error, ERROR_DIALOG, getId()), ERROR_DIALOG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onOkButtonClick(String action) {
        //no-op
    }

    @Override
    protected boolean isDownloading() {
        // A task that is still PENDING or already FINISHED counts as not downloading.
        return downloadAsyncTask != null && downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    protected void setNoNetworkMsgVisible(boolean visible) {
        // Showing the no-network message hides the capacity warning; hiding it brings the warning
        // back only when idle and before a completed download.
        if (visible) {
            setCapacityWarningVisibility(false);
        } else if (!isDownloading() && !bandsDownloadCompleted) {
            setCapacityWarningVisibility(gradeBandsDownloadView.isFull());
        }

        super.setNoNetworkMsgVisible(visible);
    }

    @Override
    public boolean onStorageChange(StorageLocationChangedEvent event) {
        // Changing storage location cancels a running download through the cancel button's path,
        // but only while that button is enabled.
        if (isDownloading() && btnCancelDownload.isEnabled()) {
            onCancelDownloadClicked();
        }

        return super.onStorageChange(event);
    }

    /**
     * Holds one row's level and views; stored as the row tag, and its view fields are filled by
     * ButterKnife.bind in prepareView.
     */
    public class CheckboxBinding {
        private final Level level;
        @BindView(R.id.llGradeBand)
        ViewGroup llGradeBand;
        @BindView(R.id.cbGradeBand)
        CheckBox cbGradeBand;

        public CheckboxBinding(Level level) {
            this.level = level;
        }
    }
}
