/*
 * Shows numbered grade tests as RecyclerView rows, each a button carrying the test number beside
 * its description, and reports button presses to a GradeTestClickListener. onBindViewHolder stores
 * the row's position in the button tag and attaches one shared OnClickListener, which reads that
 * tag back to look up the GradeTest handed to the listener.
 */
package com.melvivik.tell.components.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvivik.tell.R;

import java.util.Collections;
import java.util.List;

public class GradeTestAdapter extends RecyclerView.Adapter<GradeTestAdapter.TaskViewHolder> {
    /**
     * The constructor replaces this default with the caller's list as is, without copying it, so
     * later changes to that list show up in getItemCount and getItem. A null list would make
     * getItemCount throw.
     */
    private List<GradeTest> tasks = Collections.emptyList();
    private final LayoutInflater inflater;
    private GradeTestClickListener taskClickListener;

    private View.OnClickListener onTaskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener set, presses are ignored.
            if (taskClickListener != null) {
                // The tag holds the position from this row's last bind, so it is only as current
                // as that bind.
                int position = (int) view.getTag();
                taskClickListener.onGradeTestClicked(getItem(position));
            }
        }
    };

    public GradeTestAdapter(Context context,
                                 List<GradeTest> tasks,
                                 GradeTestClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.tasks = tasks;
        this.taskClickListener = clickListener;
    }

    private GradeTest getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding holder = DataBindingUtil.inflate(inflater, R.layout.grade_item, parent, false);
        return new TaskViewHolder(holder.getRoot());
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        GradeTest gradeTest = getItem(position);
        // The int is turned into a String because setText with an int would be taken as a string
        // resource id.
        holder.btnTask.setText(String.valueOf(gradeTest.getNumber()));
        holder.btnTask.setTag(position);
        holder.btnTask.setOnClickListener(onTaskClickListener);
        holder.tvDescription.setText(gradeTest.getDescription());
    }

    @Override
    public long getItemId(int position) {
        // GradeTest does not override hashCode, so the id follows the object's identity rather
        // than its number or description.
        return tasks.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public interface GradeTestClickListener {
        void onGradeTestClicked(GradeTest gradeTest);
    }

    static class TaskViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.btnTask)
        Button btnTask;
        @BindView(R.id.tvTaskDescription)
        TextView tvDescription;

        TaskViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class GradeTest {
        private int number;
        private String description;

        public GradeTest(int number, String description) {
            this.number = number;
            this.description = description;
        }

        public int getNumber() {
            return number;
        }

        public String getDescription() {
            return description;
        }
    }
}
