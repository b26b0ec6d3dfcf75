// Small working replacement for LiteHttp's InputStreamPart: a file field of a multipart body.
package com.litesuits.http.request.content.multi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamPart extends AbstractPart {
    private final InputStream in;

    public InputStreamPart(String key, InputStream in, String fileName, String mimeType) {
        super(key, fileName, mimeType);
        this.in = in;
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
