package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Common base of the app's filtered input fields.
 */
public class BaseEditText extends EditText {

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
