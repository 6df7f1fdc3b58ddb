/*
 * Opens the data entry screen for a result from the card scanning activity. Before that it changes
 * the window flags and refreshes a shared static value, then sends either the scan result or a
 * manual-entry marker.
 */
package io.card.payment;

import android.content.Intent;

final class ResultRunnable implements Runnable {
    private CardIOActivity activity;

    ResultRunnable(CardIOActivity cardIOActivity) {
        this.activity = cardIOActivity;
    }

    @Override
    public final void run() {
        String unused = CardIOActivity.c;
        this.activity.getWindow().clearFlags(1024);
        this.activity.getWindow().addFlags(512);
        // Hand off to the data entry screen, passing the scan result when there is one
        Intent intent = new Intent(this.activity, DataEntryActivity.class);
        if (this.activity.g != null) {
            this.activity.g.c();
            // The old shared value is recycled before it is replaced, unless it is null or already
            // recycled.
            if (!(CardIOActivity.a == null || CardIOActivity.a.isRecycled())) {
                CardIOActivity.a.recycle();
            }
            CardIOActivity.a = this.activity.g.b();
        }
        if (this.activity.j != null) {
            intent.putExtra("io.card.payment.scanResult", this.activity.j);
            CardIOActivity.access$1900(this.activity, null);
        } else {
            intent.putExtra("io.card.payment.manualEntryScanResult", true);
        }
        // These extras are copied last, so a launching extra with the same key overrides the keys
        // set above.
        intent.putExtras(this.activity.getIntent());
        intent.addFlags(1082195968);
        this.activity.startActivityForResult(intent, CardIOActivity.f);
    }
}
