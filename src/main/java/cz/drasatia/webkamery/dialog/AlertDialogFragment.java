/*
 * Shows a cancelable message dialog with a single OK button and reports the press back to the host
 * activity. The static show method puts the message and tag into the arguments, and onCreateDialog
 * reads them back into fields before building the AlertDialog. The OK click hands that tag to the
 * listener. onAttach sets the listener only when the host activity implements InfoYesNoListener;
 * otherwise OK just closes the dialog.
 */
package cz.drasatia.webkamery.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.util.Log;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Stays null unless onAttach finds a host that implements the interface, so the OK handler has
     * to check it.
     */
    private InfoYesNoListener listener = null;

    /**
     * Filled from the arguments in onCreateDialog and read later by the OK click handler.
     */
    private String tag;
    private String message;

    /**
     * The tag passed back is the same string show used as the fragment tag, so a host can tell
     * several dialogs apart.
     */
    public interface InfoYesNoListener {
        void onInfoConfirmed(String tag);
    }

    /**
     * Message and tag go into the arguments under "message-title" and "key-tag", the same keys
     * onCreateDialog reads back. A null manager means nothing is shown. An IllegalStateException
     * from show(fm, tag) is only logged.
     */
    public static void show(FragmentManager fm, String message, String tag) {
        AlertDialogFragment alert = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("message-title", message);
        args.putString("key-tag", tag);
        alert.setArguments(args);
        if (fm != null) {
            try {
                alert.show(fm, tag);
            } catch (IllegalStateException e) {
                Log.e("alertdialog", "cannot show alertdialog");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Without arguments, message and tag keep their earlier values, which are null on a fresh
        // instance.
        if (getArguments() != null) {
            message = getArguments().getString("message-title");
            tag = getArguments().getString("key-tag");
        }
        // Back press or a touch outside dismisses the dialog without calling the listener.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onInfoConfirmed(tag);
                }
            }
        });

        return alertDialogBuilder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof InfoYesNoListener)) {
            Log.w("AlertDialogFrgmnt", activity.toString() + " must implement InfoYesNoListener");
        } else {
            listener = (InfoYesNoListener) activity;
        }
    }
}
