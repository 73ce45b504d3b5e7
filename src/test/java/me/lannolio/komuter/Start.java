package me.lannolio.komuter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.PlayBillingService;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import me.lannolio.komuter.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;

/**
 * Starts the app under Robolectric as a phone would, with the Play billing stand-in serving
 * Checkout, then prints the texts that the main screen shows and draws it to target/komuter.png.
 * Run with: mvn -q test -Dtest=Start (plain mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        new PlayBillingService().serve(application);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        waitForCheckout(application);

        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/komuter.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/komuter.png");
    }

    /**
     * Checkout asks the billing service on its own thread and answers on the main looper. An
     * inventory load queued after the app's is answered after it, so this idles the main looper
     * until that one is answered, a few seconds at most.
     */
    static void waitForCheckout(Application application) throws InterruptedException {
        Checkout checkout = Checkout.forApplication(((MyApplication) application).getBilling());
        checkout.start();
        boolean[] loaded = {false};
        checkout.loadInventory(Inventory.Request.create().loadAllPurchases(), products -> loaded[0] = true);
        idleUntil(() -> loaded[0]);
        checkout.stop();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("(" + text.getHint() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
