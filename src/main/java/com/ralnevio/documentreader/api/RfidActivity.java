/*
 * Runs the chip reading screen. It registers for the app's own "finishActivity" broadcast so other
 * code can close it, keeps a headless RfidFragment that does the reading, and while resumed routes
 * every discovered NFC tag to itself by foreground dispatch. onNewIntent wraps a tag that supports
 * IsoDep as an IsoDepTag for the fragment, and the fragment reports progress and the end back
 * through NfcReadingCallbacks. The end of the reading is passed to DocumentReader.
 */
package com.ralnevio.documentreader.api;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ralnevio.documentreader.api.nfc.IsoDepTag;

/**
 * The reader's chip screen (startRFIDReader): asks for the document on the phone, takes the tag
 * that NFC dispatches to it and lets its RfidFragment read it; shows the data group being read
 * and the progress; hands the end to the client.
 */
public class RfidActivity extends AppCompatActivity implements RfidFragment.NfcReadingCallbacks {
    /**
     * Lets onCreate find a fragment kept from before a configuration change instead of adding a
     * second one.
     */
    private static final String RFID_FRAGMENT_TAG = "rfidFragmentTag";

    private RfidFragment rfidFragment;
    private NfcAdapter nfcAdapter;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Ensures onDestroy unregisters only a receiver that was registered, and only once, since
     * unregistering twice throws IllegalArgumentException.
     */
    private boolean isFinishReceiverRegistered;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action closes the screen, whatever it carries.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_activity_rfid);
        statusText = findViewById(R.id.rfidStatusText);
        progressBar = findViewById(R.id.rfidProgressBar);

        IntentFilter filter = new IntentFilter("finishActivity");
        // From API 33 RECEIVER_NOT_EXPORTED can be given, so only broadcasts sent by this app
        // reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
        isFinishReceiverRegistered = true;

        // The headless fragment keeps the reading across a rotation.
        FragmentManager fragmentManager = getSupportFragmentManager();
        rfidFragment = (RfidFragment) fragmentManager.findFragmentByTag(RFID_FRAGMENT_TAG);
        if (rfidFragment == null) {
            rfidFragment = new RfidFragment();
            // commitNow attaches the fragment at once, so it is ready before onResume enables
            // dispatch and the first tag arrives.
            fragmentManager.beginTransaction().add(rfidFragment, RFID_FRAGMENT_TAG).commitNow();
        }
        // Null on a device without NFC; onResume and onPause then skip foreground dispatch.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // SINGLE_TOP brings the dispatched tag back to this running instance through
            // onNewIntent instead of starting a new one.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // From API 31 a PendingIntent must declare its mutability; it has to be mutable so the
            // system can add the tag extras to it.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            // Null filters and tech lists send every discovered tag to this activity while it is
            // in the foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Paired with onResume: dispatch has to be turned off before the activity leaves the
            // foreground.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = tag != null ? IsoDep.get(tag) : null;
        // A tag without IsoDep, or a second tap while a reading is running, is ignored so the
        // reading under way is not disturbed.
        if (isoDep == null || rfidFragment.inProgress) {
            return;
        }
        statusText.setText(R.string.strReadingRFID);
        rfidFragment.readNfcTag(new IsoDepTag(isoDep));
    }

    @Override
    protected void onDestroy() {
        if (isFinishReceiverRegistered) {
            unregisterReceiver(finishReceiver);
            isFinishReceiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Back ends the reading unfinished: the client hears 2.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back alone does not close the screen.
        DocumentReader.Instance().notifyClientAndFinishActivity(this, 2, null);
    }

    /**
     * result: the chip's overall result (0 failed, 1 passed, 2 not read), or -1 after an error
     * the client has already been told of.
     */
    @Override
    public void onRfidReadingFinished(int result) {
        // The client was already told of the error, so only the reader's receiver is dropped and
        // the screen closed, with no second notification.
        if (result == -1) {
            DocumentReader.Instance().unregisterReceiver();
            finish();
            return;
        }
        // Every other result reaches the client as 1; the chip's result value itself is not passed
        // on here.
        DocumentReader.Instance().notifyClientAndFinishActivity(this, 1, null);
    }

    @Override
    public void onRfidNotification(String dataGroup, int progress) {
        // Notifications can arrive off the main thread, and the views may only be changed on the
        // UI thread.
        runOnUiThread(() -> {
            // A null data group keeps the last name on screen and only moves the progress.
            if (dataGroup != null) {
                statusText.setText(dataGroup);
            }
            progressBar.setProgress(progress);
        });
    }
}
