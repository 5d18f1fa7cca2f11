/*
 * Launch activity that probes EGL for an OpenGL ES 2.0 capable configuration each time it starts.
 * If such a configuration exists, it starts the game activity and finishes itself; otherwise it
 * shows an alert whose OK button exits the process.
 */
package org.welvidex.gsm.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.welvidex.fpack.GameActivity;
import org.welvidex.gsm.res.R;

public class AndroidLauncher extends Activity {

    private Class<? extends Activity> gameActivityClass = GameActivity.class;

    @Override
    protected void onStart() {
        super.onStart();

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int version[] = new int[2];
        egl.eglInitialize(display, version);

        // Asks for at least 4 bits per color channel and the ES 2.0 renderable bit
        // (EGL_OPENGL_ES2_BIT is 4); EGL_NONE ends the attribute list.
        int[] configAttr = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, 4, // this is the important bit
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[10];
        int[] num_config = new int[1];
        egl.eglChooseConfig(display, configAttr, configs, 10, num_config);
        egl.eglTerminate(display);
        // At least one matching config counts as support; the display is terminated first because
        // it was opened only for this probe.
        boolean openGLES2Supported = num_config[0] > 0;

        if (!openGLES2Supported) {
            // Prompt an alert dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.missing_gl2_title);

            // goldfish is the hardware name of the classic Android emulator, which gets a message
            // of its own.
            if (Build.HARDWARE.equals("goldfish"))
                alert.setMessage(R.string.missing_gl2_emu_info);
            else
                alert.setMessage(R.string.missing_gl2_info);

            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });

            alert.setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            //Switching activity
            Intent intent = new Intent(this, gameActivityClass);
            startActivity(intent);
            // Finishing removes the launcher from the back stack, so pressing Back in the game
            // does not run the probe again.
            finish();
        }
    }

}
