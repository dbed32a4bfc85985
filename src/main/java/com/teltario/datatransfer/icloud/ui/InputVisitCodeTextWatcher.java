/*
 * Pads a six-character visit code typed into an EditText into a fixed spaced layout: one leading
 * space, then each character followed by four spaces, so five entries give 26 characters and the
 * sixth makes 27. onTextChanged compares the new text with tempStr, the last accepted text, to
 * tell typing from deleting, and rewrites the field through setCustomSelection. That setText call
 * re-enters onTextChanged, and the nested call is what stores tempStr before the outer call
 * returns early.
 */
package com.teltario.datatransfer.icloud.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputVisitCodeTextWatcher implements TextWatcher {

    private EditText mEditText;
    private String tempStr;
    /**
     * True when the latest change made the text shorter than tempStr.
     */
    private boolean keyDel;
    public static final String CH = "  ";
    public static final String CH1 = " ";
    /**
     * Gap placed after each entered character.
     */
    public static final String CH4 = "    ";
    public InputVisitCodeTextWatcher(EditText mEditText) {
        this.mEditText = mEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String charSequence = s.toString();
        // Skips the re-entrant call from setText when the text already equals what was last
        // accepted.
        if (tempStr != null && tempStr.equals(charSequence)) {
            return;
        }
        if (tempStr != null) {
            keyDel = tempStr.length() > charSequence.length();
        } else {
            keyDel = false;
        }

        if (!keyDel) {
            // Typing onto empty text: a leading space is kept and the caret goes after it.
            if (charSequence.length() == 0) {
                setCustomSelection(CH1);
                mEditText.setSelection(1);
                return;
            }
            // A lone typed character becomes space, character and four spaces, 6 characters in
            // all, so the next character lands after the gap.
            if (charSequence.length() == 1 && !charSequence.equals(CH1)) {
                setCustomSelection(CH1 + s + CH4);
                return;
            }
            // These lengths mean a character was just typed after a gap; e.g. 6 characters plus
            // one typed is 7, which gets four spaces appended to reach 11.
            if (charSequence.length() == 2 || charSequence.length() == 7 || charSequence.length() == 12 || charSequence.length() == 17|| charSequence.length() == 22) {
                setCustomSelection(s + CH4);
                return;
            }
        } else {
            // From 27 characters a deletion leaves 26; if the removed character was not the last
            // one, the text is rebuilt as the previous text minus its last character, so only the
            // last entry can be removed.
            if (charSequence.length() == 26) {
                if (!tempStr.substring(0, tempStr.length() - 1).equals(charSequence)) {
                    setCustomSelection(tempStr.substring(0, tempStr.length() - 1));
                    return;
                }
            } else if (charSequence.length() == 25 || charSequence.length() == 20 || charSequence.length() == 15 || charSequence.length() == 10 || charSequence.length() == 5) {
                setCustomSelection(tempStr.substring(0, tempStr.length() - CH4.length() - CH1.length()));
                return;
            } else if (charSequence.length() == 1 && !charSequence.equals(CH1)) {
                setCustomSelection(CH1 + s);
            } else if (charSequence.length() == 0) {
                setCustomSelection(CH1);
                return;
            }

        }

        // Reached when no rewrite returned early, and also after the leading-space repair.
        tempStr = mEditText.getText().toString();

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void setCustomSelection(String text) {
        if (!TextUtils.isEmpty(text)) {
            mEditText.setText(text);
            mEditText.setSelection(mEditText.getText().length());
        }
    }
}
