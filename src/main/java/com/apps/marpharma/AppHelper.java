/*
 * Provides shared helpers: two static input checks that need no instance, and an instance method
 * that builds and shows a custom alert dialog. The dialog's OK and negative buttons only dismiss
 * it. The positive button also calls back through the confirmationCallback field, so that field
 * must be set on the instance before a confirm-style alert is tapped.
 */
package com.apps.marpharma;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppHelper {
    public static String httpScheme = "http";
    public static String commaKey = "comma";
    public static String creationsKey = "creations";
    public static String wsKey = "ws";
    public static String getKey = "get";
    public static String appNameKey = "marpharma";
    public static String citiesKey = "cities";
    public static String uuidKey = "uuid";
    public static String randomKey = "random";

    public static boolean isValidEmail(String email){
        String EMAIL_PATTERN = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Matcher matcher = Pattern.compile(EMAIL_PATTERN).matcher(email);
        return matcher.matches();
    }


    /**
     * Only the first character and the length are checked, so any 10-character string starting
     * with "0" passes. Example: "0612345678" passes, and the 9-character "612345678" fails. A null
     * phone throws on startsWith.
     */
    public static boolean isValidPhone(String phone){
        if(phone.startsWith("0")== true && phone.length()==10 )
            return true;
        return false;
    }
    /**
     * Called by the positive button after the dialog is dismissed. It must be assigned before that
     * button is tapped.
     */
    ConfirmationCallback confirmationCallback;

    /**
     * singleAction false hides the OK button, and doubleAction false hides both the positive and
     * negative buttons. Both true shows all three buttons, and both false shows none. The Boolean
     * arguments are compared with equals, so neither may be null. A type of "infos" picks the info
     * icon, and any other value picks the error icon.
     */
    public void showAlert(
            Context context,
            String title,
            String message,
            String type,
            Boolean singleAction,
            Boolean doubleAction,
            String positiveActionButtonText,
            String negativeActionButtonText
    ) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        FrameLayout parent = new FrameLayout(context);
        alertDialogBuilder.setView(parent);
        final AlertDialog dialog = alertDialogBuilder.create();

        //keep dialog open on outside touches
        dialog.setCanceledOnTouchOutside(false);
        // Because parent is passed as root, inflate attaches the layout to parent and returns
        // parent. The findViewById lookups below therefore search inside the dialog's own view.
        View viewHierarchy = dialog.getLayoutInflater().inflate(R.layout.custom_alert_layout, parent);

        Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald.otf");
        TextView titleTextView = (TextView) viewHierarchy.findViewById(R.id.alertDialogTitleTextView);
        TextView messageTextView = (TextView) viewHierarchy.findViewById(R.id.alertDialogMessageTextView);
        ImageView iconImageView = (ImageView) viewHierarchy.findViewById(R.id.alertDialogIconImageView);

        Button okButton = (Button) viewHierarchy.findViewById(R.id.okButton);

        //should show ok button
        if(singleAction.equals(false)){
            okButton.setVisibility(View.GONE);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button positiveActionButton = (Button) viewHierarchy.findViewById(R.id.positiveButton);
        positiveActionButton.setText(positiveActionButtonText);
        positiveActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // dismiss runs before the callback, so the dialog is already closing when
                // onConfirm executes.
                confirmationCallback.onConfirm();
            }
        });

        Button negativeActionButton = (Button) viewHierarchy.findViewById(R.id.negativeButton);
        negativeActionButton.setText(negativeActionButtonText);
        negativeActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //should show positive and negative buttons
        if(doubleAction.equals(false)){
            positiveActionButton.setVisibility(View.GONE);
            negativeActionButton.setVisibility(View.GONE);
        }

        titleTextView.setTypeface(myTypeFace);
        messageTextView.setTypeface(myTypeFace);
        okButton.setTypeface(myTypeFace);
        positiveActionButton.setTypeface(myTypeFace);
        negativeActionButton.setTypeface(myTypeFace);

        titleTextView.setText(title);
        messageTextView.setText(message);
        iconImageView.setImageResource((type.equals("infos") ? R.drawable.infos_icon : R.drawable.error_icon));
        dialog.show();
    }
}
