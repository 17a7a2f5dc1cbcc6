package es.sw.quiosko20minutos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TextView;

import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.shared.MProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, as the README says: the launcher screen on a device with Play
 * services, the main looper run until the main tab screen shows its home carousels, which are
 * then printed. Outside the default test run; the newsstand.api setting points it at a server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(MProvider.getContext().getPackageManager()).installPackage(gms);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        MainLooper.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class, next).setup().get();
        ViewPager daily = main.findViewById(R.id.pager_daily);
        MainLooper.runUntil(() -> daily != null && daily.getAdapter() != null);

        TabHost tabs = main.findViewById(android.R.id.tabhost);
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", tab " + tabs.getCurrentTabTag());
        print("Daily", daily);
        print("Non-daily", main.findViewById(R.id.pager_non_daily));
    }

    private static void print(String carousel, ViewPager pager) {
        StringBuilder names = new StringBuilder(carousel + ":");
        for (int i = 0; i < pager.getChildCount(); i++)
            names.append(" [").append(((TextView) pager.getChildAt(i).findViewById(R.id.tv)).getText()).append("]");
        System.out.println(names);
    }
}
