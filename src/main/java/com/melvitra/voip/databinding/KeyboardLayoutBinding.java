/*
 * Binds a dial-pad layout: a root with twelve framed key slots, each holding an included
 * keyboard_button binding, plus a backspace frame and four row layouts found by id. Two variables
 * drive it, a click listener and an isForDialer flag. Their setters set bits in mDirtyFlags and
 * request a rebind, and executeBindings later reads and clears those bits. It then hands the
 * listener to all twelve keys and the backspace, shows either the backspace or the star and pound
 * slots, and after a full invalidate writes each key's digit and letter text. Changes reported by
 * child bindings only mark their own bits, and every pass ends by running each child's pending
 * bindings.
 */
package com.melvitra.voip.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melvitra.voip.R;

public class KeyboardLayoutBinding extends ViewDataBinding {
    /**
     * Maps frame slots 1 to 12 to the include slots 14 to 25 that hold the keyboard_button
     * bindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Row layouts located by resource id rather than by tag, stored in slots 26 to 29.
     */
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout backspace;
    public final RelativeLayout firstLine;
    public final RelativeLayout fourthLine;
    public final KeyboardButtonBinding keyboardButton0;
    public final KeyboardButtonBinding keyboardButton1;
    public final KeyboardButtonBinding keyboardButton2;
    public final KeyboardButtonBinding keyboardButton3;
    public final KeyboardButtonBinding keyboardButton4;
    public final KeyboardButtonBinding keyboardButton5;
    public final KeyboardButtonBinding keyboardButton6;
    public final KeyboardButtonBinding keyboardButton7;
    public final KeyboardButtonBinding keyboardButton8;
    public final KeyboardButtonBinding keyboardButton9;
    public final KeyboardButtonBinding keyboardButtonPound;
    public final KeyboardButtonBinding keyboardButtonStar;
    /**
     * Bits 1 to 2048 mark changes in the twelve child bindings, 4096 the listener, 8192
     * isForDialer, and 16384 a full invalidate; access is guarded by synchronizing on this.
     */
    private long mDirtyFlags;
    /**
     * A null value is treated as false when bindings run.
     */
    private Boolean mIsForDialer;
    private View.OnClickListener mListener;
    /**
     * Single wrapper reused across listener changes so the backspace always gets the same listener
     * object.
     */
    private OnClickListenerImpl mListenerOnClickAndroidViewViewOnClickListener;
    private final RelativeLayout mboundView0;
    private final FrameLayout mboundView1;
    /**
     * Frame 10 holds the star key (include slot 23), so its visibility follows isForDialer.
     */
    private final FrameLayout mboundView10;
    private final FrameLayout mboundView11;
    /**
     * Frame 12 holds the pound key (include slot 25) and toggles together with frame 10.
     */
    private final FrameLayout mboundView12;
    private final FrameLayout mboundView2;
    private final FrameLayout mboundView3;
    private final FrameLayout mboundView4;
    private final FrameLayout mboundView5;
    private final FrameLayout mboundView6;
    private final FrameLayout mboundView7;
    private final FrameLayout mboundView8;
    private final FrameLayout mboundView9;
    public final RelativeLayout secondLine;
    public final RelativeLayout thirdLine;

    /**
     * Forwards clicks to whatever listener was last stored by setValue.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private View.OnClickListener value;

        /**
         * Returns null for a null listener, so the caller installs no click handler at all instead
         * of a wrapper with nothing to call.
         */
        public OnClickListenerImpl setValue(View.OnClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }

