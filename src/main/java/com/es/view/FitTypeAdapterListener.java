/*
 * Styles a list row's fit-type button for the FitType the adapter reports, setting the download,
 * open, browse or phone background. Any other value leaves the button as it is.
 */
package com.es.view;

import android.view.View;
import android.widget.Button;

import com.es.view.res.DrawableIds;
import com.es.view.res.ViewIds;

class FitTypeAdapterListener implements ExchangeViewManager.AdapterListener {
    final ExchangeListDialog dialog;

    FitTypeAdapterListener(ExchangeListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFitType(View containerView, ExchangeViewManager.FitType fitType) {
        // The lookup runs against the row view passed in on each call, so one listener serves
        // every row.
        View button = containerView.findViewById(ViewIds
                .fitTypeButton(this.dialog.context));

        switch (fitType) {
            case DOWNLOAD:
                button.setBackgroundResource(DrawableIds
                        .downloadBackground(dialog.context));
                break;
            case OPEN:
                button.setBackgroundResource(DrawableIds
                        .openBackground(dialog.context));
                break;
            case BROWSE:
                button.setBackgroundResource(DrawableIds
                        .browseBackground(dialog.context));
                break;
            case PHONE:
                // For PHONE the same view is also taken as a Button, so its text can be blanked
                // before the phone background is set.
                Button phoneButton = (Button) containerView
                        .findViewById(ViewIds.fitTypeButton(dialog.context));
                phoneButton.setText("");

                button.setBackgroundResource(DrawableIds
                        .phoneBackground(dialog.context));
                break;
            default:
                break;
        }
    }
}
