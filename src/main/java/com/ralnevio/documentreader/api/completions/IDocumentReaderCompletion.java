package com.ralnevio.documentreader.api.completions;

import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

/**
 * Receives each processing step. action: 0 still processing, 1 complete, 2 cancelled by the user,
 * 3 error (error set); the scanner also reports 6 to 9 for its UV, hologram, next-page and IR
 * stages.
 */
public interface IDocumentReaderCompletion {
    void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error);
}