        public void onClick(View arg0) {
            this.value.onClick(arg0);
        }
    }

    static {
        // Thirty slots in all: 0 to 13 are views picked out by tag, 14 to 25 included bindings,
        // and 26 to 29 views found by id.
        sIncludes = new IncludedLayouts(30);
        // For example, frame 8 includes its key at slot 21, which the constructor reads back as
        // keyboardButton8.
        sIncludes.setIncludes(8, new String[]{"keyboard_button"}, new int[]{21}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(1, new String[]{"keyboard_button"}, new int[]{14}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(6, new String[]{"keyboard_button"}, new int[]{19}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(5, new String[]{"keyboard_button"}, new int[]{18}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(2, new String[]{"keyboard_button"}, new int[]{15}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(3, new String[]{"keyboard_button"}, new int[]{16}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(4, new String[]{"keyboard_button"}, new int[]{17}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(7, new String[]{"keyboard_button"}, new int[]{20}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(12, new String[]{"keyboard_button"}, new int[]{25}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(9, new String[]{"keyboard_button"}, new int[]{22}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(10, new String[]{"keyboard_button"}, new int[]{23}, new int[]{R.layout.keyboard_button});
        sIncludes.setIncludes(11, new String[]{"keyboard_button"}, new int[]{24}, new int[]{R.layout.keyboard_button});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.first_line, 26);
        sViewsWithIds.put(R.id.second_line, 27);
        sViewsWithIds.put(R.id.third_line, 28);
        sViewsWithIds.put(R.id.fourth_line, 29);
    }

    /**
     * Builds the binding over an already inflated root and reads every view and child binding out
     * of the slot array.
     */
    public KeyboardLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // The 12 is the number of watched child bindings; their local field ids 0 to 11 are what
        // onFieldChange receives.
        super(bindingComponent, root, 12);
        // All bits start set until invalidateAll below narrows them to the full-invalidate bit.
        this.mDirtyFlags = -1;
        // Fills the 30-slot array using the include and id tables from the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds);
        // Slot 13 is the only frame with no include, and it becomes the backspace.
        this.backspace = (FrameLayout) bindings[13];
        this.backspace.setTag(null);
        this.firstLine = (RelativeLayout) bindings[26];
        this.fourthLine = (RelativeLayout) bindings[29];
        // Slot 24 lies in frame 11, so the 0 key sits between the star frame 10 and the pound
        // frame 12.
        this.keyboardButton0 = (KeyboardButtonBinding) bindings[24];
        // Registers the child so its changes reach onFieldChange.
        setContainedBinding(this.keyboardButton0);
        this.keyboardButton1 = (KeyboardButtonBinding) bindings[14];
        setContainedBinding(this.keyboardButton1);
        this.keyboardButton2 = (KeyboardButtonBinding) bindings[15];
        setContainedBinding(this.keyboardButton2);
        this.keyboardButton3 = (KeyboardButtonBinding) bindings[16];
        setContainedBinding(this.keyboardButton3);
        this.keyboardButton4 = (KeyboardButtonBinding) bindings[17];
        setContainedBinding(this.keyboardButton4);
        this.keyboardButton5 = (KeyboardButtonBinding) bindings[18];
        setContainedBinding(this.keyboardButton5);
        this.keyboardButton6 = (KeyboardButtonBinding) bindings[19];
        setContainedBinding(this.keyboardButton6);
        this.keyboardButton7 = (KeyboardButtonBinding) bindings[20];
        setContainedBinding(this.keyboardButton7);
        this.keyboardButton8 = (KeyboardButtonBinding) bindings[21];
        setContainedBinding(this.keyboardButton8);
        this.keyboardButton9 = (KeyboardButtonBinding) bindings[22];
        setContainedBinding(this.keyboardButton9);
        this.keyboardButtonPound = (KeyboardButtonBinding) bindings[25];
        setContainedBinding(this.keyboardButtonPound);
        this.keyboardButtonStar = (KeyboardButtonBinding) bindings[23];
        setContainedBinding(this.keyboardButtonStar);
        // Slot 0 is the root layout itself.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (FrameLayout) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (FrameLayout) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (FrameLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView2 = (FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (FrameLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (FrameLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (FrameLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (FrameLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (FrameLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (FrameLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (FrameLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.secondLine = (RelativeLayout) bindings[27];
        this.thirdLine = (RelativeLayout) bindings[28];
        // Marks the root so a later bind call recognises this view.
        setRootTag(root);
        // Forces the first pass to write digits, letters, listener and visibility.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, so any earlier bits, including the -1 from the constructor, are
     * replaced by the single full-invalidate bit.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 16384;
        }
        // Children are invalidated outside the lock so each one redraws its own content too.
        this.keyboardButton1.invalidateAll();
        this.keyboardButton2.invalidateAll();
        this.keyboardButton3.invalidateAll();
        this.keyboardButton4.invalidateAll();
        this.keyboardButton5.invalidateAll();
        this.keyboardButton6.invalidateAll();
        this.keyboardButton7.invalidateAll();
        this.keyboardButton8.invalidateAll();
        this.keyboardButton9.invalidateAll();
        this.keyboardButtonStar.invalidateAll();
        this.keyboardButton0.invalidateAll();
        this.keyboardButtonPound.invalidateAll();
        requestRebind();
    }

    /**
     * True if this binding has any dirty bit, otherwise true as soon as any child reports pending
     * work, checked in key order with short-circuit.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return this.keyboardButton1.hasPendingBindings() || this.keyboardButton2.hasPendingBindings() || this.keyboardButton3.hasPendingBindings() || this.keyboardButton4.hasPendingBindings() || this.keyboardButton5.hasPendingBindings() || this.keyboardButton6.hasPendingBindings() || this.keyboardButton7.hasPendingBindings() || this.keyboardButton8.hasPendingBindings() || this.keyboardButton9.hasPendingBindings() || this.keyboardButtonStar.hasPendingBindings() || this.keyboardButton0.hasPendingBindings() || this.keyboardButtonPound.hasPendingBindings();
    }

    /**
     * Ids 2 and 4 match the ids sent by notifyPropertyChanged in the two setters; a value of the
     * wrong type fails the cast with ClassCastException, while null passes through.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 2:
                setIsForDialer((Boolean) variable);
                break;
            case 4:
                setListener((View.OnClickListener) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        // False tells the caller the id does not belong to this layout.
        return variableSet;
    }

    /**
     * The field is written before the dirty bit; the lock covers only the flag update.
     */
    public void setListener(View.OnClickListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            // Bit 4096 is part of mask 20480 (16384 plus 4096) that executeBindings tests for
            // listener work.
            this.mDirtyFlags |= 4096;
        }
        notifyPropertyChanged(4);
        // Schedules executeBindings rather than applying the listener at once.
        super.requestRebind();
    }

    public View.OnClickListener getListener() {
        return this.mListener;
    }

    /**
     * Same pattern as setListener, for the flag that switches the pad between dialer and
     * non-dialer modes.
     */
    public void setIsForDialer(Boolean IsForDialer) {
        this.mIsForDialer = IsForDialer;
        synchronized (this) {
            // Bit 8192 is part of mask 24576 (16384 plus 8192) that executeBindings tests for
            // visibility work.
            this.mDirtyFlags |= 8192;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public Boolean getIsForDialer() {
        return this.mIsForDialer;
    }

    /**
     * Local ids are assigned in a different order from the keys, for example id 0 is key 0 with
     * bit 1, id 1 is key 8 with bit 2, and id 11 is key 9 with bit 2048.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeKeyboardButton0((KeyboardButtonBinding) object, fieldId);
            case 1:
                return onChangeKeyboardButton8((KeyboardButtonBinding) object, fieldId);
            case 2:
                return onChangeKeyboardButton7((KeyboardButtonBinding) object, fieldId);
            case 3:
                return onChangeKeyboardButton6((KeyboardButtonBinding) object, fieldId);
            case 4:
                return onChangeKeyboardButton5((KeyboardButtonBinding) object, fieldId);
            case 5:
                return onChangeKeyboardButtonStar((KeyboardButtonBinding) object, fieldId);
            case 6:
                return onChangeKeyboardButton4((KeyboardButtonBinding) object, fieldId);
            case 7:
                return onChangeKeyboardButton3((KeyboardButtonBinding) object, fieldId);
            case 8:
                return onChangeKeyboardButton2((KeyboardButtonBinding) object, fieldId);
            case 9:
                return onChangeKeyboardButtonPound((KeyboardButtonBinding) object, fieldId);
            case 10:
                return onChangeKeyboardButton1((KeyboardButtonBinding) object, fieldId);
            case 11:
                return onChangeKeyboardButton9((KeyboardButtonBinding) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Only fieldId 0 from the child sets the bit and returns true; any other field id is ignored
     * with false. The eleven handlers below follow the same pattern with their own bit.
     */
    private boolean onChangeKeyboardButton0(KeyboardButtonBinding KeyboardButton0, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Key 8 uses bit 2.
     */
    private boolean onChangeKeyboardButton8(KeyboardButtonBinding KeyboardButton8, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeKeyboardButton7(KeyboardButtonBinding KeyboardButton7, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeKeyboardButton6(KeyboardButtonBinding KeyboardButton6, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 8;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeKeyboardButton5(KeyboardButtonBinding KeyboardButton5, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 16;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeKeyboardButtonStar(KeyboardButtonBinding KeyboardButtonStar, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 32;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeKeyboardButton4(KeyboardButtonBinding KeyboardButton4, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 64;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeKeyboardButton3(KeyboardButtonBinding KeyboardButton3, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 128;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeKeyboardButton2(KeyboardButtonBinding KeyboardButton2, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 256;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Pound uses bit 512; bits like this only make hasPendingBindings true, since executeBindings
     * tests none of the 1 to 2048 bits directly.
     */
    private boolean onChangeKeyboardButtonPound(KeyboardButtonBinding KeyboardButtonPound, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 512;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeKeyboardButton1(KeyboardButtonBinding KeyboardButton1, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1024;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeKeyboardButton9(KeyboardButtonBinding KeyboardButton9, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2048;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Applies pending changes in three independent groups selected by masks over the flag
     * snapshot, then flushes every child binding.
     */
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a setter called during this pass sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        OnClickListenerImpl OnClickListenerImpl = null;
        View.OnClickListener listener = this.mListener;
        int keyboardLayoutBackspaceViewVISIBLEViewGONE = 0;
        Boolean isForDialer = this.mIsForDialer;
        int keyboardLayoutBackspaceViewVISIBLEViewGONE1 = 0;
        // Runs on a full invalidate or a listener change, but only with a non-null listener; with
        // a null listener the wrapper stays null and the backspace gets no click handler below.
        if (!((20480 & dirtyFlags) == 0 || listener == null)) {
            // Creates the wrapper once and reuses it on later passes.
            if (this.mListenerOnClickAndroidViewViewOnClickListener == null) {
                OnClickListenerImpl = new OnClickListenerImpl();
                this.mListenerOnClickAndroidViewViewOnClickListener = OnClickListenerImpl;
            } else {
                OnClickListenerImpl = this.mListenerOnClickAndroidViewViewOnClickListener;
            }
            OnClickListenerImpl = OnClickListenerImpl.setValue(listener);
        }
        // Mask 24576 combines the full-invalidate bit with the isForDialer bit.
        if ((24576 & dirtyFlags) != 0) {
            // safeUnbox turns a null Boolean into false, so an unset flag behaves as non-dialer
            // mode.
            boolean isForDialerJavaLangObjectNull = DynamicUtil.safeUnbox(isForDialer);
            if ((24576 & dirtyFlags) != 0) {
                if (isForDialerJavaLangObjectNull) {
                    dirtyFlags |= 65536;
                    dirtyFlags |= 262144;
                } else {
                    dirtyFlags |= 32768;
                    dirtyFlags |= 131072;
                }
            }
            // 8 is View.GONE and 0 is View.VISIBLE: with isForDialer true the backspace gets 8 and
            // the star and pound frames get 0; with false or null it is the reverse.
            keyboardLayoutBackspaceViewVISIBLEViewGONE = isForDialerJavaLangObjectNull ? 8 : 0;
            keyboardLayoutBackspaceViewVISIBLEViewGONE1 = isForDialerJavaLangObjectNull ? 0 : 8;
        }
        // Passes the raw listener to every key, while the backspace gets the wrapper, or null when
        // no listener is set.
        if ((20480 & dirtyFlags) != 0) {
            this.backspace.setOnClickListener(OnClickListenerImpl);
            this.keyboardButton0.setListener(listener);
            this.keyboardButton1.setListener(listener);
            this.keyboardButton2.setListener(listener);
            this.keyboardButton3.setListener(listener);
            this.keyboardButton4.setListener(listener);
            this.keyboardButton5.setListener(listener);
            this.keyboardButton6.setListener(listener);
            this.keyboardButton7.setListener(listener);
            this.keyboardButton8.setListener(listener);
            this.keyboardButton9.setListener(listener);
            this.keyboardButtonPound.setListener(listener);
            this.keyboardButtonStar.setListener(listener);
        }
        // Frames 10 and 12 share one value, so star and pound always appear or disappear together.
        if ((24576 & dirtyFlags) != 0) {
            this.backspace.setVisibility(keyboardLayoutBackspaceViewVISIBLEViewGONE);
            this.mboundView10.setVisibility(keyboardLayoutBackspaceViewVISIBLEViewGONE1);
            this.mboundView12.setVisibility(keyboardLayoutBackspaceViewVISIBLEViewGONE1);
        }
        // Only invalidateAll sets bit 16384, so key labels are written once per full invalidate
        // and never by the two setters.
        if ((16384 & dirtyFlags) != 0) {
            // Each key gets a one-character digit and a letter caption, for example key 7 gets "7"
            // and "P Q R S".
            this.keyboardButton0.setDigit(String.valueOf('0'));
            this.keyboardButton0.setLetter("+");
            this.keyboardButton1.setDigit(String.valueOf('1'));
            this.keyboardButton1.setLetter(" ");
            this.keyboardButton2.setDigit(String.valueOf('2'));
            this.keyboardButton2.setLetter("A B C");
            this.keyboardButton3.setDigit(String.valueOf('3'));
            this.keyboardButton3.setLetter("D E F");
            this.keyboardButton4.setDigit(String.valueOf('4'));
            this.keyboardButton4.setLetter("G H I");
            this.keyboardButton5.setDigit(String.valueOf('5'));
            this.keyboardButton5.setLetter("J K L");
            this.keyboardButton6.setDigit(String.valueOf('6'));
            this.keyboardButton6.setLetter("M N O");
            this.keyboardButton7.setDigit(String.valueOf('7'));
            this.keyboardButton7.setLetter("P Q R S");
            this.keyboardButton8.setDigit(String.valueOf('8'));
            this.keyboardButton8.setLetter("T U V");
            this.keyboardButton9.setDigit(String.valueOf('9'));
            this.keyboardButton9.setLetter("W X Y Z");
            this.keyboardButtonPound.setDigit(String.valueOf('#'));
            this.keyboardButtonPound.setLetter(";");
            this.keyboardButtonStar.setDigit(String.valueOf('*'));
            this.keyboardButtonStar.setLetter(",");
        }
        // Flushes each child so the digits, letters and listeners set above reach their views in
        // this same pass.
        executeBindingsOn(this.keyboardButton1);
        executeBindingsOn(this.keyboardButton2);
        executeBindingsOn(this.keyboardButton3);
        executeBindingsOn(this.keyboardButton4);
        executeBindingsOn(this.keyboardButton5);
        executeBindingsOn(this.keyboardButton6);
        executeBindingsOn(this.keyboardButton7);
        executeBindingsOn(this.keyboardButton8);
        executeBindingsOn(this.keyboardButton9);
        executeBindingsOn(this.keyboardButtonStar);
        executeBindingsOn(this.keyboardButton0);
        executeBindingsOn(this.keyboardButtonPound);
    }

    /**
     * Uses the default binding component and the parent-aware inflate below.
     */
    public static KeyboardLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The inflate goes through DataBindingUtil, which creates this binding for the keyboard_layout
     * resource.
     */
    public static KeyboardLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (KeyboardLayoutBinding) DataBindingUtil.inflate(inflater, R.layout.keyboard_layout, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates with no parent, using the default component.
     */
    public static KeyboardLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates keyboard_layout detached from any parent, then checks it through bind.
     */
    public static KeyboardLayoutBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.keyboard_layout, null, false), bindingComponent);
    }

    /**
     * Binds an existing view with the default component.
     */
    public static KeyboardLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Accepts only a view tagged as the keyboard_layout root; any other tag, including none,
     * raises a RuntimeException that shows the tag it found.
     */
    public static KeyboardLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/keyboard_layout_0".equals(view.getTag())) {
            return new KeyboardLayoutBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
