package com.velreren.marbles2.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velreren.marbles2.R;

/**
 * Shown when a game 2 board is full: the score and, when it is one, that it is a new record.
 * Its one button leaves the game screen for the menu.
 */
public class GameOverDialog extends android.support.v4.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Callers must set the arguments, since a missing bundle throws here. A missing key reads
        // as score 0 and no record.
        Bundle args = getArguments();
        String message = getString(R.string.score_format, args.getInt("key_score"));
        if (args.getBoolean("new_high_score")) {
            message = message + "\n" + getString(R.string.new_record);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.game_over)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This finishes the host activity rather than only dismissing the dialog,
                        // so OK leaves the game screen.
                        getActivity().finish();
                    }
                })
                .create();
    }
}
