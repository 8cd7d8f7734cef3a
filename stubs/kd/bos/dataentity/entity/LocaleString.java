/* Host stand-in: a text in the user's language; this host has one language. */
package kd.bos.dataentity.entity;

public class LocaleString {
    private String text;

    public LocaleString() {
    }

    public LocaleString(String text) {
        this.text = text;
    }

    public String getLocaleValue() {
        return text;
    }

    /** The text in that language; this host has one. */
    public String get(String lang) {
        return text;
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}
