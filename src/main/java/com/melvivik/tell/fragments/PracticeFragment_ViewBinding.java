/*
 * Connects PracticeFragment to its inflated layout. For each of the six grade buttons it finds the
 * view, stores it as a Button in the fragment's field, and routes its clicks to the matching
 * handler. The super constructor binds the base class's views first, and unbind releases them
 * last. Each button is also kept in a private field here, because unbind must remove the listener
 * from that exact view. unbind may run only once; a second call throws.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class PracticeFragment_ViewBinding extends AbstractDownloadFragment_ViewBinding
{
    /**
     * Cleared in unbind; a null value marks the bindings as already released.
     */
    private PracticeFragment target;

    private View view2131361835;
    private View view2131361836;
    private View view2131361838;
    private View view2131361839;
    private View view2131361840;
    private View view2131361837;

    @UiThread
    public PracticeFragment_ViewBinding(final PracticeFragment target, View source)
    {
        // Lets AbstractDownloadFragment_ViewBinding bind the parent class's views before this
        // class binds its own.
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws if the layout has no view with this id; the quoted string names
        // the field and method in that error message.
        view = Utils.findRequiredView(source, R.id.btnGradeK, "field 'btnGradeK' and method 'onGradeKClicked'");
        target.btnGradeK = Utils.castView(view, R.id.btnGradeK, "field 'btnGradeK'", Button.class);
        view2131361835 = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // released on the main thread. It captures target, so the view keeps a reference to the
        // fragment until the listener is removed.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onGradeKClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnGrades12, "field 'btnGrade12' and method 'onGrades1_2Clicked'");
        target.btnGrade12 = Utils.castView(view, R.id.btnGrades12, "field 'btnGrade12'", Button.class);
        view2131361836 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onGrades1_2Clicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnGrades35, "field 'btnGrade35' and method 'onGrades3_5Clicked'");
        target.btnGrade35 = Utils.castView(view, R.id.btnGrades35, "field 'btnGrade35'", Button.class);
        view2131361838 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onGrades3_5Clicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnGrades68, "field 'btnGrade68' and method 'onGrades6_8Clicked'");
        target.btnGrade68 = Utils.castView(view, R.id.btnGrades68, "field 'btnGrade68'", Button.class);
        view2131361839 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onGrades6_8Clicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnGrades912, "field 'btnGrade912' and method 'onGrades9_12Clicked'");
        target.btnGrade912 = Utils.castView(view, R.id.btnGrades912, "field 'btnGrade912'", Button.class);
        view2131361840 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onGrades9_12Clicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnGrades1315, "field 'btnGrades1315' and method 'onGrades13_15Clicked'");
        target.btnGrades1315 = Utils.castView(view, R.id.btnGrades1315, "field 'btnGrades1315'", Button.class);
        view2131361837 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onGrades13_15Clicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        // Copied to a local so the fragment's fields can still be cleared after this.target is set
        // to null.
        PracticeFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.btnGradeK = null;
        target.btnGrade12 = null;
        target.btnGrade35 = null;
        target.btnGrade68 = null;
        target.btnGrade912 = null;
        target.btnGrades1315 = null;

        // Detaching the listeners drops the references to the fragment that the views hold through
        // the anonymous listeners.
        view2131361835.setOnClickListener(null);
        view2131361835 = null;
        view2131361836.setOnClickListener(null);
        view2131361836 = null;
        view2131361838.setOnClickListener(null);
        view2131361838 = null;
        view2131361839.setOnClickListener(null);
        view2131361839 = null;
        view2131361840.setOnClickListener(null);
        view2131361840 = null;
        view2131361837.setOnClickListener(null);
        view2131361837 = null;

        // Parent bindings are released after this class's own, the reverse of construction order.
        super.unbind();
    }
}
