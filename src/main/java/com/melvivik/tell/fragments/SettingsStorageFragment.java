/*
 * Lets the user choose how much device storage the downloaded grade-band resource cache may use,
 * then resizes the cache in the background. When the view is created, it derives a range in GB
 * from band and variant sizes, the configured default cache size, free space and the current cache
 * size. It then places the slider where the current cache sits within that range. Each slider move
 * maps progress back to GB, rewrites the two styled captions and updates how many band circles are
 * shown. Save starts a StorageResizeTask and registers it with AsyncTasksMgr, so a recreated
 * fragment can reattach to it and replay its status. The task callbacks drive the progress dialog,
 * the Save button and closing the activity.
 */
package com.melvivik.tell.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.melvivik.tell.R;
import com.melvivik.tell.components.CustomTypefaceSpan;
import com.melvivik.tell.components.GradeBandsCirclesView;
import com.melvivik.tell.components.asynctasks.AsyncTasksMgr;
import com.melvivik.tell.components.asynctasks.StorageResizeTask;
import com.melvivik.tell.components.asynctasks.TELLAsyncTask;
import com.melvivik.tell.event.StorageLocationChangedEvent;
import com.melvivik.tell.test.TELLBandResourceMgr;
import com.melvivik.tell.utils.FontCache;
import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsStorageFragment extends AbstractFragment implements TELLAsyncTask.TELLAsyncTaskListener<Void> {

    public static final String TAG = SettingsStorageFragment.class.getSimpleName();

    /**
     * Bundle keys for the computed range; they are read back only when a resize task is still
     * running.
     */
    private static final String STATE_MIN_CACHE_KEY = "STATE_minCache_KEY";
    private static final String STATE_MAX_CACHE_KEY = "STATE_maxCache_KEY";

    /**
     * Slider resolution: progress 0 stands for minCache and 10000 for maxCache.
     */
    public static final int MAX_SLIDER_PROGRESS = 10000;
    /**
     * Bounds of the selectable cache size in GB, set in onViewCreated.
     */
    private double minCache, maxCache;

    @BindView(R.id.sbSlider)
    SeekBar sbStorageSlider;
    @BindView(R.id.tvSelectedCapacity1)
    TextView tvSelectedCapacity1;
    @BindView(R.id.tvSelectedCapacity2)
    TextView tvSelectedCapacity2;
    @BindView(R.id.brandCircles)
    GradeBandsCirclesView brandCircles;

    @BindView(R.id.btnSave)
    Button btnSave;

    /**
     * Font spans shared by both captions: bold for the numbers, the other font for the surrounding
     * text.
     */
    private CustomTypefaceSpan typefaceHelveticaBold;
    private CustomTypefaceSpan typefaceTextbook;

    private List<Float> gradeBandSizes = Collections.emptyList();
    /**
     * The running resize task, either started here or taken from AsyncTasksMgr; null when none is
     * known.
     */
    private StorageResizeTask storageResizeTask;

    private int numberOfBands;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings_storage;
    }

    public static Fragment newInstance() {
        return new SettingsStorageFragment();
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        numberOfBands = TELLBandResourceMgr.getNumberOfBands();

        // Progress changes made by the user and by setProgress both reach this listener, which
        // ignores fromUser.
        sbStorageSlider.setOnSeekBarChangeListener(onStorageChangeListener);
        sbStorageSlider.setMax(MAX_SLIDER_PROGRESS);

        brandCircles.setCountOfBands(numberOfBands);
        calculateGradeBandSizes();
        Typeface typefaceHelveticaBoldStyle = FontCache.getInstance().get("HelveticaBold");
        typefaceHelveticaBold = new CustomTypefaceSpan("", typefaceHelveticaBoldStyle);
        Typeface typefaceTextbookStyle = FontCache.getInstance().get("Textbook");
        typefaceTextbook = new CustomTypefaceSpan("", typefaceTextbookStyle);

        // Picks up a resize task left running by an earlier instance of this screen, so that
        // onViewStateRestored can route its callbacks here.
        if (storageResizeTask == null) {
            storageResizeTask = AsyncTasksMgr.getInstance().getExistingStorageResizeTask();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.settings_storage_title);

        // The saved range is reused only while a resize is in progress; otherwise it is recomputed
        // from the current disk and cache state.
        if (savedInstanceState != null && storageResizeTask != null) {
            minCache = savedInstanceState.getDouble(STATE_MIN_CACHE_KEY);
            maxCache = savedInstanceState.getDouble(STATE_MAX_CACHE_KEY);
        } else {

            // Free space minus the configured safety buffer, never below zero.
            double freeSpaceGb = FileMgr.getSpaceInGBytes(SettingsStorageFragment.getFreeSpaceOnDeviceWithSafetyBuffer());

            MinMaxSize minMaxSize = getMinAndMaxSizeOfAllBands();
            GradeBandVariants.Size minBandsSize = minMaxSize.minSize;
            GradeBandVariants.Size maxBandsSize = minMaxSize.maxSize;

            float maxBandSizeGb = (float)maxBandsSize.getSizeClear() / (1024*1024*1024);
            float minBandSizeGb = (float)minBandsSize.getSizeClear() / (1024*1024*1024);

            // The default cache size is parsed as a byte count, so a non-numeric value throws
            // NumberFormatException. The minimum is the larger of the smallest band and this
            // default.
            float cacheSizeDefaultGb = (float)Long.parseLong(AppConfig.getInstance().getCacheDefaultSize()) / (1024*1024*1024);
            minCache = Math.max(minBandSizeGb, cacheSizeDefaultGb);

            long resourceCacheSize = com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().getResourceCacheSize();
            double resourceCacheSizeInGBytes = FileMgr.getSpaceInGBytes(resourceCacheSize);

            // The cache may grow into what is free plus what the current cache already occupies.
            // The maximum is the smaller of that total and the size of the variant that holds all
            // sized bands.
            double maxCacheFreeSpaceGb = freeSpaceGb + resourceCacheSizeInGBytes;
            this.maxCache = maxBandSizeGb <= maxCacheFreeSpaceGb ? maxBandSizeGb : maxCacheFreeSpaceGb;

            // When even the minimum doesn't fit, the range collapses to a single value and the
            // slider is pinned at its end.
            if (this.minCache > this.maxCache ) {

                // can't continue - there is not enough free space on device to allow to download any resource
                this.minCache = this.maxCache;

                sbStorageSlider.setProgress(MAX_SLIDER_PROGRESS);

                Logger.log(4, "Storage minimum cache bigger than free space!");

            } else {
                // Example: min 1 GB, max 5 GB and a current cache of 2 GB give (2-1)/(5-1) = 0.25,
                // which becomes progress 2500.
                double minCacheToCurrentResourceCacheProportion = (resourceCacheSizeInGBytes - this.minCache) / (this.maxCache - this.minCache);
                sbStorageSlider.setProgress ((int) (minCacheToCurrentResourceCacheProportion * (double) MAX_SLIDER_PROGRESS));
            }

            // Written after setProgress, so the first caption shows the actual current cache size
            // rather than the value derived back from the slider.
            setSelectedCapacityDesc(resourceCacheSizeInGBytes);
        }
    }

    /**
     * Pairs the smallest single band size with the size of the variant that covers every sized
     * band.
     */
    private class MinMaxSize {
        final GradeBandVariants.Size minSize, maxSize;

        MinMaxSize(GradeBandVariants.Size min, GradeBandVariants.Size max) {
            minSize = min;
            maxSize = max;
        }
    }

    /**
     * Min is the smallest size among the levels that have one, and it is null if none has a size.
     * Max is the size of the variant whose id set equals exactly the ids of those levels, and it
     * is null when no variant matches.
     */
    private MinMaxSize getMinAndMaxSizeOfAllBands() {

        List<GradeBandVariants.VariantElem> variants = GradeBandsLevels.getInstance(getContext()).getVariants();
        List<GradeBandVariants.Level> bands = GradeBandsLevels.getInstance(getContext()).getGradeBands();

        Set<String> bandsIds = new HashSet<>();
        GradeBandVariants.Size minSize = null;
        for (GradeBandVariants.Level l: bands) {
            if (l.getSize() != null) {
                bandsIds.add(l.getId());
                if (minSize == null) {
                    minSize = l.getSize();
                } else if (l.getSize().getSizeClear() < minSize.getSizeClear()) {
                    minSize = l.getSize();
                }
            }
        }

        // The map is keyed by each variant's id set, and sets compare by content, so the lookup
        // matches regardless of order. A later variant with an equal set replaces an earlier one.
        Map<Set<String>, GradeBandVariants.Size> sizes = new HashMap<>();
        for (GradeBandVariants.VariantElem variant: variants) {
            sizes.put(variant.getVariant(), variant.getVariantSize());
        }

        GradeBandVariants.Size maxSize = sizes.get(bandsIds);

        return new MinMaxSize(minSize, maxSize);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Routes the callbacks of a surviving task to this instance and asks the task to repeat
        // its current status, so the progress dialog and button state come back.
        if (storageResizeTask != null) {
            storageResizeTask.setListener(this);
            storageResizeTask.resendStatus();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putDouble(STATE_MIN_CACHE_KEY, minCache);
        savedInstanceState.putDouble(STATE_MAX_CACHE_KEY, maxCache);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached so the task doesn't call back into a view that no longer exists;
        // onViewStateRestored attaches it again.
        if (storageResizeTask != null)
            storageResizeTask.setListener(null);
    }

    /**
     * Linear map from progress to GB. Example: min 1, max 5 and progress 5000 give 1 +
     * 4*5000/10000 = 3.0.
     */
    private double getSelectedCapacity(int progress) {
        double diff = maxCache - minCache;
        return minCache + (diff * progress) / MAX_SLIDER_PROGRESS;
    }

    /**
     * The first caption is the chosen size in bold followed by a label. The second caption puts
     * maxCache in bold between two labels. Span ranges come from the lengths of the concatenated
     * pieces, so they stay aligned if any piece changes.
     */
    private void setSelectedCapacityDesc(double capacity) {

        String selectedCapacity1 = String.format("%.2f GB ", capacity);
        String selected1 = getString(R.string.settings_storage_selected_capacity_1);
        String selectedCapacity2 = getString(R.string.settings_storage_selected_capacity_2);
        String recommendedCapacity = String.format(" %.2f GB", maxCache);
        String selectedCapacity3 = getString(R.string.settings_storage_selected_capacity_3);

        String selectedCapacity1Str = selectedCapacity1 + selected1;
        Spannable selected1Span = new SpannableStringBuilder(selectedCapacity1Str);
        selected1Span.setSpan(typefaceHelveticaBold, 0, selectedCapacity1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selected1Span.setSpan(typefaceTextbook, selectedCapacity1.length(), selectedCapacity1Str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSelectedCapacity1.setText(selected1Span);

        String selectedCapacity2Str = selectedCapacity2 + recommendedCapacity + selectedCapacity3;
        Spannable selected2Span = new SpannableStringBuilder(selectedCapacity2Str);
        selected2Span.setSpan(typefaceTextbook, 0, selectedCapacity2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selected2Span.setSpan(typefaceHelveticaBold, selectedCapacity2.length(), selectedCapacity2.length() + recommendedCapacity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selected2Span.setSpan(typefaceTextbook, selectedCapacity2.length() + recommendedCapacity.length(), selectedCapacity2Str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSelectedCapacity2.setText(selected2Span);
    }

    /**
     * Per-band sizes from TELLBandResourceMgr, stored largest first.
     */
    private void calculateGradeBandSizes() {

        gradeBandSizes = new ArrayList<>();
        for (int gradeNo = 0; gradeNo < numberOfBands; gradeNo++) {
            gradeBandSizes.add(TELLBandResourceMgr.getInstance().getBandSize(gradeNo));
        }
        Collections.sort(gradeBandSizes, Collections.reverseOrder());
    }

    /**
     * For each band count from 1 up to the largest variant, takes the biggest variant with exactly
     * that many bands and converts it to GB, which gives the thresholds for the circle count. The
     * variant list must not be empty and every count in that range needs at least one variant, or
     * get() throws.
     */
    private float calculateGradeBandCircles(double selectedCapacity) {

        List<GradeBandVariants.VariantElem> variants = GradeBandsLevels.getInstance(getContext()).getVariants();
        Map<Set<String>, GradeBandVariants.Size> sizes = new HashMap<>();
        for (GradeBandVariants.VariantElem variant: variants) {
            sizes.put(variant.getVariant(), variant.getVariantSize());
        }

        List<Float> _gradeBandSizes = new ArrayList<>();

        Integer variantsMaxSize = Stream.of(variants)
                                        .map(v -> v.getVariant().size())
                                        .max(Integer::compare).get();

        for (int i = 1; i <= variantsMaxSize; i++) {

            int ii = i;
            GradeBandVariants.Size size = Stream.of(Stream.of(variants).filter(v -> v.getVariant().size() == ii).collect(Collectors.toList()))
                                                .map(GradeBandVariants.VariantElem::getVariantSize)
                                                .max((size1, size2) -> Long.compare(size1.getSizeClear(), size2.getSizeClear()))
                                                .get();

            float fSizeGb = (float) size.getSizeClear() / (1024 * 1024 * 1024);
            _gradeBandSizes.add(fSizeGb);
        }

        return calculateGradeBandCircles(selectedCapacity, _gradeBandSizes);
    }

    /**
     * Each threshold adds half a circle once the selection reaches the midpoint between the
     * previous and the current threshold. It adds another half once the selection reaches the
     * threshold itself, and the first miss stops the loop. Example with [2, 5, 9] GB: 6 GB reaches
     * 1, 2, 3.5 and 5 but not 7, giving 2.0; 7.5 GB also reaches 7, giving 2.5.
     */
    private float calculateGradeBandCircles(double selectedCapacity, List<Float> _gradeBandSizes)
    {
        float numberOfCircles = 0;
        float previousBandSize = 0;
        for (float currentBandSize : _gradeBandSizes) {
            // Default behaviour: nucleus of band as a center, half current and half next band
            float bandCenter = currentBandSize - (currentBandSize - previousBandSize) / 2;
            // If I select up to change band, lets round up
            if (selectedCapacity < bandCenter) {
                break;
            } else {
                numberOfCircles += 0.5f;
            }

            if (selectedCapacity < currentBandSize) {
                break;
            } else {
                numberOfCircles += 0.5f;
            }
            previousBandSize = currentBandSize;
        }

        return numberOfCircles;
    }

    private SeekBar.OnSeekBarChangeListener onStorageChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Uses the same conversion as Save, so the captions match the size that would be
            // requested.
            double selectedCapacity = getSelectedCapacity(progress);
            setSelectedCapacityDesc(selectedCapacity);

            float numberOfBands = calculateGradeBandCircles(selectedCapacity);
            brandCircles.setCountOfVisibleBands(numberOfBands);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Example: 10 GB free with a 1 GB buffer gives 9 GB; a buffer equal to or larger than the free
     * space gives 0.
     */
    private static long getFreeSpaceOnDeviceWithSafetyBuffer() {

        long retval = 0l;
        long freeSpaceOnDeviceBytes = FileMgr.getFreeSpaceOnDevice();
        long safetySpaceBufferOnDeviceBytes = AppConfig.getInstance().getSafetySpaceBufferOnDevice();
        if (freeSpaceOnDeviceBytes > safetySpaceBufferOnDeviceBytes)
        {
            retval = freeSpaceOnDeviceBytes - safetySpaceBufferOnDeviceBytes;
        }

        return retval;
    }

    @OnClick(R.id.btnSave)
    public void onSaveClicked() {
        startAsyncResizeResourceCache();
    }

    private void startAsyncResizeResourceCache() {

        // A click that arrives while the fragment is closing is dropped instead of starting a
        // task.
        if (isEnding()) {
            Logger.log(4, "ignoring requested start cache size change after closing fragment {}", this);
            return;
        }

        double selectedCapacity = getSelectedCapacity(sbStorageSlider.getProgress());
        // Converts GB back to bytes; for example, 2.5 GB becomes 2684354560.
        long space = (long) (selectedCapacity * 1024 * 1024 * 1024);

        storageResizeTask = new StorageResizeTask( space, this);
        storageResizeTask.execute();
        // Registering the task lets a recreated fragment find it in prepareView.
        AsyncTasksMgr.getInstance().setStorageResizeTask(storageResizeTask);
    }

    /**
     * Called from every terminal callback, so no later instance reattaches to a finished task.
     */
    private void clearAsyncResizeTask() {
        storageResizeTask = null;
        AsyncTasksMgr.getInstance().setStorageResizeTask(null);
    }

    @Override
    public void onAsyncTaskStarted() {
        showProgress(getString(R.string.msg_long_wait), getString(R.string.msg_long_wait_details));
        // Disabled so that a second resize can't be started while one is running.
        btnSave.setEnabled(false);
    }

    @Override
    public void onAsyncTaskCanceled() {
        clearAsyncResizeTask();
        dismissProgress();
        btnSave.setEnabled(true);
    }

    @Override
    public void onAsyncTaskSuccess(Void result) {
        clearAsyncResizeTask();
        dismissProgress();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Success closes the whole activity; getActivity() returns null once the fragment is
            // detached.
            activity.finish();
        }
    }

    @Override
    public void onAsyncTaskFailed(Exception e) {
        clearAsyncResizeTask();
        dismissProgress();
        btnSave.setEnabled(true);
        Log.e(TAG, "Resizing resource size failed", e);
        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
    }

    @Nullable
    @Override
    protected void onBackButtonClicked() {
        super.onBackButtonClicked();
        overrideOutAnimation();
    }

    @Override
    public boolean onStorageChange(StorageLocationChangedEvent event) {

        if (storageResizeTask != null) {
            // A change of storage location cancels any pending resize before the base class
            // handles the event.
            storageResizeTask.cancel(false);
        }

        return super.onStorageChange(event);
    }
}
