/*
 * Stand-in for android.databinding.DynamicUtil: the generated KeyboardLayoutBinding calls
 * safeUnbox, but data binding library 1.3.1 (the version this app builds against) does not have
 * this class. Only the called member.
 */
package android.databinding;

public class DynamicUtil {

    /** Unboxes a bound Boolean, reading null as false. */
    public static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }
}
