/*
 * Extends MenuItem by redeclaring some setters. Two of them return ChainableMenuItem, so calls on
 * an instance can be chained without a cast, while the others keep MenuItem as their return type.
 */
package app.menu;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;

public interface ChainableMenuItem extends MenuItem {
    @Override
    MenuItem setAlphabeticShortcut(char alphaChar, int alphaModifiers);

    ChainableMenuItem setContentDescription(CharSequence charSequence);

    @Override
    MenuItem setIconTintList(ColorStateList colorStateList);

    @Override
    MenuItem setIconTintMode(PorterDuff.Mode mode);

    @Override
    MenuItem setNumericShortcut(char numericChar, int numericModifiers);

    ChainableMenuItem setTooltipText(CharSequence charSequence);
}
