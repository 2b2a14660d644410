/*
 * Routes permission results for MyQrActivity by request code. A granted storage request calls
 * saveQrImage and a denied one calls onStoragePermissionDenied. needShowRationale returns false
 * for every code, so rationale is never requested. Other request codes are ignored.
 */
package cn.beldaren.epay.activity.me;

import com.zhy.m.permission.PermissionProxy;

public class MyQrActivity$$PermissionProxy implements PermissionProxy<MyQrActivity> {
  @Override
  public void grant(MyQrActivity source, int requestCode) {
    switch (requestCode) {
      case MyQrActivity.REQUEST_CODE_STORAGE_PERMISSION:
        source.saveQrImage();
        break;
    }
  }

  @Override
  public void denied(MyQrActivity source, int requestCode) {
    switch (requestCode) {
      case MyQrActivity.REQUEST_CODE_STORAGE_PERMISSION:
        source.onStoragePermissionDenied();
        break;
    }
  }

  @Override
  public void rationale(MyQrActivity source, int requestCode) {
    switch (requestCode) {
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode) {
      case MyQrActivity.REQUEST_CODE_STORAGE_PERMISSION:
        return false;
    }
    return false;
  }
}
