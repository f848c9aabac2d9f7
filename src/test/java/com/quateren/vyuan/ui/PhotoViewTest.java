/*
 * Drives the photo viewer from another user's profile. Tapping the second of three thumbnails
 * opens the viewer at 2/3. A right-to-left drag on the pager moves it to 3/3, and the back key
 * finishes the viewer.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

import com.quateren.vyuan.R;

public class PhotoViewTest extends PeopleTestBase {

    @Test
    public void opensAtTheTappedPhotoSwipesAndBackCloses() {
        String her = ProfileOtherTest.woman("小红", 3);
        registerAndLogin("小明", 1);
        ActivityProfileOther profile = ProfileOtherTest.open(her);
        // The photo list holds rows of thumbnails: child 0 is the first row, and its child 1 is
        // the second photo, which matches the 2/3 expected after the tap.
        View second = ((LinearLayout) ((LinearLayout) profile.findViewById(R.id.photoListView)).getChildAt(0))
                .getChildAt(1).findViewById(R.id.photoImage);
        waitFor(second::isClickable);
        second.performClick();
        ActivityPhotoView viewer = next(profile, ActivityPhotoView.class);
        assertTrue(texts(viewer), texts(viewer).contains("照片 2/3"));

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        drag(pager, pager.getWidth() - 20, 100, 20, 100);
        waitFor(() -> texts(viewer).contains("照片 3/3"));

        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());
    }
}
