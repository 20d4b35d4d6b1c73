// The README's demo run (not a test): starts the server stand-in on the configured port, launches the demo
// screen MasterActivity under Robolectric with the shipped config and prints what the screen shows.
package sdkserver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoScreen {

    @Test
    public void show() throws Exception {
        SdkServer server = SdkServer.start(Integer.getInteger("sp.server.port", 18080));
        try {
            MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
            EditText level = activity.findViewById(com.sp.sdk.R.id.input_level_name_edt);
            long end = System.currentTimeMillis() + 15000;
            while (level.getText().length() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== MasterActivity (server " + server.url("") + ")");
            print(activity.getWindow().getDecorView());
            System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File png = new File("target/master-activity.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } finally {
            server.shutdown();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
