/*
 * Shows a one-button message dialog and tells the hosting activity when OK is pressed. The static
 * show method puts the message and tag into the fragment's arguments and shows the fragment under
 * that same tag. onCreateDialog reads them back. onAttach keeps the activity as listener only if
 * it implements ConfirmListener, so on any other host OK just closes the dialog.
 */
package cz.drasatia.webkamery.tv.fragment.alert;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * Alert Dialog for TV.
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AlertDialogFragment extends DialogFragment {

    //callback for listener
    private ConfirmListener listener = null;

    //dialog arguments
    private String title;
    /**
     * Read from the arguments and handed back unchanged to onConfirm, so a host showing several of
     * these dialogs can tell which one was confirmed.
     */
    private String tag;

    public interface ConfirmListener {
        void onConfirm(String tag);
    }

    /**
     * Build the dialog from ui and attach listeners
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The arguments are read each time the dialog is built. Without arguments, title and tag
        // stay null, giving an empty message and a null tag in onConfirm.
        if (getArguments() != null) {
            title = getArguments().getString("message-title");
            tag = getArguments().getString("key-tag");
        }
        builder.setCancelable(true).setMessage(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is null when the host does not implement ConfirmListener;
                        // OK then only dismisses the dialog.
                        if(listener!=null) listener.onConfirm(tag);
                    }
                });
        return builder.create();
    }

    /**
     * Attach onyes listener to dialog
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof ConfirmListener)) {
            Log.w("AlertDialogFrgmnt", activity.toString()
                    + " must implement InfoYesNoListener");
        }
        else {
            listener=(ConfirmListener)activity;
        }
    }

    /**
     * Show confirm dialog
     *
     * @param fm    Fragment Manager To Attach To
     * @param title Message Body
     * @param tag   Fragment tag
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void show(FragmentManager fm, String title, String tag) {
        AlertDialogFragment myFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("message-title", title);
        args.putString("key-tag", tag);
        myFragment.setArguments(args);

        // With a null manager nothing is shown and nothing is reported. An IllegalStateException
        // from show, as raised when a fragment transaction is committed after state was saved, is
        // logged rather than passed to the caller.
        if (fm != null) {
            //Show dialog>>>>
            try {
                myFragment.show(fm, tag);
            } catch (IllegalStateException e) {
                Log.e("alertdialog", "cannot show alertdialog");
            }
        }
    }
}
