package app.game2;

public final class WebpTextureLoader extends k2.c_2 {

    public WebpTextureLoader(k2.d_2 resolver) {
        super(resolver, 6);
    }

    @Override
    public final void a(final j2.f_2 manager, final String name, final n2.a_2 fileHandle, final j2.c_2 parameter) {
        c(manager, name, fileHandle, (k2.m_2) parameter);
    }

    @Override
    public final void c(final j2.f_2 manager, String name, n2.a_2 fileHandle, k2.m_2 parameter) {
        // textures under graphics/ are loaded from their webp variant
        if (vb.h_2.r0(fileHandle.i(), "graphics/")) {
            String path = fileHandle.i();
            String pathForLength = fileHandle.i();
            // Drops the last three characters and appends "webp", so "graphics/a.png" becomes
            // "graphics/a.webp". Only three-letter extensions map this way.
            String basePath = path.substring(0, pathForLength.length() - 3);
            String webpName = basePath + "webp";
            n2.a_2 webpFile = resolve(webpName);
            name = webpName;
            fileHandle = webpFile;
        }
        // When no texture data is preset, a copy of the given settings is built with data read
        // from the possibly replaced file. A null parameter gets 0, false and null.
        if ((parameter != null ? parameter.d : null) == null) {
            k2.m_2 defaults = new k2.m_2();
            defaults.a = parameter != null ? parameter.a : 0;
            defaults.b = parameter != null ? parameter.b : false;
            defaults.c = parameter != null ? parameter.c : null;
            defaults.d = new BitmapTextureData(fileHandle, defaults.b);
            parameter = defaults;
        }
        super.c(manager, name, fileHandle, parameter);
    }
}
