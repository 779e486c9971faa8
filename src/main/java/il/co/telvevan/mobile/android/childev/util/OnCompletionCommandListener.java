/*
 * Callback reporting whether a command finished successfully.
 */
package il.co.telvevan.mobile.android.childev.util;

public interface OnCompletionCommandListener{
    public void onCompletion(boolean success);
}
