package com.nineoldandroids.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.calnenex.snapecg.user.util.AnimUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TmpLibAnimTest {
    @Test
    public void bounce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View v = new View(activity);
        activity.setContentView(v);
        final List<String> ev = new ArrayList<>();
        d set = AnimUtils.createBounceAnimator(activity, v, 100, 50f, 30f);
        set.a(new c() {
            @Override public void onAnimationEnd(a animation) { ev.add("end " + (animation == set)); }
        });
        assertTrue(set.f());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(set.f());
        assertEquals("[end true]", ev.toString());
        assertEquals(50f, v.getTranslationX(), 0.01);
        assertEquals(-30f, v.getTranslationY(), 0.01);
        assertEquals(1f, v.getScaleX(), 0.01);
        l t = AnimUtils.createTranslationYAnimator(v, 100, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(10f, v.getTranslationY(), 0.01);
        com.nineoldandroids.b.a_2.a(v, 0.5f);
        assertEquals(0.5f, v.getAlpha(), 0.01);
    }
}
