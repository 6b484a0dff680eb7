/*
 * Limits keyboard input to single ASCII letters and digits. As in CommentEditText, the view wraps
 * the keyboard's input connection and filters only commitText. Other calls, such as deletions,
 * reach the default connection untouched.
 */
package com.solvevik.zalroza.ritto.widget;

import androidx.appcompat.widget.AppCompatEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordEditText extends AppCompatEditText {

    //region CONSTRUCTORS
    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion


    //region CALLBACKS
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // The wrapped connection is built anew each time the keyboard connects, so the filter
        // applies to every session.
        return new PasswordInputConnection(super.onCreateInputConnection(editorInfo), false);
    }
    //endregion


    //region CLASS
    public class PasswordInputConnection extends InputConnectionWrapper {

        //region VARIABLES
        public Pattern alphanumericPattern = Pattern.compile("^[0-9A-Za-z]$");
        public Pattern punctuationPattern = Pattern.compile("[^\\w\\s]+");
        public Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE |
                Pattern.CASE_INSENSITIVE);
        /**
         * Anchored with ^ and $, this matches exactly one of the listed ASCII symbols.
         */
        public Pattern asciiSymbolPattern = Pattern.compile("^[`~!@$%^&*()_\\-+=<>?:{},.\\/;'\\[\\]]$");
        /**
         * Also anchored, so it matches one character from the listed full-width and CJK
         * punctuation.
         */
        public Pattern chinesePunctuationPattern = Pattern.compile("^[·！#￥（——）：；“”‘、，|《。》？、【】\\[\\]]$");
        //endregion


        //region CONSTRUCTORS
        public PasswordInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }
        //endregion


        //region CALLBACKS
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Password checker
            Matcher m = alphanumericPattern.matcher(text);
            // The pattern is one anchored character class, so only a one-character commit can
            // pass. For example, "7" is inserted, while "ab" from a suggestion or "é" returns
            // false and leaves the field unchanged.
            if(m.matches())
                return super.commitText(text, newCursorPosition);
            else
                return false;
        }
        //endregion
    }
    //endregion


}
