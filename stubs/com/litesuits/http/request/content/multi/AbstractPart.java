// Small working replacement for LiteHttp's AbstractPart: one field of a multipart/form-data body.
package com.litesuits.http.request.content.multi;

import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractPart {
    protected final String key;
    protected final String fileName;
    protected final String mimeType;

    protected AbstractPart(String key, String fileName, String mimeType) {
        this.key = key;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public void writeTo(OutputStream out, String boundary) throws IOException {
        StringBuilder sb = new StringBuilder("--").append(boundary)
                .append("\r\nContent-Disposition: form-data; name=\"").append(key).append('"');
        if (fileName != null) {
            sb.append("; filename=\"").append(fileName).append('"');
        }
        if (mimeType != null) {
            sb.append("\r\nContent-Type: ").append(mimeType);
        }
        sb.append("\r\n\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
        writeData(out);
        out.write("\r\n".getBytes("UTF-8"));
    }

    protected abstract void writeData(OutputStream out) throws IOException;
}
