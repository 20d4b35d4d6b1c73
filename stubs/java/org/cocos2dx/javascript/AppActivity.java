// Stand-in for the Cocos engine's AppActivity: the game's activity, handing its lifecycle and keys to PlatFormMgr.
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvelor.PlatFormMgr;

/**
 * This stub extends plain Activity, so no game view or script engine runs; the engine's
 * AppActivity extends Cocos2dxActivity, which hosts them.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatFormMgr.getInstance().init(this, savedInstanceState);
    }

    /** The engine's GL thread is this stand-in's UI thread. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatFormMgr.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatFormMgr.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatFormMgr.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatFormMgr.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatFormMgr.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatFormMgr.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatFormMgr.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatFormMgr.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatFormMgr.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /** Back goes to the SDK (its exit flow finishes the game), not to the default finish. */
    @Override
    public void onBackPressed() {
        PlatFormMgr.getInstance().onBackPressed(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        PlatFormMgr.getInstance().dispatchKeyEvent(this, event);
        return super.dispatchKeyEvent(event);
    }
}
