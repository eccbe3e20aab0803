/*
 * Supplies list rows describing recorded tests and their upload progress: a formatted PIN, test
 * code, start and end times, and a status label, icon and text colour. getView reuses rows through
 * a holder kept in the row's tag and fills in the texts, then styleRowBasedOnStatus applies the
 * status-specific look. Callers supply data through setUploads and setCurrentlyUploadingPin.
 * Neither method notifies observers, so rows change only when the list is next refreshed.
 */
package com.melvivik.tell.components.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivik.tell.R;
import com.melvivik.tell.utils.FontCache;
import com.evsara.mdt.test.UploadState;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UploadStatusAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The context is held weakly so the adapter does not keep it alive; get() yields null once the
     * context has been collected.
     */
    private final WeakReference<Context> context;

    private List<UploadState> uploads = Collections.emptyList();
    private String currentlyUploadingPin;
    /**
     * The pattern gives month-day-year with 12-hour time and an am/pm marker in the default
     * locale. formatDate upper-cases the output, so the marker reads in capitals.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy h:mm a");

    /**
     * Keeps a row's six views so a recycled row skips the findViewById lookups.
     */
    private static class UploadStatusViewHolder {
        TextView tvTellId;
        TextView tvTestCode;
        TextView tvTestStart;
        TextView tvTestEnd;
        TextView tvUploadStatus;
        ImageView ivUploadStatus;

        private UploadStatusViewHolder() {}
    }

    public UploadStatusAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = new WeakReference<>(context);
    }

    @Override
    public int getCount() {
        return uploads.size();
    }

    @Override
    public UploadState getItem(int position) {
        return uploads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return uploads.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadStatusViewHolder holder = null;
        // Only a new row is inflated and searched. A recycled row gets its holder back from the
        // tag set here.
        if (convertView == null) {
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.row_upload_status, parent, false);
            convertView = binding.getRoot();
            holder = new UploadStatusViewHolder();
            holder.tvTellId = (TextView) convertView.findViewById(R.id.tvTellId);
            holder.tvTestCode = (TextView) convertView.findViewById(R.id.tvTestCode);
            holder.tvTestStart = (TextView) convertView.findViewById(R.id.tvTestStart);
            holder.tvTestEnd = (TextView) convertView.findViewById(R.id.tvTestEnd);
            holder.tvUploadStatus = (TextView) convertView.findViewById(R.id.tvUploadStatus);
            holder.ivUploadStatus = (ImageView) convertView.findViewById(R.id.ivUploadStatus);
            convertView.setTag(holder);
        } else {
            holder = (UploadStatusViewHolder) convertView.getTag();
        }

        UploadState upload = getItem(position);

        // An unfinished test masks most of its PIN and shows no end time.
        boolean isUnfinished = UploadState.UploadStatus.TEST_UNFINISHED == upload.getUploadStatus();

        holder.tvTellId.setText(formatID(upload.getPin(), isUnfinished));
        holder.tvTestCode.setText(formatID(upload.getTestCode(), false));
        Date startDate = upload.getStartDate();
        holder.tvTestStart.setText(formatDate(startDate));
        Date endDate = upload.getEndDate();
        if (isUnfinished) {
            holder.tvTestEnd.setText("...");
        } else {
            holder.tvTestEnd.setText(formatDate(endDate));
        }

        // Each case in the switch sets the label, font and icon, because a recycled row still
        // carries the previous row's values.
        styleRowBasedOnStatus(holder, upload);
        
        return convertView;
    }

    private String formatDate(Date date) {
        if (date == null) return "";

        return sdf.format(date).toUpperCase();
    }

    private String formatID(String id, boolean isUnfinished) {
        // A null id stays null, and any id that is not exactly 8 characters is returned unchanged.
        // An 8-character id is split 3-2-3: for example, 12345678 becomes 123-45-678, or
        // XXX-X5-678 when the test is unfinished, which hides the first four characters.
        if (id == null) return null;

        if (id.length() != 8) return id;

        String result = "";

        if (isUnfinished) {
            result += "XXX-X";
            result += id.charAt(4);
            result +="-";
            result += id.substring(5, 8);
        } else {
            result += id.substring(0, 3);
            result += "-";
            result += id.substring(3, 5);
            result +="-";
            result += id.substring(5, 8);
        }

        return result;
    }

    private void styleRowBasedOnStatus(UploadStatusViewHolder holder, UploadState upload) {
        // Black remains only when the status matches none of the three cases. In that case the
        // label, font and icon keep whatever the recycled row had.
        int color = Color.BLACK;
        switch (upload.getUploadStatus()) {
            case PENDING:
                color = ContextCompat.getColor(context.get(), R.color.upload_pending);
                holder.tvUploadStatus.setText(R.string.upload_status_pending);
                holder.tvUploadStatus.setTypeface(FontCache.getInstance().get("Textbook"));
                // The icon appears only on the pending row whose PIN equals currentlyUploadingPin;
                // a row with a null PIN never shows it.
                if (upload.getPin() != null && upload.getPin().equals(currentlyUploadingPin)) {
                    holder.ivUploadStatus.setVisibility(View.VISIBLE);
                } else {
                    // recycled rows may still show the indicator of another upload
                    holder.ivUploadStatus.setVisibility(View.INVISIBLE);
                }
                break;
            case TEST_UNFINISHED:
                color = ContextCompat.getColor(context.get(), R.color.upload_error);
                holder.ivUploadStatus.setVisibility(View.INVISIBLE);
                holder.tvUploadStatus.setText(R.string.upload_status_test_unfinished);
                holder.tvUploadStatus.setTypeface(FontCache.getInstance().get("TextbookItalic"));
                break;
            case COMPLETE:
                color = ContextCompat.getColor(context.get(), R.color.upload_normal);
                holder.ivUploadStatus.setVisibility(View.INVISIBLE);
                holder.tvUploadStatus.setText(R.string.upload_status_complete);
                holder.tvUploadStatus.setTypeface(FontCache.getInstance().get("Textbook"));
                break;
        }

        // Every text in the row takes the status colour.
        holder.tvTellId.setTextColor(color);
        holder.tvTestCode.setTextColor(color);
        holder.tvTestStart.setTextColor(color);
        holder.tvTestEnd.setTextColor(color);
        holder.tvUploadStatus.setTextColor(color);
    }

    public void setUploads(List<UploadState> uploads) {
        // The list is kept by reference and the view is not notified, so the caller refreshes the
        // list view after setting it.
        this.uploads = uploads;
    }

    public void setCurrentlyUploadingPin(String currentlyUploadingPin) {
        this.currentlyUploadingPin = currentlyUploadingPin;
    }
}
