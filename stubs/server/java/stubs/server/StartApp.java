package stubs.server;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: the replacement server, then the launcher activity MainGather under
 * Robolectric (the app's host on this machine) with the server setting pointing at it. Prints
 * what the first screen shows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer(0);
        server.start();
        System.setProperty(Constants.SERVER_PROPERTY, server.baseUrl());
        System.out.println("Replacement server: " + server.baseUrl());
        try {
            MainGather splash = Robolectric.buildActivity(MainGather.class).setup().get();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            System.out.println("First screen: " + splash.getClass().getSimpleName());
            print(splash.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
