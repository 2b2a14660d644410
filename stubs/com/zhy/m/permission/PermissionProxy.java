// Stand-in for MPermissions' PermissionProxy: the per-activity router (<Activity>$$PermissionProxy) that
// MPermissions hands a request's outcome to.
package com.zhy.m.permission;

public interface PermissionProxy<T> {

    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
