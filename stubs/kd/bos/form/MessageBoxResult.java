/* Host stand-in: the user's answer to a message box; OK comes back as Yes. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
