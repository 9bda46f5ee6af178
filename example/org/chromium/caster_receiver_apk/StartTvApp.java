package org.chromium.caster_receiver_apk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the TV app in its host, Robolectric: makes the stand-in link service the installed hall,
 * builds ContentShellActivity, which binds it and loads the bridge, lets the home page finish
 * loading (the renderer's part), prints what the screen holds and writes a screenshot to
 * target/tv-app.png. Run it with: mvn -B -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartTvApp {
    @Rule
    public final TvHost host = new TvHost(); // the system's part: the link service is the installed hall

    @Test
    public void start() throws Exception {
        ContentShellActivity activity = host.startTvApp();
        WebView page = activity.getActiveShell().getContentView().getWebView();
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        System.out.println("title:      " + ((TextView) activity.findViewById(R.id.slogan_id)).getText());
        System.out.println("loaded URL: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("page asked: " + activity.getActiveShell().getContentView().getEvaluatedScripts());
        System.out.println("views shown:");
        printShown(root, "  ");

        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/tv-app.png");
        FileOutputStream stream = new FileOutputStream(out);
        shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void printShown(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + name + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printShown(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
