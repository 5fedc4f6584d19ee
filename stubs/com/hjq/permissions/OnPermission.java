// Stand-in for XXPermissions (com.hjq.permissions): the result callback of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or all of the asked permissions are granted; all tells which. */
    void hasPermission(List<String> granted, boolean all);

    /** Some permissions are denied; quick is true when one of them is denied for good (no more asking). */
    void noPermission(List<String> denied, boolean quick);
}
