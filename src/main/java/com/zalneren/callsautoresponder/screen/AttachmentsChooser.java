/*
 * Activity that lets the user pick a video, image or audio attachment and returns the choice to
 * whoever started it. initContent wires three views so each opens a system picker for its MIME
 * type, tagged with request code 1, 2 or 3. When the picker returns with data, onActivityResult
 * copies the picked URI and a type number into this activity's launching intent, sets that as the
 * result and finishes. A cancelled pick, or one with no data, finishes with the bare result code
 * only.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import logging.Logger;

import com.zalneren.keywordmarketingautoresponder.R;

public class AttachmentsChooser extends BaseActivity {

    private View videoAttView;

    private View imageAttView;

    private View audioAttView;


    /**
     * Video is picked with ACTION_PICK and audio with ACTION_GET_CONTENT, both launched directly;
     * any other type uses ACTION_PICK inside a system chooser, the only branch that shows the
     * title. If no app can handle the intent, the exception is logged only in debug mode and the
     * activity stays open with no result set.
     */
    private void openChooserByType(final String _type, final String _cooserTitle, final int _requestCode) {

        if (Logger.debugEnabled)
            Logger.log("AttachmentsChooser", "openCooserByType type " + _type + " cooserTitle " + _cooserTitle + " requestCode " + _requestCode);

        if ("video/*".equals(_type)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(_type);
            try {
                startActivityForResult(intent, _requestCode);
            } catch (ActivityNotFoundException e) {
                if (Logger.debugEnabled) Logger.logError("AttachmentsChooser", "ActivityNotFoundException ", e);
            }
        } else if ("audio/*".equals(_type)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(_type);
            try {
                startActivityForResult(intent, _requestCode);
            } catch (ActivityNotFoundException e) {
                if (Logger.debugEnabled) Logger.logError("AttachmentsChooser", "ActivityNotFoundException ", e);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(_type);
            try {
                startActivityForResult(Intent.createChooser(intent, _cooserTitle), _requestCode);
            } catch (ActivityNotFoundException e) {
                if (Logger.debugEnabled) Logger.logError("AttachmentsChooser", "ActivityNotFoundException ", e);
            }
        }
    }

    @Override
    protected boolean initContent(final Bundle savedInstanceState) {

        if (Logger.debugEnabled) Logger.log("AttachmentsChooser", "initialization");

        // The layout must be set before findViewById, which otherwise finds none of the three
        // views.
        setContentView(R.layout.attachment_chooser);

        videoAttView = findViewById(R.id.video_att);
        imageAttView = findViewById(R.id.image_att);
        audioAttView = findViewById(R.id.audio_att);

        videoAttView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View _v) {
                openChooserByType("video/*", getString(R.string.select_video), 1);
            }
        });

        imageAttView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View _v) {
                openChooserByType("image/*", getString(R.string.select_picture), 2);
            }
        });

        audioAttView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View _v) {
                openChooserByType("audio/*", getString(R.string.select_audio), 3);
            }
        });

        return true;
    }

    /**
     * Returning false keeps the options menu from being shown on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (Logger.debugEnabled)
            Logger.log("AttachmentsChooser", "onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + data);

        if (resultCode == RESULT_OK && data != null) {
            // Request codes 1, 2 and 3 map to the same ExtraType numbers (video, image, audio);
            // any other code gives -1. For example, an image pick returns with requestCode 2, so
            // ExtraType is 2.
            int resId = 1 == requestCode ? 1 : (2 == requestCode ? 2 : (3 == requestCode ? 3 : -1));
            Uri uri = data.getData();
            // The launching intent is reused, so any extras the caller passed in come back along
            // with ExtraType and the picked URI.
            Intent intent = getIntent();
            intent.putExtra("ExtraType", resId);
            intent.setData(uri);
            setResult(resultCode, intent);
            finish();
        } else {
            // No intent is attached, so the caller gets neither a URI nor an ExtraType.
            setResult(resultCode);
            finish();
        }

    }
}
