// Stand-in for the device's OpenGL ES driver (libGDX GL20 and the renderer's GL10): the host has no GPU, so calls draw nothing.
package host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class StubGL {
   private static final AtomicInteger ids = new AtomicInteger();

   private StubGL() {
   }

   /** GL20 whose calls do nothing; objects get ids above 0, shaders compile and link, framebuffers are complete. */
   public static GL20 gl20() {
      return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> call(method, args));
   }

   /** GL10 as the renderer callbacks receive it: only glGetString answers. */
   public static GL10 gl10() {
      return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> call(method, args));
   }

   private static Object call(Method method, Object[] args) {
      String name = method.getName();
      switch (name) {
         case "glCreateProgram":
         case "glCreateShader":
         case "glGenBuffer":
         case "glGenTexture":
         case "glGenFramebuffer":
         case "glGenRenderbuffer":
            return ids.incrementAndGet();
         case "glGenBuffers":
         case "glGenTextures":
         case "glGenFramebuffers":
         case "glGenRenderbuffers":
            IntBuffer out = (IntBuffer) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
               out.put(out.position() + i, ids.incrementAndGet());
            }
            return null;
         case "glGetShaderiv":
         case "glGetProgramiv":
            // 0x8B81 GL_COMPILE_STATUS, 0x8B82 GL_LINK_STATUS
            int pname = (Integer) args[1];
            ((IntBuffer) args[2]).put(0, pname == 0x8B81 || pname == 0x8B82 ? 1 : 0);
            return null;
         case "glGetIntegerv":
            // 0x0D33 GL_MAX_TEXTURE_SIZE, 0x84E8 GL_MAX_RENDERBUFFER_SIZE
            int query = (Integer) args[0];
            ((IntBuffer) args[1]).put(0, query == 0x0D33 || query == 0x84E8 ? 4096 : 0);
            return null;
         case "glCheckFramebufferStatus":
            return GL20.GL_FRAMEBUFFER_COMPLETE;
         case "glGetString":
            return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 stand-in" : "";
         default:
            break;
      }
      Class<?> type = method.getReturnType();
      if (type == boolean.class) {
         return false;
      } else if (type == int.class) {
         return 0;
      } else if (type == float.class) {
         return 0f;
      } else if (type == long.class) {
         return 0L;
      } else if (type == String.class) {
         return "";
      }
      return null;
   }
}
