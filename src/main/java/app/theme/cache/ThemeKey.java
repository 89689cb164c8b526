/*
 * Pairs a Resources.Theme with a resource id as a value key. equals compares both fields, and
 * hashCode is the theme's hash times 31 plus the id.
 */
package app.theme.cache;

import app.ui.dispatch.StringFormat;

import S2.j_2;

import android.content.res.Resources;

public final class ThemeKey {
    public final Resources.Theme theme;
    public final int resId;

    public ThemeKey(Resources.Theme theme, int resId) {
        this.theme = theme;
        this.resId = resId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ThemeKey)) return false;
        ThemeKey other = (ThemeKey) obj;
        return j_2.a(this.theme, other.theme)
            && this.resId == other.resId;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.resId) + (this.theme.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // The printed labels "Key" and "id" differ from the class and field names, so the text
        // reads Key(theme=..., id=...).
        StringBuilder sb = new StringBuilder("Key(theme=");
        sb.append(this.theme);
        sb.append(", id=");
        return StringFormat.appendValue(sb, this.resId, ')');
    }
}
