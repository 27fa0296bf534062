/*
 * A config store with two backends: a private SharedPreferences file, and a JSON object kept both
 * as a System property and as an external .SystemConfig file. Every value is AES-GCM encrypted
 * through CipherUtils before it is stored and decrypted when it is read. The two-argument read and
 * the three-argument write, which use the file backend, hold the class lock; the Context overloads
 * do not. Every failure, including missing storage and bad ciphertext, ends as a null read or as a
 * write that does nothing.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import common.ConfigFiles;

import crypto.CipherUtils;

import storage.ExternalStorage;
import storage.PreferenceWriter;

import util.TextChecks;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import kotlin.text.Charsets;

import org.json.JSONObject;

public class a {
   public a() {
   }

   /**
    * Reads an encrypted value from SharedPreferences file "name" in private mode (0). Returns null
    * for a null context, an empty name or key, a missing entry, or any decryption error.
    */
   public static String a(Context context, String name, String key) {
      if (context != null && !TextChecks.isEmpty(name) && !TextChecks.isEmpty(key)) {
         try {
            String value = context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
            // An empty stored string counts as absent, so decrypt only runs on stored data.
            return TextChecks.isEmpty(value) ? null : CipherUtils.decrypt(CipherUtils.key(), value);
         } catch (Throwable e) {
            // A tampered value, or one sealed under another key, fails the GCM tag check in
            // decrypt and ends here as null.
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * This reads the file backend; ConfigFiles checks the System property first, so a value written
    * earlier in this process is found even without external storage.
    */
   public static String a(String name, String key) {
      // Shares the class lock with the three-argument write, so a read and a write of the same
      // config name never interleave.
      synchronized (a.class) {
         if (TextChecks.isEmpty(name) || TextChecks.isEmpty(key)) {
            return null;
         }

         try {
            String content = ConfigFiles.read(name);
            if (TextChecks.isEmpty(content)) {
               return null;
            }

            // A missing key makes getString throw, which ends in the catch and returns null.
            String value = (new JSONObject(content)).getString(key);
            if (TextChecks.isEmpty(value)) {
               return null;
            }

            return CipherUtils.decrypt(CipherUtils.key(), value);
         } catch (Throwable e) {
            return null;
         }
      }
   }

   /**
    * A null context or an empty name or key makes this do nothing. A null value makes encrypt
    * throw, so nothing is stored then either.
    */
   public static void a(Context context, String name, String key, String value) {
      if (!TextChecks.isEmpty(name) && !TextChecks.isEmpty(key) && context != null) {
         try {
            // Any encryption or storage failure is swallowed, and the earlier stored value stays.
            value = CipherUtils.encrypt(CipherUtils.key(), value);
            HashMap values = new HashMap();
            values.put(key, value);
            // PreferenceWriter commits synchronously, so the value is on disk when this returns.
            PreferenceWriter.store(context, name, values);
         } catch (Throwable e) {
            return;
         }
      }

   }

   /**
    * This is a read-modify-write of the whole JSON object: it loads the current content, replaces
    * one key and writes back the full object, so other keys survive. The class lock keeps two
    * writers in this process from losing each other's keys.
    */
   public static void a(String name, String key, String value) {
      synchronized (a.class) {
         if (TextChecks.isEmpty(name) || TextChecks.isEmpty(key)) {
            return;
         }

         try {
            String content = ConfigFiles.read(name);
            JSONObject object = new JSONObject();
            if (TextChecks.isNotEmpty(content)) {
               try {
                  // Content that is not valid JSON is replaced by an empty object instead of
                  // aborting the write.
                  object = new JSONObject(content);
               } catch (Exception e) {
                  object = new JSONObject();
               }
            }

            // Each write gets a fresh random IV, so storing the same value twice gives different
            // stored text.
            object.put(key, CipherUtils.encrypt(CipherUtils.key(), value));
            String json = object.toString();

            // Stores the JSON as the system property and the external ".SystemConfig" copy for this name
            try {
               // A System property lasts only as long as this process; a failure here is ignored
               // so that the file copy is still tried.
               System.setProperty(name, json);
            } catch (Throwable e) {
            }

            if (ExternalStorage.isExternalStorageAvailable()) {
               try {
                  if (ExternalStorage.isExternalStorageAvailable()) {
                     File file = ConfigFiles.file(name);
                     // mkdirs creates the hidden folder on the first write. Its result is not
                     // checked, so any failure surfaces as an exception from Files.write, which is
                     // swallowed.
                     file.getParentFile().mkdirs();
                     Files.write(file.toPath(), json.getBytes(Charsets.UTF_8));
                  }
               } catch (Exception e) {
               }
            }
         } catch (Throwable e) {
         }
      }
   }
}
