package com.zalneren.callsautoresponder.screen;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

/**
 * The reply editor of this app (the concrete EditStatus): edits the statuses of the type a caller passes as
 * "status_type", else of the app's default status type.
 */
public class EditResponderStatus extends EditStatus {

    @Override
    protected int getStatusType() {
        return getIntent().getIntExtra("status_type", CallsAutoresponderApplication.getDefaultStatusType(this));
    }

    @Override
    protected boolean needsExtraSetup() {
        return false;
    }
}
