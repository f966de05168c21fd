// Stand-in for XXPermissions <= 9.x (com.hjq.permissions, not on Maven Central): the old result callback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean all);
    void noPermission(List<String> denied, boolean quick);
}
