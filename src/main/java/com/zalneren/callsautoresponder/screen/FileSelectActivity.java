/*
 * Runs without a UI to hand the app's database file to the caller. It checkpoints the write-ahead
 * log and copies the database into a tmp folder under the app's files directory. It then exposes
 * the copy through a FileProvider content URI and finishes at once. When the copy or the URI step
 * fails, the result is RESULT_CANCELED with no data.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.Logger;

public class FileSelectActivity extends AppCompatActivity {

	private static final String TAG = "FileSelectActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    Logger.info(TAG, "onCreate");
	    Uri fileUri = null;
	    
        Intent returnIntent = new Intent("com.zalneren.callsautoresponder.ACTION_RETURN_DBFILE");
	    // Get the requested file from internal storage
	    File requestFile = getDatabasePath("autoresponses.db");
	    // Room keeps the latest data in the write-ahead log (autoresponses.db-wal): it is moved into the file first.
	    try (Cursor checkpoint = CallsAutoresponderApplication.getInstance().getDatabase().getOpenHelper()
	            .getWritableDatabase().query("PRAGMA wal_checkpoint(FULL)")) {
	        // Moving to the first row makes the checkpoint query run; try-with-resources closes
	        // the cursor afterwards.
	        checkpoint.moveToFirst();
	    }
Logger.info(TAG, "requestFile=" + requestFile.getAbsolutePath());
	    // Make sure the requested file is in the known directory
	    File filesDirFile = copyFile(requestFile,
	    		getApplicationContext().getFilesDir(), "tmp", requestFile.getName());
Logger.info(TAG, "filesDirFile=" + filesDirFile);
	    // FileProvider throws IllegalArgumentException for a file outside its configured paths,
	    // and fileUri then stays null.
	    try {
	        // Get a URI for the path; none when the copy failed
	        if (filesDirFile != null) fileUri = FileProvider.getUriForFile(this, "com." +
	                        "lemi.callsautoresponder.fileprovider", filesDirFile);
	    } catch (IllegalArgumentException e) {
Logger.error(TAG, "The selected file can't be shared: " +
	                requestFile.toString());
	    }
	    if (fileUri != null) {
Logger.info(TAG, "fileUri=" + fileUri.toString());
	        // The grant lets the receiving app read the content URI through the data set below.
	        returnIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        returnIntent.setDataAndType(fileUri, getContentResolver().getType(fileUri));
	        setResult(RESULT_OK, returnIntent);
	    } else {
	        returnIntent.setDataAndType(null, "");
	        setResult(RESULT_CANCELED, returnIntent);
	    }
Logger.info(TAG, "finish");
	    finish();
	}
	
	/**
	 * Creates destDir/dirName if it is missing, replaces any existing file of that name and copies
	 * one byte per read until read returns -1. Any exception returns null, and both streams are
	 * closed in finally.
	 */
	private File copyFile(File requestFile, File destDir, String dirName, String fileName) {
Logger.info(TAG, "copyFile requestFile=" + requestFile + " toDir=" + destDir + " name=" + fileName);
	    FileInputStream inputStream = null;
	    FileOutputStream outputStream = null;
	    
	    try {
	        File destFile = new File(destDir, dirName);
	        if (!destFile.exists()) {
	        	destFile.mkdir();
	        }
	        destFile = new File(destFile, fileName);
	        
	        if (destFile.exists()) {
	        	destFile.delete();
	        }
	        
	        destFile.createNewFile();
	        
	        inputStream = new FileInputStream(requestFile);
	        outputStream = new FileOutputStream(destFile);
	        int read = 0; 
	        while ((read = inputStream.read()) != -1) {
	              outputStream.write(read);
	       }
	        return destFile;
	    } catch (Exception ex) {
Logger.exception(TAG, "copyFile exception " + ex.getMessage(), ex);
	    } finally {
	        if (inputStream != null) {
		        try {
		        	inputStream.close();
		        } catch (IOException e) {
		            /* ignore */
		        }
	        }
	        if (outputStream != null) {
		        try {
		            outputStream.close();
		        } catch (IOException e) {
		            /* ignore */
		        }
	        }	
	    }
	    
	    return null;
	}
}
