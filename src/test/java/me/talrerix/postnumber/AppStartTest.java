/*
 * Follows the app from its launcher entry to the main screen and then saves a screenshot. The
 * manifest's launcher activity is resolved and started, and the main looper is advanced until it
 * starts MainActivity and finishes. The version read at application start is checked, the tab
 * strip and pager are checked for staying in step, and the decor view is drawn into a 480 by 800
 * PNG, which needs the native graphics mode set on the class.
 */
package me.talrerix.postnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import me.talrerix.postnumber.activity.SplashActivity;
import me.talrerix.postnumber.util.DLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher hands over to the main screen with its three tabs. Also the README's start:
 * it writes a screenshot of the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithThreeTabs() throws Exception {
        // Restricting the query to this package keeps other registered launchers out, so the first
        // match must be the splash screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcherClass, launcher).setup();
        assertTrue(((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildCount() > 0);
        // No hand-off happens during setup; it waits until the main looper advances.
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        // Advancing the paused looper by 500 ms runs the splash screen's delayed start of
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // These values come from the manifest's versionName, read by MainApplication.onCreate.
        assertEquals("1.0.0", MainApplication.getVersionName());
        assertEquals("v1.0.0", DLog.getVersion());

        // Uses the intent the splash screen actually sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        assertEquals(3, tabs.getTabCount());
        // The labels are the default locale's strings.
        assertEquals("Search", tabs.getTabAt(0).getText());
        assertEquals("Saved", tabs.getTabAt(1).getText());
        assertEquals("Settings", tabs.getTabAt(2).getText());
        assertEquals(3, pager.getAdapter().getCount());

        tabs.getTabAt(2).select();
        // Idling the looper lets posted selection changes settle; a tab change then moves the
        // pager, and a pager change selects the tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        // Switching back to the first tab makes the screenshot show it.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        // Nothing gives the views a size here, so the root is measured and laid out at exactly 480
        // by 800 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The relative path resolves against the working directory, which under Maven is the
        // module folder.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen screenshot: " + png.getAbsolutePath());
    }
}
