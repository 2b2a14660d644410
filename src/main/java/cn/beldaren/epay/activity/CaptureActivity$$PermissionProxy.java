/*
 * Routes the camera-permission outcome from MPermissions to CaptureActivity. Request code 0 calls
 * onPermissionGranted or onPermissionDenied, and every other code is ignored. No rationale is ever
 * shown, because needShowRationale returns false for all codes.
 */
package cn.beldaren.epay.activity;

import com.zhy.m.permission.PermissionProxy;

public class CaptureActivity$$PermissionProxy implements PermissionProxy<CaptureActivity> {

    @Override
    public void grant(CaptureActivity source, int requestCode) {
        switch (requestCode) {
            case 0:
                source.onPermissionGranted();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(CaptureActivity source, int requestCode) {
        switch (requestCode) {
            case 0:
                source.onPermissionDenied();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(CaptureActivity source, int requestCode) {
        // No request code has a rationale handler, so this does nothing.
        switch (requestCode) {
            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode)  {
        switch (requestCode) {
            default:
                break;
        }
        return false;
    }

}
