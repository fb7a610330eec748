/*
 * AppStart: starts the app the way a device does, under Robolectric (mvn -q test -Dtest=AppStart).
 * It serves stubs/data, launches the launcher activity, allows the storage permission, follows
 * each activity the app starts until the main screen, then prints what the main screen shows and
 * saves a drawing of it as target/main-screen.png.
 */
package host;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.lnzhongyixy.AppInfo;
import com.torbelia.lnzhongyixy.MainActivity;
import com.torbelia.lnzhongyixy.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        Device.serve(Device.DATA);
        Activity screen = Device.launch(true);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        while (!(screen instanceof MainActivity)) {
            Intent next = Device.nextStarted(15000);
            if (next == null) {
                TextView message = ShadowDialog.getLatestDialog() == null ? null
                        : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_alertmsg);
                System.out.println("stopped on " + screen.getClass().getSimpleName()
                        + (message == null ? "" : ", showing: " + message.getText()));
            }
            assertNotNull("no next screen", next);
            screen = Device.start(next);
            System.out.println("screen: " + screen.getClass().getSimpleName());
        }
        Activity main = screen;
        ImageView share = main.findViewById(R.id.headicn);
        Device.runUntil(() -> share.getDrawable() != null, 10000);

        System.out.println("tabs: " + text(main, R.id.text_web) + " | " + text(main, R.id.text_msglist)
                + " | " + text(main, R.id.text_private));
        System.out.println("grid: " + titles(main.findViewById(R.id.appgrid)));
        System.out.println("tool list " + text(main, R.id.tooltitle) + ": " + titles(main.findViewById(R.id.toollist)));
        System.out.println("share text: " + text(main, R.id.txt_share) + ", share icon shown: " + (share.getDrawable() != null));

        View root = main.getWindow().getDecorView();
        Bitmap drawing = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawing));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            drawing.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawing: target/main-screen.png");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String titles(GridView grid) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(((AppInfo) grid.getAdapter().getItem(i)).apptitle);
        }
        return titles.toString();
    }
}
