/*
 * Starts whichever activity the manifest names as launcher, on the fake phone from AppTest. It
 * prints every text on its screen and writes a PNG of its window to target/start.png. Native
 * graphics mode makes drawing the decor view produce real pixels.
 */
package ir.zenreria.contactspro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the host's part of a phone, then the launcher from the manifest. Prints the
 * texts on its screen and writes a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // ShadowMediaPlayer rejects a data source it has no info for, so the default alarm tone is
        // registered with a length of 60000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Activity screen = start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        System.out.println("=== " + launch.getComponent().getClassName() + "\n" + screen(screen));
        View root = screen.getWindow().getDecorView();
        // The decor view has a size here because setup in start has already laid the window out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Resolved against the working directory the tests run in.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== picture: " + png);
    }
}
