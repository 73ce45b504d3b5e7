/*
 * Keeps one Billing object for the app's lifetime, created with a configuration whose public key
 * is produced at call time by two KekEncryption.decrypt calls on embedded strings. Activities
 * reach that object through get() and getBilling(). On start, onCreate registers a listener that
 * shows a long toast when purchases change. It then copies the bundled SQLite timetable from a raw
 * resource into the app's databases folder unless a file is already there. The existence check in
 * copySqlite and the write in copyBundledSqliteFile build the same path, so a finished copy is
 * made once and then reused.
 */
package me.lannolio.komuter.app;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

import me.lannolio.komuter.R;
import me.lannolio.komuter.helper.KekEncryption;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.PlayStoreListener;

public class MyApplication extends Application {

  /**
   * Built when the Application object is constructed, with the application itself as context;
   * getBilling returns this same instance every time.
   */
  @Nonnull
  private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
    @Override
    @Nonnull
    public String getPublicKey() {
      final String val1 = "LyUmLS0ZNisjEx4fDA4bN1geVHB1ZicqLi4rMDY0WTU4Jy0nMRcqKiVjcXYLAiM4CkEWACY3XgBQSkUEAyQGQ3BfUxYJ" +
              "Vl09RDYTTT8eAgc7Mzc/LwNFeVsKJ1YFISALBzMvLT4vHhMpBStwWGEaPFkcDEU2ISdHTQYTCTo/UD4mQ10cB10EJRwAQDIqMwA0" +
              "NAIzOxIfCHhGcio5G1kPITsqEEAcFAkRGwVSG1NkUk5VCxkHLBwOXBUcG1YIA0EUUhEgVgdNEjU+Bwg9R1QFTTkfVS4THQhcB1Zj" +
              "AAEAHyxRIiQ/GRteL1BWQyAoCCdbDVApFRkBPUsTBxE/Ng09EkslKS8lW01GMCsOGSEHQwcHIxQkUQYdBFMEHUQGYjZcLkQgGgRU" +
              "BwI+IQcGRkgEBwdAQQU0JxxaMTJGVTVBPxQTHRElSlwxAntECzYhFjEqIBcqP0wsLDArHRswA1VWZw5YHCwOBA0nOwQaOilTRwdW" +
              "GlwEWUMhKSQLJhxFKxBCQxktITMhICs=";
      final String val2 = "UlxfX1RDR1VRREVeVFVCQFFZVAIEBw==";
      // The inner call decrypts val2 with the passphrase "0", and its result becomes the
      // passphrase for decrypting val1.
      return KekEncryption.decrypt(val1, KekEncryption.decrypt(val2, "0"));
    }
  });

  public static MyApplication get(Activity activity) {
    // The cast throws ClassCastException unless the activity's application is a MyApplication.
    return (MyApplication) activity.getApplication();
  }

  @Nonnull
  public Billing getBilling() {
    return mBilling;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mBilling.addPlayStoreListener(new PlayStoreListener() {
      @Override
      public void onPurchasesChanged() {
        Toast.makeText(MyApplication.this, R.string.purchases_changed, Toast.LENGTH_LONG).show();
      }
    });

    /********
     Copy Bundled SQLite silently
     *********/
    copySqlite();
  }

  /**
   * Returns the absolute path of the written file, or null on IOException, which removes the
   * partial file. The copy goes to dataDir/databases/<name>.db, which is the same path copySqlite
   * checks.
   */
  private String copyBundledSqliteFile(InputStream is, String databaseName) {
    String folderPath = getApplicationInfo().dataDir;
    File f = new File(folderPath + "/databases");
    f.mkdir();
    File outFile = new File(folderPath + "/databases/" + databaseName + ".db");
    FileOutputStream myOutput = null;
    int length;
    byte[] buffer1 = new byte[1024];
    try {
      myOutput = new FileOutputStream(outFile);
      // read returns -1 at end of stream, so the loop stops there; each pass writes only the
      // length bytes just read, not the whole buffer.
      while ((length = is.read(buffer1)) > 0) {
        myOutput.write(buffer1, 0, length);
      }
      myOutput.flush();
      myOutput.close();

      is.close();

      return outFile.getAbsolutePath();
    } catch (IOException e) {
      e.printStackTrace();
      try {
        if (myOutput != null) {
          myOutput.close();
        }
        is.close();
      } catch (IOException ignored) {
      }
      // a partial file would pass for the timetable on the next start, which skips the copy
      outFile.delete();
    }
    return null;
  }

  private void copySqlite() {
    String folderPath = getApplicationInfo().dataDir;
    File f = new File(folderPath + "/databases/" + getResources().getString(R.string.sqlite_db_name) + ".db");
    // Only existence is checked, so a file left by an earlier start is kept as it is.
    if (f.exists()) {
      Log.d("d", "sqlite file already exist");
    } else {
      Log.d("d", "copying sqlite file");
      copyBundledSqliteFile(getResources().openRawResource(R.raw.komuter61sqlite), getResources().getString(R.string.sqlite_db_name));
    }
  }
}
