/*
 * Turns a click on the dialog's dismiss button into the animated dismissal instead of an immediate
 * close.
 */
package com.es.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ExchangeListDialog dialog;

    DismissClickListener(ExchangeListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.playDismissAnimation();
    }
}
