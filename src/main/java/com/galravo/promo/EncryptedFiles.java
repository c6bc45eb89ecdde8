/*
 * Loads text entries from bundled assets, either plain or DES-encrypted, and saves or loads a list
 * of strings as an encrypted serialized object in the app's private storage. The asset readers
 * split the whole file on the "##__@@__##" marker and normalize line endings. The list writer and
 * reader must use the same file name and pass phrase, because createCipher derives the key from
 * the pass phrase alone. Failures are caught, so callers get a possibly empty list instead of an
 * exception.
 */
package com.galravo.promo;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptedFiles {
	 public static ArrayList<String> readAssetLines(String strFileName, Activity activity) {
	    
	    	ArrayList<String> curFile = new ArrayList<String>(50);
	        try {
	        	int size;
	        	InputStream stream;
	        	AssetManager assetManager = activity.getAssets();
	            stream = assetManager.open(strFileName);
	            size = stream.available();

	           	byte[] buffer = new byte[size];
	           	stream.read(buffer);
	           	stream.close();
	           	// Bytes are decoded with the platform default charset.
	           	String str_data = new String(buffer);
	           	String[] entries = str_data.split("##__@@__##");
	           	
	           	for (int i=0; i<entries.length; i++){
	           		String str = entries[i];
	           		// "a##__@@__##\r\nb" splits into "a" and "\r\nb", which become "a\r\n" and
	           		// "b\r\n"; only one leading CRLF is removed.
	           		if (str.startsWith("\r\n"))
	           			str = str.replaceFirst("\r\n", "");
	           		if (!str.endsWith("\r\n"))
	           			str+="\r\n";
	           		curFile.add(str);
	           	}
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        
	        return curFile;
	    }
	 
	 /**
	  * Returns null when the key or cipher cannot be built, for example when the pass phrase gives
	  * fewer than 8 bytes, which DESKeySpec rejects; only its first 8 bytes form the key. The bare
	  * "DES" name leaves mode and padding to the provider default.
	  */
	 private static Cipher createCipher(String passPhrase, int opmode) {
	     Cipher myEncryptionCipher = null;
	     try 
	     {
	    	 DESKeySpec keySpec = new DESKeySpec(passPhrase.getBytes());
	     	 SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
	     	 myEncryptionCipher = Cipher.getInstance("DES");
	    	 myEncryptionCipher.init(opmode, key);  
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }
	     return myEncryptionCipher;
	 }
	 
	 public static ArrayList<String> readEncryptedAssetLines(String strFileName, Activity activity) {
		    
		    	ArrayList<String> curFile = new ArrayList<String>(50);
		        try {
		        	int size;
		        	AssetManager assetManager = activity.getAssets();
		            InputStream stream = assetManager.open(strFileName);
		            Cipher myDecryptionCipher = createCipher("DES_KEY_PLACEHOLDER", Cipher.DECRYPT_MODE);
		            CipherInputStream cis = new CipherInputStream(stream, myDecryptionCipher);
		            // available() is taken on the raw stream, so it gives a ciphertext length;
		            // decrypting never yields more bytes than it consumes, so the buffer can hold
		            // the whole result.
		            size = stream.available();

		           	byte[] buffer = new byte[size];

		           	// One read() of the cipher stream yields at most about 512 bytes and holds the
		           	// last block back, so reading goes on until the stream ends.
		           	int nread = 0, n;
		           	while (nread < size && (n = cis.read(buffer, nread, size - nread)) != -1)
		           		nread += n;
		           	cis.close();
		           	stream.close();
		           	// Only the nread bytes actually decrypted are decoded, which drops the unused
		           	// tail of the buffer.
		           	String str_data = new String(buffer, 0, nread);
		           	String[] entries = str_data.split("##__@@__##");
		           	
		           	for (int i=0; i<entries.length; i++){
		           		String str = entries[i];
		           		if (str.startsWith("\r\n"))
		           			str = str.replaceFirst("\r\n", "");
		           		if (!str.endsWith("\r\n"))
		           			str+="\r\n";
		           		curFile.add(str);
		           	}
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        
		        return curFile;
		    }
	 
		/**
		 * The object stream writes into the cipher stream, which writes the file. Closing out also
		 * closes the cipher stream, which then emits the final padded block; without that close
		 * the file would be cut short. Errors are dropped silently.
		 */
		public static void writeEncryptedList(ArrayList<String> array, Activity activity, String strFileName) {
			ObjectOutput out;
			try {
				FileOutputStream fos = activity.openFileOutput(strFileName, Context.MODE_PRIVATE);

				Cipher myEncryptionCipher = createCipher("DES_KEY_PLACEHOLDER", Cipher.ENCRYPT_MODE);
	            CipherOutputStream cos = new CipherOutputStream(fos, myEncryptionCipher);
	            
	            out = new ObjectOutputStream(cos);
	            out.writeObject(array);
	            out.flush();
	            out.close();
	            cos.close();
	            fos.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {}
		}

		
		public static ArrayList<String> readEncryptedList(Activity activity, String strFileName) {
			ArrayList<String> historyLines = new ArrayList<String>();
			ObjectInputStream in;
			try {
				
				FileInputStream fis = activity.openFileInput(strFileName);
				
				Cipher myDecryptionCipher = createCipher("DES_KEY_PLACEHOLDER", Cipher.DECRYPT_MODE);
	            CipherInputStream cis = new CipherInputStream(fis, myDecryptionCipher);
	            
				in = new ObjectInputStream(cis);
				// The stored object is cast to a list of strings, as written by writeEncryptedList
				// with the same key. On any failure, such as a missing file on first use, the
				// empty list made above is returned.
				historyLines = (ArrayList<String>) in.readObject();
				cis.close();
				fis.close();
				in.close();
				
			} catch (Exception e) {}
			
			return historyLines;
		}
}
