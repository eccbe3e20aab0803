/*
 * Checks generated data-binding classes against their layouts. Inflation must return the
 * implementation class chosen for the device configuration, and its fields must be the very views
 * found by id, including views inside included layouts. The last test checks that the fonts a
 * binding applies only appear after the main looper runs its pending work.
 */
package com.melvivik.tell.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.melvivik.tell.R;
import com.melvivik.tell.utils.FontCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void inflateGetsTheMappersBindingWithItsViewsAndIncludes() {
        // Inflated with no parent and without attaching, so getRoot is the layout's own root view.
        FragmentGradeBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_grade, null, false);

        View root = binding.getRoot();
        assertTrue(binding instanceof FragmentGradeBindingImpl);
        assertNull(root.getTag());
        assertSame(root.findViewById(R.id.rvTasks), binding.rvTasks);
        // Each included layout gets its own binding object: include's root is the view with id
        // include, and title is reached through that nested binding.
        assertSame(root.findViewById(R.id.include), binding.include.getRoot());
        assertSame(root.findViewById(R.id.title), binding.include.title);
        // include2 is a second included layout and holds vHome.
        assertSame(root.findViewById(R.id.vHome), binding.include2.vHome);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void xlargeTagsPickTheXlargeBindings() {
        FragmentWelcomeBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_welcome, null, false);

        assertTrue(binding instanceof FragmentWelcomeBindingXlargeImpl);
        assertTrue(binding.logo instanceof EnglishBenchmarkLogoLayoutBindingXlargeImpl);
        assertSame(binding.getRoot().findViewById(R.id.vCenterButtons), binding.vCenterButtons);
    }

    @Test
    public void rebindAppliesTheLayoutsFonts() {
        FragmentWelcomeBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_welcome, null, false);
        // The typeface is looked up by name in FontCache and must exist before the comparisons.
        Typeface bold = FontCache.getInstance().get("HelveticaBold");
        assertNotNull(bold);
        // Right after inflation the button does not yet carry the cached typeface.
        assertNotSame(bold, binding.btnStart.getTypeface());

        // Running the pending main-looper work lets the binding apply its fonts.
        shadowOf(Looper.getMainLooper()).idle();

        // The buttons then hold the same cached Typeface instance, not an equal copy.
        assertSame(bold, binding.btnStart.getTypeface());
        assertSame(bold, binding.btnPractice.getTypeface());
    }
}
