package com.zalneren.callsautoresponder.service;

/**
 * What ImportDbService reports while it imports a CSV file; lineNumber is the zero-based data row
 * (the header row not counted).
 */
public interface ImportListener {
    /** The profile of this line was not switched on: the keywords in use would pass the purchased count. */
    void onKeywordsLimitExceeded(int lineNumber);

    /** The line has fewer columns than a full line; it is skipped. */
    void onLineFormatError(int lineNumber);

    /** A status of this name exists and no skip or overwrite choice covers it: the import stops here. */
    void onStatusExists(int lineNumber, String name);

    void onLineImportFailed(int lineNumber);

    /** None of the line's option columns is true; it is skipped. */
    void onNoOptionsSelected(int lineNumber);

    void onImportFinished();
}
