/*
 * Maps data-binding layout resource ids and view tags to generated binding classes for the app's
 * layouts. The inflater side calls getLayoutId with a root view's tag such as
 * "layout/activity_login_0" and gets the layout id back. Passing that id to getDataBinder picks
 * the matching generated class, whose static bind attaches it to the view. convertBrIdToString
 * turns an integer binding-variable id back into its name through a fixed table whose order
 * matches the constants in BR. Any tag, id or index that isn't listed gives 0 or null, never an
 * exception.
 */
package android.databinding;

import android.view.View;

class DataBinderMapper {
    final static int TARGET_MIN_SDK = 18;
    public DataBinderMapper() {
    }
    /**
     * Looks up the generated binding for one inflated root view by its layout id; each known
     * layout calls its own class's static bind with the same view and component. Any id not
     * listed, such as 0 from an unknown tag, falls out of the switch and yields null.
     */
    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch(layoutId) {
            case com.melvitra.voip.R.layout.activity_add_and_edit_contact:
                return com.melvitra.voip.databinding.ActivityAddAndEditContactBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.activity_contact_detail:
                return com.melvitra.voip.databinding.ActivityContactDetailBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.activity_login:
                return com.melvitra.voip.databinding.ActivityLoginBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.activity_main:
                return com.melvitra.voip.databinding.ActivityMainBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.contact_list_item:
                return com.melvitra.voip.databinding.ContactListItemBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.contact_no_permission_tutorial_layout:
                return com.melvitra.voip.databinding.ContactNoPermissionTutorialLayoutBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.content_add_and_edit_contact:
                return com.melvitra.voip.databinding.ContentAddAndEditContactBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.content_contact_detail:
                return com.melvitra.voip.databinding.ContentContactDetailBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.content_proscenium_layout:
                return com.melvitra.voip.databinding.ContentProsceniumLayoutBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.fragment_dialer:
                return com.melvitra.voip.databinding.FragmentDialerBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.fragment_ngn_enter_info:
                return com.melvitra.voip.databinding.FragmentNgnEnterInfoBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.fragment_pin_code:
                return com.melvitra.voip.databinding.FragmentPinCodeBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.keyboard_button:
                return com.melvitra.voip.databinding.KeyboardButtonBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.keyboard_layout:
                return com.melvitra.voip.databinding.KeyboardLayoutBinding.bind(view, bindingComponent);
            case com.melvitra.voip.R.layout.register_fragment_activity:
                return com.melvitra.voip.databinding.RegisterFragmentActivityBinding.bind(view, bindingComponent);
        }
        return null;
    }
    /**
     * Returns null for every layout id; only the single-view overload above maps layouts to
     * bindings.
     */
    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }
    /**
     * Turns a root view tag into a layout resource id in two steps: the switch on the tag's
     * hashCode narrows the search to one candidate, and equals then confirms the full string,
     * since different strings can share a hash. A hash that matches but a string that differs
     * breaks out and ends at return 0, the same result as a null or unknown tag.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Hashing once lets the switch jump straight to a case rather than comparing the tag
        // against every known string in turn.
        final int code = tag.hashCode();
        switch(code) {
            case -1381014152: {
                // Tags have the form "layout/<layout name>_0"; "layout/activity_login_0", for
                // example, reaches its case here only by hash and is then confirmed by equals
                // before R.layout.activity_login is returned.
                if(tag.equals("layout/register_fragment_activity_0")) {
                    return com.melvitra.voip.R.layout.register_fragment_activity;
                }
                break;
            }
            case -1334060614: {
                if(tag.equals("layout/fragment_ngn_enter_info_0")) {
                    return com.melvitra.voip.R.layout.fragment_ngn_enter_info;
                }
                break;
            }
            case -564364095: {
                if(tag.equals("layout/contact_list_item_0")) {
                    return com.melvitra.voip.R.layout.contact_list_item;
                }
                break;
            }
            case -428131534: {
                if(tag.equals("layout/fragment_pin_code_0")) {
                    return com.melvitra.voip.R.layout.fragment_pin_code;
                }
                break;
            }
            case -265137780: {
                if(tag.equals("layout/activity_contact_detail_0")) {
                    return com.melvitra.voip.R.layout.activity_contact_detail;
                }
                break;
            }
            case -237232145: {
                if(tag.equals("layout/activity_login_0")) {
                    return com.melvitra.voip.R.layout.activity_login;
                }
                break;
            }
            case -230902252: {
                if(tag.equals("layout/content_proscenium_layout_0")) {
                    return com.melvitra.voip.R.layout.content_proscenium_layout;
                }
                break;
            }
            case -26624180: {
                if(tag.equals("layout/content_contact_detail_0")) {
                    return com.melvitra.voip.R.layout.content_contact_detail;
                }
                break;
            }
            case 187489806: {
                if(tag.equals("layout/keyboard_layout_0")) {
                    return com.melvitra.voip.R.layout.keyboard_layout;
                }
                break;
            }
            case 370747414: {
                if(tag.equals("layout/keyboard_button_0")) {
                    return com.melvitra.voip.R.layout.keyboard_button;
                }
                break;
            }
            case 423753077: {
                if(tag.equals("layout/activity_main_0")) {
                    return com.melvitra.voip.R.layout.activity_main;
                }
                break;
            }
            case 624225709: {
                if(tag.equals("layout/content_add_and_edit_contact_0")) {
                    return com.melvitra.voip.R.layout.content_add_and_edit_contact;
                }
                break;
            }
            case 676777965: {
                if(tag.equals("layout/activity_add_and_edit_contact_0")) {
                    return com.melvitra.voip.R.layout.activity_add_and_edit_contact;
                }
                break;
            }
            case 1138895206: {
                if(tag.equals("layout/contact_no_permission_tutorial_layout_0")) {
                    return com.melvitra.voip.R.layout.contact_no_permission_tutorial_layout;
                }
                break;
            }
            case 1523459576: {
                if(tag.equals("layout/fragment_dialer_0")) {
                    return com.melvitra.voip.R.layout.fragment_dialer;
                }
                break;
            }
        }
        // 0 stands for "no layout"; getDataBinder then has no case for it and returns null.
        return 0;
    }
    /**
     * Indexes straight into sKeys, so ids must lie in 0..length-1. For example 2 gives
     * "isForDialer", while -1 or 5 fail the bounds check and give null instead of an
     * ArrayIndexOutOfBoundsException.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }
    private static class InnerBrLookup {
        /**
         * Order must match the BR constants exactly, _all = 0 through listener = 4, because the
         * array index is the id.
         */
        static String[] sKeys = new String[]{
            "_all"
            ,"digit"
            ,"isForDialer"
            ,"letter"
            ,"listener"};
    }
}
