package host;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host has no EGL to ask for OpenGL ES 2.0; the renderer stand-in (host.StubGL) provides it. */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
   @Implementation
   protected boolean checkGL20() {
      return true;
   }
}
