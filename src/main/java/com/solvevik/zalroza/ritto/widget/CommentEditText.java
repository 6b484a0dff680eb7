/*
 * Limits what the keyboard can insert to text matching AppConfig.printableAsciiPattern. The view
 * hands the keyboard a wrapped input connection, and the wrapper lets committed text through only
 * when the whole chunk matches.
 */
package com.solvevik.zalroza.ritto.widget;

import androidx.appcompat.widget.AppCompatEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import java.util.regex.Matcher;

import app.security.AppConfig;

public class CommentEditText extends AppCompatEditText {


    //region CONSTRUCTORS
    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion


    //region CALLBACKS
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // Wrapping the default connection keeps all other keyboard calls, such as deletes and key
        // events, passing straight through.
        return new CommentInputConnection(super.onCreateInputConnection(editorInfo), false);
    }
    //endregion


    //region CLASS
    public class CommentInputConnection extends InputConnectionWrapper {

        //region CONSTRUCTORS
        public CommentInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        //endregion


        //region CALLBACKS
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // matches() tests the entire chunk, so a multi-character suggestion is dropped whole
            // if any character fails. Returning false means nothing is inserted.
            Matcher m = AppConfig.printableAsciiPattern.matcher(text);
            if (m.matches())
                return super.commitText(text, newCursorPosition);
            else
                return false;
        }

        //endregion
    }
    //endregion

}
