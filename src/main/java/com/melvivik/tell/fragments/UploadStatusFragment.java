/*
 * Lists upload states taken from the test manager, sorted, and keeps the list current while
 * uploads run. prepareView registers the fragment as status delegate of the upload manager, builds
 * the adapter marked with the current PIN and centres the title. onViewCreated fills the list
 * once. Each updateUploadStatusForPins callback is moved onto the list view's UI thread, where it
 * updates the marked PIN and then reloads and re-sorts the data. onDestroyView unregisters the
 * delegate.
 */
package com.melvivik.tell.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.adapters.UploadStatusAdapter;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.UploadState;
import com.evsara.mdt.utils.UploadStatusDelegate;
import com.evsara.mdt.utils.UploadStatusMgr;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment that shows the status of uploads
 */
public class UploadStatusFragment extends AbstractFragment implements UploadStatusDelegate {
    public static final String TAG = "UploadStatusFragment";

    @BindView(R.id.lvUploads)
    protected ListView lvUploads;

    private TELLTestMgr tellTestMgr;
    private UploadStatusMgr uploadStatusMgr;
    private UploadStatusAdapter uploadStatusAdapter;

    public static UploadStatusFragment newInstance() {
        return new UploadStatusFragment();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_upload_status;
    }

    @Override
    public void prepareView(View rootView, Bundle bundle) {
        setTitle(R.string.upload_status);

        tellTestMgr = TELLTestMgr.getInstance();
        uploadStatusMgr = NetworkMgr.getInstance().getUploadStatusMgr();
        // Cleared again in onDestroyView, so status callbacks reach only a live view.
        uploadStatusMgr.setStatusDelegate(this);

        uploadStatusAdapter = new UploadStatusAdapter(getActivity());
        // Marks the PIN uploading now; later status callbacks replace it.
        uploadStatusAdapter.setCurrentlyUploadingPin(tellTestMgr.getCurrentPin());
        lvUploads.setAdapter(uploadStatusAdapter);

        setBackVisible(false);

        // New params replace the title's existing ones, dropping any rules from the layout, so the
        // title sits centred in its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvTitle.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // uploadStatusMgr is set in prepareView, so this relies on prepareView having run for this
        // view.
        uploadStatusMgr.setStatusDelegate(null);
    }

    // Pending uploads first, complete uploads last, same status ordered by start date
    private Comparator<UploadState> uploadStatesComparator = new Comparator<UploadState>() {
        @Override
        public int compare(UploadState uploadState1, UploadState uploadState2) {
            // Example: PENDING against COMPLETE returns -1, and TEST_UNFINISHED against COMPLETE
            // also returns -1 at the last branch, so that status lands between the two. The same
            // status sorts by start date, earliest first, and two different statuses that are
            // neither PENDING nor COMPLETE compare equal.
            if (uploadState1.getUploadStatus() == uploadState2.getUploadStatus()) {
                return uploadState1.getStartDate().compareTo(uploadState2.getStartDate());
            } else if (uploadState1.getUploadStatus() == UploadState.UploadStatus.PENDING) {
                return -1;
            } else if (uploadState2.getUploadStatus() == UploadState.UploadStatus.PENDING) {
                return 1;
            } else if (uploadState1.getUploadStatus() == UploadState.UploadStatus.COMPLETE) {
                return 1;
            } else if (uploadState2.getUploadStatus() == UploadState.UploadStatus.COMPLETE) {
                return -1;
            }
            return 0;
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs uploadStatusAdapter from prepareView to exist already.
        updateUploadData();
    }

    @Override
    public void updateUploadStatusForPins(final String currentPin) {
        // View.post runs the update on the UI thread, where adapter changes and
        // notifyDataSetChanged belong. The PIN is set before reloading, so the rows draw with the
        // new mark.
        lvUploads.post(new Runnable() {
            @Override
            public void run() {
                uploadStatusAdapter.setCurrentlyUploadingPin(currentPin);
                updateUploadData();
            }
        });
    }

    private void updateUploadData() {
        uploadStatusAdapter.setUploads(getUploadData());
        uploadStatusAdapter.notifyDataSetChanged();
    }

    private List<UploadState> getUploadData() {
        List<UploadState> uploads = TELLTestMgr.getInstance().getUploadStatusInfo("");
        // Sorts the returned list in place before the adapter gets it.
        Collections.sort(uploads, uploadStatesComparator);
        return uploads;
    }
}
