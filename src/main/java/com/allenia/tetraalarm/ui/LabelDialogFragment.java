/*
 * Dialog with one text field that edits a label and passes it back to the editor fragment only on
 * OK. The starting label and the editor's tag live in the arguments, so both survive recreation,
 * and the editor is looked up again at click time.
 */
package com.allenia.tetraalarm.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.allenia.tetraalarm.R;
import com.allenia.tetraalarm.provider.Alarm;

/**
 * Asks for an alarm's label. OK hands the typed label to the EditAlarmFragment with the tag given,
 * which holds the alarm; Cancel changes nothing.
 */
public class LabelDialogFragment extends DialogFragment {
    private static final String KEY_LABEL = "label";
    private static final String KEY_TAG = "tag";

    public static LabelDialogFragment newInstance(Alarm alarm, String label, String tag) {
        LabelDialogFragment fragment = new LabelDialogFragment();
        Bundle args = new Bundle();
        // Arguments are restored with the fragment, unlike fields.
        args.putString(KEY_LABEL, label);
        args.putString(KEY_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Prefilled with the label given, so OK with no edit keeps it.
        input.setText(getArguments().getString(KEY_LABEL));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looked up now rather than held, so a recreated editor is still found; it
                        // must share this dialog's fragment manager.
                        EditAlarmFragment fragment = (EditAlarmFragment) getFragmentManager()
                                .findFragmentByTag(getArguments().getString(KEY_TAG));
                        // Passed as typed; an empty label is allowed.
                        fragment.setLabel(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
