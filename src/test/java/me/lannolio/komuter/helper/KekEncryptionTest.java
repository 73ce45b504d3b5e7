/*
 * Checks that KekEncryption.decrypt undoes encrypt for a short and a long passphrase, over empty,
 * plain and non-ASCII values, and that a different passphrase does not give back the original
 * text.
 */
package me.lannolio.komuter.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KekEncryptionTest {

    @Test
    public void decryptReversesEncrypt() {
        for (String passphrase : new String[]{"0", "a longer passphrase"}) {
            for (String value : new String[]{"", "Komuter pro", "RM 1.30 → KL Sentral"}) {
                assertEquals(value, KekEncryption.decrypt(KekEncryption.encrypt(value, passphrase), passphrase));
            }
        }
        assertNotEquals("Komuter pro", KekEncryption.decrypt(KekEncryption.encrypt("Komuter pro", "k"), "j"));
    }
}
