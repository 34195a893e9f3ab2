/*
 * Shows an image in a dialog using the CustomDialog style; callers set the picture through the
 * public imageView field, and the single button only dismisses the dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mivavio.fishinmobile.R;

public class ImageViewDialog extends Dialog {
    /**
     * Public so callers can load the image after construction and before show().
     */
    public ImageView imageView;
    private Button okButton;

    public ImageViewDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.image_view);

        imageView = (ImageView) findViewById(R.id.date_ImageView);
        okButton = (Button) findViewById(R.id.BTN_YES_ALERT);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }
}
