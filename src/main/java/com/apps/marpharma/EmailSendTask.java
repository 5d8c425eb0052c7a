/*
 * Sends a form's fields as one plain-text email on a background thread and reports the outcome
 * through an EmailCallback. onPreExecute first shows a non-cancelable progress dialog on the UI
 * thread. doInBackground then builds and sends the message, closes the dialog and calls onSuccess
 * or onFailure.
 */
package com.apps.marpharma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

public class EmailSendTask extends AsyncTask<Object, Object, Object> {
    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * Must be set before execute. It is called from doInBackground, which runs on the worker
     * thread, so any view updates it makes must be posted to the UI thread.
     */
    EmailCallback callback;

    public EmailSendTask(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... args) {

        MailSender m = new MailSender("reports@mailer.example", "");

        m.setTo(new String[]{"reports@mailer.example"});
        m.setFrom("reports@mailer.example");
        m.setSubject("Pharmacie");

        String body = "";
        body += "Nom : " + args[0].toString() + "\n";
        body += "Adresse : " + args[1].toString() + "\n";
        body += "Tel : " + args[2].toString() + "\n";
        body += "Email : " + args[3].toString() + "\n";
        body += "Ville : " + args[4].toString() + "\n";
        body += "Coodonnees GPS : " + args[5].toString() + "\n";

        m.setBody(body);

        // A false result from send and any thrown exception both close the progress dialog and end
        // in onFailure.
        try {
            if(m.send()) {
                if(progressDialog != null) progressDialog.dismiss();
                Log.i("Mail", "Email a été bien envoyé.");
                callback.onSuccess();
            } else {
                if(progressDialog != null) progressDialog.dismiss();
                Log.i("Mail", "Email n'a pas été envoyé.");
                callback.onFailure();
            }
        } catch(Exception e) {
            if(progressDialog != null) progressDialog.dismiss();
            Log.e("MYAPP", "exception: " + e.getMessage());
            Log.e("MYAPP", "exception: " + e.toString());
            callback.onFailure();
        }

        return null;
    }

    @Override
    public void onPostExecute(Object results) {}

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Envoie des informations...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onProgressUpdate(Object... progress) {}
}
