// Small working replacement for LiteHttp's MultipartBody: a multipart/form-data body.
package com.litesuits.http.request.content;

import com.litesuits.http.request.content.multi.AbstractPart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultipartBody extends HttpBody {
    private final String boundary = "----LiteHttpBoundary" + System.currentTimeMillis();
    private final List<AbstractPart> parts = new ArrayList<AbstractPart>();

    public MultipartBody addPart(AbstractPart part) {
        parts.add(part);
        return this;
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (AbstractPart part : parts) {
            part.writeTo(out, boundary);
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
